/*
 * Shows the signed-in user's practice records for the current course as a paged list with
 * pull-to-refresh and pull-to-load-more, filtered by a finished or unfinished state passed in the
 * fragment arguments. The first time the page becomes visible it calls onRefresh, which resets to
 * page 1; onLoadMore advances the page. Both paths go through loadHistory, whose callbacks either
 * replace or extend historyList and then stop the list's refresh indicators through
 * refreshListView. HistoryAdapter renders historyList directly, so every change to that list must
 * be followed by notifyDataSetChanged. Tapping a finished record opens its report screen; tapping
 * an unfinished one reloads that paper so it can be continued.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.bean.StudyHistory;
import com.prisavan.question.ReportActNew;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.RoundProgressBar;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷题记录列表
 */
public class StudyHistoryFragment extends BaseFragmentNew implements XListView.XListViewListener {
    /**
     * Shared with HistoryAdapter, which reads this same list, so records are added and cleared
     * here in place rather than replaced.
     */
    private List<StudyHistory> historyList = new ArrayList();//刷题历史记录集
    /**
     * 列表
     */
    private XListView listView;
    /**
     * 历史记录适配器
     */
    HistoryAdapter adapter;
    /**
     * Set on the first visible call of setUserVisibleHint, so the automatic first load happens
     * only once per fragment instance.
     */
    private boolean dataLoaded;//是否已首次加载数据
    //是否刷新
    private boolean isRefreshing = true;
    /**
     * 页码
     */
    private int pageIndex;

