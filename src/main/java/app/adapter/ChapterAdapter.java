/*
 * Lists a course's units in a RecyclerView, each row showing accuracy and answered/total counts,
 * and expands a tapped row into a nested list of knowledge points. A tap on a collapsed row calls
 * loadKnowPoints to fetch the unit's points. Outside mode 31, that response triggers loadAccuracy,
 * which fetches per-point answer stats and posts a message to the handler. The handler then calls
 * toggleLeafList to show the nested ListView sized to its content. The clicked row's panel, arrow
 * and list live in adapter-wide fields, as do knowPoints and knowPointIds, so each click
 * overwrites the previous row's state. setData must run before any click, since both requests and
 * PaperLoader use the host activity and course id it supplies.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的章节列表
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    /**
     * Unit rows supplied by setData; while null, getItemCount reports zero rows.
     */
    private List<ChapterUnti> chapters;
    private Context context;
    /**
     * Activity used for the loading dialog and network-error view and handed to PaperLoader and
     * KnowPointAdapter3; loadAccuracy returns early while it is null.
     */
    private BaseActivity host;
    private String courseId;
    /**
     * Replaced with a new list on every loadKnowPoints response, even an error one, then updated
     * in place by index in loadAccuracy.
     */
    private List<KnowPoint> knowPoints;
    /**
     * leafPanel, arrowIcon and leafList point at the views of the last clicked row; the click
     * listener sets them before any request so the later toggle acts on that row.
     */
    private View leafPanel;
    private ImageView arrowIcon;
    private ListView leafList;
    /**
     * Recreated each time toggleLeafList opens a panel; its practiceStarted flag decides whether
     * the next toggle refreshes the data or collapses the panel.
     */
    public KnowPointAdapter3 leafAdapter;
    /**
     * Mode 31 hides the left view, skips loadAccuracy, and makes a tap on an expanded row load the
     * last paper instead of toggling.
     */
    private int mode;
    private String title = "专项练习";// 页面标题

    /**
     * Context, host and data are not set here; onCreateViewHolder and setData provide them later.
     */
    public ChapterAdapter(int mode) {
        this.mode = mode;// 用来判断点击列表跳转的页面
        if (mode == 31) {// 智能刷题
            title = "智能刷题";
        }
    }

    @Override
    public int getItemCount() {
        return chapters != null ? chapters.size() : 0;
    }

    /**
     * Holds one unit row's views; its click listener drives loading and expanding for that row.
     */
    class ChapterViewHolder extends RecyclerView.ViewHolder {
        private View left;
        private ImageView leftIcon;
        private ListView leafList;
        private View buttonLine;
        private TextView titleView;
        private TextView percentageView;
        private TextView answerNumView;
        private TextView continueBtn;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            left = itemView.findViewById(com.baijiayun.R.id.left);
            leftIcon = itemView.findViewById(R.id.left_icon);
            leafList = itemView.findViewById(R.id.leaf_node_list);
            buttonLine = itemView.findViewById(R.id.button_line);
            titleView = itemView.findViewById(R.id.title_tv);
            percentageView = itemView.findViewById(R.id.percentage_tv);
            answerNumView = itemView.findViewById(R.id.answer_num_tv);
            continueBtn = itemView.findViewById(R.id.continue_btn);
            // Copies this row's views into the adapter fields first, because toggleLeafList reads
            // only those fields, including when it runs later from the handler.
            itemView.setOnClickListener(v -> {
                leafPanel = buttonLine;
                arrowIcon = leftIcon;
                ChapterAdapter.this.leafList = leafList;
                // Position is read at click time, so it reflects the current layout rather than
                // the position at bind time.
                int pos = getLayoutPosition();
                // A hidden button line is taken to mean the row is collapsed, so data is fetched
                // before opening.
                if (buttonLine.getVisibility() == View.GONE) {
                    loadKnowPoints(pos);
                } else {
                    if (mode == 31) {// 智能刷题
                        new PaperLoader(host, 31, title, courseId).loadLastPaper(getUnitId(pos));
                    } else {
                        toggleLeafList(pos);
                    }
                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void bind(ChapterUnti unit) {
            // An empty or null title leaves the text view unchanged.
            if (!TextUtils.isEmpty(unit.getTitle())) {
                titleView.setText(unit.getTitle());
            }
            if (mode == 31) {// 智能刷题
                left.setVisibility(View.GONE);
            }
            // For example, accuracy 85 shows as "正确率 85%", and 3 answered of 20 shows as "已答题
            // 3/20".
            percentageView.setText("正确率 " + unit.getAccuracy() + "%");
            answerNumView.setText("已答题 " + unit.getUnitStudyNum() + "/" + unit.getUnitQuestionNum());
            // The study count is compared as a string, so null or any text other than exactly "0"
            // shows the continue button. The button always loads with mode 31, whatever mode this
            // adapter has.
            if (!"0".equals(unit.getUnitStudyNum())) {
                continueBtn.setVisibility(View.VISIBLE);
                continueBtn.setOnClickListener((v) -> {
                    continueClicked = true;
                    new PaperLoader(host, 31, title, courseId).loadLastPaper(unit.getUnitid());
                });
            }
        }
    }

    /**
     * When the panel is hidden, this shows it with the open arrow and attaches a fresh adapter
     * holding knowPoints for this unit. When the panel is showing and practice has started, it
     * only reloads the data and clears the flag. Otherwise it hides the panel and list and
     * restores the closed arrow.
     */
    private void toggleLeafList(int pos) {
        if (leafPanel.getVisibility() == View.GONE) {
            arrowIcon.setImageResource(R.drawable.group2);
            leafPanel.setVisibility(View.VISIBLE);
            leafList.setVisibility(View.VISIBLE);
            leafAdapter = new KnowPointAdapter3(context, host);
            leafList.setAdapter(leafAdapter);
            leafAdapter.setData(knowPoints, getUnitId(pos), courseId);
            // Called after the adapter is attached, since fitListHeight reads the count and item
            // views through listView.getAdapter().
            fitListHeight(leafList);
        } else {
            if (leafAdapter != null && leafAdapter.practiceStarted) {
                leafAdapter.setData(knowPoints, getUnitId(pos), courseId);
                leafAdapter.practiceStarted = false;
            } else {
                arrowIcon.setImageResource(R.drawable.study_course_list_adapter_par_close);
                leafPanel.setVisibility(View.GONE);
                leafList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here and used by the requests and toasts, so those rely on at least one holder
        // having been created.
        context = parent.getContext();
        // Inflated with a null root, so layout attributes on the layout's root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_studypage, null);
        return new ChapterViewHolder(view);
    }

    /* 获取单元下的考点列表 */
    private void loadKnowPoints(int pos) {
        String id = getUnitId(pos);
        // A blank course id or unit id shows an unknown-error toast and sends no request. An
        // out-of-range position reaches this check as "" through getUnitId.
        if (courseId == null || "".equals(courseId.trim()) || id == null || "".equals(id.trim())) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", id);
        params.put("isPageing", "0");
        HttpRequestUtil.sendRequest(context, ChapterAdapter.class.getSimpleName(),
                App.apiHost + "/study/getKnowPointList", "【考试与课程】获取章下考点列表",
                params, response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        knowPoints = new ArrayList<>();
                        if (errcode == 0) {
                            JSONArray jsonArray = jsonObject.optJSONArray("knowPointList");
                            StringBuilder tag = new StringBuilder();
                            // Joins ids with commas and skips the separator after the last one.
                            // For example, ids 11, 12, 13 become "11,12,13".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                KnowPoint knowPoint = new Gson().fromJson(jsonArray.get(i).toString(),
                                        KnowPoint.class);
                                knowPoints.add(knowPoint);
                                tag.append(knowPoint.getKnowPointId());
                                if (i != jsonArray.length() - 1) {
                                    tag.append(",");
                                }
                            }
                            knowPointIds = tag.toString();
                            // Chained here because the stats request sends knowPointIds, which is
                            // ready only after this loop.
                            loadAccuracy(pos);
                        } else {
                            // 错误提示
                            String errmsg = jsonObject.optString("errmsg");
                            ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.logDebug("JSONException", "JSON数据解析异常！，异常发生在获取知识点列表数据处！");
                    }
                },
                error -> Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show());
    }

    /**
     * Returns "" when chapters is null or pos is past the end, and loadKnowPoints treats that as a
     * missing id.
     */
    private String getUnitId(int pos) {
        if (chapters != null && pos < chapters.size()) {
            return chapters.get(pos).getUnitid();
        }
        return "";
    }

    /**
     * Comma-joined ids from the last loadKnowPoints, sent as kpids by loadAccuracy.
     */
    private String knowPointIds;
    public boolean continueClicked = false;

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setData(List<ChapterUnti> chapters, String courseId, BaseActivity host) {
        this.chapters = chapters;
        this.courseId = courseId;
        this.host = host;
        notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 74515:
                    // arg1 carries the row position posted by loadAccuracy.
                    toggleLeafList(msg.arg1);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    // 获取用户考点答题情况
    public void loadAccuracy(int pos) {
        if (host == null || mode == 31)
            return;// 智能刷题跳过
        // The loading dialog shown here is dismissed in both the success and error callbacks.
        host.showLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("kpids", knowPointIds);
        HttpRequestUtil.sendRequest(context, ChapterAdapter.class.getSimpleName(),
                App.apiHost + "/study/getUserKnowpointShuatiAnalysis",
                "【考试与课程】获取用户考点答题情况",
                params,
                response -> {
                    // Dismissed before parsing so the dialog closes even when parsing throws.
                    host.dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // Entry i of the response updates knowPoints entry i; pairing is by
                            // position, not by id.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShuatiAnalysisData.ListBean listBean = new Gson().fromJson(jsonArray.optString(i),
                                        ShuatiAnalysisData.ListBean.class);
                                knowPoints.get(i).setAccuracy(listBean.getAccuracy());
                                knowPoints.get(i).setKnowPointStudyNum(String.valueOf(listBean.getAnswerNum()));
                            }
                            // The panel opens only on errcode 0; error replies show errmsg and
                            // leave the row collapsed.
                            handler.obtainMessage(74515, pos, -1).sendToTarget();
                        } else {
                            // 错误提示
                            String errmsg = jsonObject.optString("errmsg");
                            ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.logDebug("JSONException", "JSON数据解析异常！，异常发生在获取答题情况列表数据处！");
                    }
                }, error -> {
                    host.dismissLoadingDialog();
                    host.showNetworkError();
                });
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        ChapterUnti unit = chapters.get(position);
        holder.bind(unit);
    }

    /**
     * Sums each item's height after measure(0, 0), which measures with UNSPECIFIED in both
     * dimensions. It then adds one divider between each pair of items. For example, three items of
     * 120 px with a 2 px divider give 360 + 2 × 2 = 364.
     */
    private void fitListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
