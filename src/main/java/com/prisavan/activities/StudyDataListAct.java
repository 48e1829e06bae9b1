/*
 * Lists the study materials for one knowledge point, whose id and title arrive in the intent.
 * requestPointData sends request 4901, and onJsonSuccess parses the "list" array with Gson into
 * studyDataList before posting 4901 to uiHandler. onHandlerMessage then builds the adapter:
 * tapping a row opens the PDF viewer, and tapping its download control fetches the file size on a
 * background thread. That size comes back as message 16, which fills in the row's size label. An
 * empty or missing list posts nothing, so the list's empty view stays visible.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.StudyData;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan.utils.DisplayUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.adapter.StudyDataAdapter;
import app.download.StorageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 资料考点列表
 */
public class StudyDataListAct extends BaseActivity {

    private String title;
    private String pointId;
    private TextView titleText;
    private TextView noDataText;
    private ListView listView;
    /**
     * Stays null until a reply with a non-empty list arrives; the 4901 handler and the download
     * lookups read it by position.
     */
    private List<StudyData> studyDataList;
    private StudyDataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_study_data_list);
        readIntentExtras();
        initViews();
        requestPointData();
    }

    /**
     * 处理跳转界面时传过来的参数
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            pointId = getIntent().getStringExtra("id");
        }
    }

    private void requestPointData() {
        // Without an id, an error is shown and no request is sent.
        if (TextUtils.isEmpty(pointId)) {
            showMessageResource(R.string.unknown_error);
            return;
        }
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        // 考点ID
        params.put("id", pointId);
        requestApiWithCode(App.apiHost + "/index/getKnowPointData", "【首页】获取资料考点列表",
                params, 4901);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleText = findViewById(R.id.id_title);
        noDataText = findViewById(R.id.no_data_tv);
        // The title and the "no data" wording are set only when a title was passed. Otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            noDataText.setText(String.format("暂无%s信息~", title));
        }
        listView = findViewById(R.id.id_list);
        listView.setEmptyView(findViewById(R.id.no_content_tv));
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 4901://资料考点列表
                // Also guards against the list still being null, since message 4901 is only posted
                // after a non-empty reply.
                if (null != studyDataList && studyDataList.size() > 0) {
                    adapter = new StudyDataAdapter(studyDataList, DisplayUtils.dpToPx(activityContext, 70), R.mipmap.pdf_icon);
                    listView.setAdapter(adapter);
                    // Each row opens the PDF viewer with that item's title and URL.
                    listView.setOnItemClickListener((adapterView, view, i, l) -> startActivity(new Intent(activityContext, PDFLookActivity.class).putExtra("pdfName", adapter.getItem(i).getTitle()).putExtra("pdfUrl", adapter.getItem(i).getUrl())));
                    //下载按钮点击事件
                    adapter.setOnDownloadClickListener(i -> {
                        // Each click gets its own one-thread executor. shutdown() still lets the
                        // queued task run and then lets the thread end. The task opens a
                        // connection only to read the content length, then sends message 16 with
                        // the item's position in arg1 and the size in arg2.
                        ScheduledThreadPoolExecutor schedule = new ScheduledThreadPoolExecutor(1);
                        schedule.execute(() -> {
                            try {
                                HttpURLConnection conn = (HttpURLConnection) new URL(studyDataList.get(i).getUrl()).openConnection();
                                uiHandler.obtainMessage(16, i, conn.getContentLength()).sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
                        schedule.shutdown();

                    });
                }
                break;
            case 16://更新PDF文件大小
                // A length that is unknown or not positive skips the update.
                if (null != listView && msg.arg2 > 0) {
                    // Maps the adapter position to a child of the visible rows. Example: position
                    // 7 with first visible 5 gives child 2. A row scrolled off screen returns null
                    // and is left unchanged.
                    View v = listView.getChildAt(msg.arg1 - listView.getFirstVisiblePosition());
                    if (null != v) {
                        TextView textView = v.findViewById(R.id.number_tv);
                        textView.setVisibility(View.VISIBLE);
                        String fileSize = StorageUtils.formatFileSize(msg.arg2);
                        textView.setText(fileSize);
                    }
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requestCode) {
        switch (requestCode) {
            case 4901: //资料考点列表
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (null != jsonArray && jsonArray.length() > 0) {
                    studyDataList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element's JSON text is parsed into a StudyData by a new Gson
                        // instance. The list is rebuilt from scratch on every successful reply.
                        studyDataList.add(new Gson().fromJson(jsonArray.optString(i), StudyData.class));
                    }
                    uiHandler.obtainMessage(4901).sendToTarget();
                }
                break;
            default:
                super.onJsonSuccess(jsonObject, requestCode);
                break;
        }
    }
}