    /**
     * Requests one page of records and merges it into historyList. It does nothing when no current
     * course is set. On success the list is replaced when isRefreshing is true and appended to
     * otherwise. On a server error, a parse error or a network failure during load-more, pageIndex
     * is stepped back, so the next load-more asks for the same page again.
     */
    private void loadHistory() {
        if (App.getInstance().firstCourse == null) {
            return;
        }

        // The state argument defaults to 2 (unfinished) when the fragment was created without it.
        // The page size sent here must match the 10 checked in the response handler.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());//会话标识
        params.put("uid", App.loadAccount(context).getUid());//用户id
        params.put("courseid", App.getInstance().firstCourse.getId() + "");//课程id
        params.put("categoryid", App.getInstance().homeCourses.getCategoryId() + "");//分类id
        params.put("searchtype", "2");
        params.put("state", getArguments().getInt("state", 2) + "");//状态 1：已完成 2：未完成
        params.put("market", App.channelName);//渠道
        params.put("pageindex", pageIndex + "");//当前页码
        params.put("pagesize", "10");//每页的数量
        params.put("from", "www");//来源
        // Both callbacks run after the request finishes, so the fragment may no longer be attached
        // when they are called.
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/study/studyhistory", "【新官网学习中心】获取刷题记录", params, result -> {
            dismissLoading();
            // Without this check the code below would touch the list view and context of a
            // fragment that has already been detached.
            if (!isAdded()) {
                //如果没有加载到 activity 中时直接返回
                return;
            }
            dismissLoading();
            List<StudyHistory> list = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(result);
                int errcode = object.getInt("errcode");
                if (errcode == 0) {
                    int count = object.optInt("count");
                    JSONArray jsonArray = object.optJSONArray("list");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            StudyHistory studyHistory = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), StudyHistory.class);
                            list.add(studyHistory);
                        }
                        // Load-more stays enabled only when a full page came back: 10 records
                        // enable it, while 7 mean the last page was reached and it is turned off.
                        listView.setPullLoadEnable(jsonArray.length() == 10);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // On refresh, old rows are dropped just before the new page is added, so the
                    // list never shows an empty state between the request and the reply.
                    if (isRefreshing) {
                        historyList.clear();
                    }
                    historyList.addAll(list);
                    refreshListView();
                    adapter.notifyDataSetChanged();
                } else {
                    String errmsg = object.optString("errmsg");
                    ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                    // Undoes the increment made in onLoadMore. After a failed load of page 3,
                    // pageIndex goes back to 2, and the next pull asks for page 3 again.
                    if (!isRefreshing) {
                        pageIndex--;
                    }
                    refreshListView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!isRefreshing) {
                    pageIndex--;
                }
                // The list indicators are reset through a runnable posted to the handler rather
                // than by calling refreshListView here.
                handler.post(new StudyHistoryErrorRunnable(StudyHistoryFragment.this));
            }
        }, error -> {
            dismissLoading();
            showToast(R.string.network_error);
            // As in the other failure paths, only a load-more rolls back the page; a refresh
            // always starts again from page 1.
            if (!isRefreshing) {
                pageIndex--;
            }
            refreshListView();
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * 获取数据后刷新列表数据
     */
    final void refreshListView() {
        // Both indicators are stopped, because the caller does not say whether a refresh or a
        // load-more started the request.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 设置从xlistview刷新时的时间
        String timeshow = DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
        listView.setRefreshTime(timeshow);
    }


    /**
     * 格式化做题的时间
     */
    private String formatDuration(int musec) {
        // Takes milliseconds and shows hours only when there is at least one. For example, 3725000
        // ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as "1时2分5秒". 125000 ms
        // gives "2分5秒". Hours wrap at 24.
        String dormat;
        try {
            int sec = musec / 1000;
            int second = sec % 60;
            int minite = sec / 60 % 60;
            int hour = sec / 3600 % 24;
            if (hour > 0) {
                dormat = hour + "时" + minite + "分" + second + "秒";
            } else {
                dormat = minite + "分" + second + "秒";
            }
        } catch (Exception e) {
            e.printStackTrace();
            dormat = "未获取时间";
        }
        return dormat;
    }

    /**
     * The state stored here (1 finished, 2 unfinished) is read both in loadHistory and in the
     * click handler.
     */
    public static StudyHistoryFragment newInstance(int state) {
        StudyHistoryFragment fragment = new StudyHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history, null);
        listView = (XListView) view.findViewById(R.id.list);
        adapter = new HistoryAdapter(getActivity(), historyList);
        listView.setAdapter(adapter);
        // The placeholder image is shown while historyList is empty.
        listView.setEmptyView(view.findViewById(R.id.history_none_img));
        // Load-more starts disabled. loadHistory turns it on only after a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finished records open the report screen, and all other states reopen the paper.
                // The same default of 2 as in loadHistory applies.
                if (getArguments().getInt("state", 2) == 1) {//已完成的跳转统计
                    Intent intent = new Intent();
                    // The record index is the list position minus one, so a tap at position 1
                    // opens historyList entry 0.
                    intent.putExtra("learnType", String.valueOf(historyList.get(position - 1).getType()));//刷题类型
                    intent.putExtra("typetitle", historyList.get(position - 1).getTitle());//刷题标题
                    intent.putExtra("unitid", historyList.get(position - 1).getUnitid() + "");//单元ID
                    intent.putExtra("reportPaperId", historyList.get(position - 1).getPaperid());//刷题paperid
                    intent.putExtra("fromClass", "www");//类型(来源)：www新官网  app:手机端
                    intent.putExtra("courseId", App.getInstance().firstCourse.getId() + "");//当前课程
                    intent.putExtra("month", true);//是否是跳转月考统计
                    intent.setClass(context, ReportActNew.class);
                    context.startActivity(intent);
                } else {//未完成的跳转做题
                    // The host activity must be a StudyHistoryActivity, or this cast fails. The
                    // record's type must be a numeric string for parseInt.
                    PaperLoader paperLoader = new PaperLoader((StudyHistoryActivity) getActivity(),
                            Integer.parseInt(historyList.get(position - 1).getType()),
                            historyList.get(position - 1).getTypename(), historyList.get(position - 1).getCourseid() + "",
                            "", historyList.get(position - 1).getUnitid() + "");
                    paperLoader.setFrom("www");//类型(来源)：www新官网  app:手机端
                    paperLoader.loadRecordPaper(historyList.get(position - 1).getPaperid());
                }

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and the reply then replaces the whole list.
        isRefreshing = true;
        pageIndex = 1;
        loadHistory();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Loading is deferred until the page is first shown, so fragments that are never opened
        // send no request.
        if (!dataLoaded && visible) {
            dataLoaded = true;
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request. loadHistory steps it back if the request
        // fails.
        isRefreshing = false;
        pageIndex++;
        loadHistory();
    }

    /**
     * 我的刷题记录适配器
     */
    public class HistoryAdapter extends ArrayAdapter<StudyHistory> {
        /**
         * The resource id 0 is never inflated, because getView builds each row itself.
         */
        public HistoryAdapter(Context context, List<StudyHistory> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused. Every branch below therefore sets visibility explicitly, so a
            // recycled row does not keep the layout of its previous record.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_study_history_new, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.lbl_title);
                holder.timerView = (TextView) convertView.findViewById(R.id.texttimer);
                holder.rightNumView = (TextView) convertView.findViewById(R.id.textrightnum);
                holder.contentView = (TextView) convertView.findViewById(R.id.texttxt);
                holder.totalNumView = (TextView) convertView.findViewById(R.id.allnum);
                holder.typeView = (TextView) convertView.findViewById(R.id.texttype);
                holder.workTimeView = (TextView) convertView.findViewById(R.id.worktime);
                holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.circle_progress_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setPadding(30, 0, 30, 0);
            StudyHistory item = getItem(position);
            holder.titleView.setText(item.getTitle());
            //刷题状态（1已完成，2未完成）
            if (TextUtils.equals(("1"), String.valueOf(item.getState()))) {
                // State 1 is a finished record. Wastetime is multiplied by 1000 because
                // formatDuration expects milliseconds, so 125 gives "2分5秒".
                holder.timerView.setText(formatDuration(item.getWastetime() * 1000));
                holder.rightNumView.setText(item.getRightnum() + "道");
                holder.totalNumView.setText("共" + item.getTotal() + "道");
                //以下类型显示分数，其余显示正确率
                if (TextUtils.equals("5", item.getType()) || TextUtils.equals("6", item.getType()) || TextUtils.equals("293", item.getType())) {
                    // Types 5, 6 and 293 show a score, and all others show an accuracy. For a
                    // score, an empty accuracy gives 0. "85.5%" becomes 85.5, the ring is drawn at
                    // 86, and the label is formatted from 85.5.
                    holder.progressBar.setmTextType("分数");
                    String scorStr = "0";
                    double score = 0;
                    if (TextUtils.isEmpty(item.getAccuracy())) {
                        score = 0;
                    } else {
                        scorStr = item.getAccuracy().replace("%", "");
                        score = Double.valueOf(item.getAccuracy().replace("%", ""));
                    }
                    holder.progressBar.animateProgress(Math.round(Float.valueOf(scorStr)), "分", DateStringUtils.formatNumber(score));
                } else {
                    holder.progressBar.setmTextType("正确率");
                    // As in the score branch, a null accuracy is treated as empty.
                    String accuracy = item.getAccuracy() == null ? "" : item.getAccuracy().replace("%", "");
                    // A null or empty accuracy is shown as 0. "72.4%" becomes "72.4", the ring is
                    // drawn at 72, and the text shows 72.4.
                    if (TextUtils.isEmpty(accuracy)) {
                        accuracy = "0";
                    }
                    holder.progressBar.animateProgress(Math.round(Float.valueOf(accuracy)), "%", accuracy);
                }

                // Finished rows show the counts, time and progress ring and hide the plain status
                // text.
                holder.rightNumView.setVisibility(View.VISIBLE);
                holder.timerView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.totalNumView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
            } else if (TextUtils.equals("2", String.valueOf(item.getState()))) {
                holder.contentView.setText("未完成");
                holder.contentView.setVisibility(View.VISIBLE);
                holder.rightNumView.setVisibility(View.GONE);
                holder.timerView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.totalNumView.setVisibility(View.GONE);
            }

            holder.typeView.setText(item.getTypename());
            //做题时间
            if (!TextUtils.isEmpty(item.getCreatetime())) {
                // Drops the last three characters of the creation time, so a 19-character
                // timestamp is shown as its first 16.
                holder.workTimeView.setText(item.getCreatetime().substring(0, item.getCreatetime().length() - 3));
            }

            return convertView;
        }


        /**
         * Caches the row's child views in the row's tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            public TextView titleView;//标题
            public TextView timerView;//用时
            public TextView rightNumView;//做对题数
            public TextView contentView;//内容
            public TextView totalNumView;//总题数
            public TextView typeView;//解题类型
            public TextView workTimeView;//做题时间
            public RoundProgressBar progressBar;//正确率/分数进度
        }
    }
}
