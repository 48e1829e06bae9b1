/*
 * Lists a course's popular practice papers and opens the one the user taps. onCreate builds the
 * list, settles the course id from the intent or the app's first course, then sends one request
 * tagged 21. onJsonSuccess turns each "unitlist" entry into a HotPaper with Gson and, if any
 * parsed, posts message 21 so onHandlerMessage hands them to the adapter on the UI thread. A row
 * tap reads the unit id from papers at that position and passes it to PaperLoader.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.bean.HotPaper;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.PaperLoader;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.HotPaperAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotPaperActivity extends BaseActivity {

    /**
     * Sent as "courseid" in the request and handed to PaperLoader on each tap.
     */
    private String courseId; //课程ID

    private ListView listView;
    private HotPaperAdapter adapter;
    /**
     * Replaced by a fresh list on each non-empty response; the tap handler reads it by row
     * position, so it must keep the order it was given to the adapter in.
     */
    private List<HotPaper> papers;
    @Override
    protected void onJsonSuccess(JSONObject json, int method) {
        switch (method) {
            // 21 is the request code that requestUnitList passes, so only that reply is parsed
            // here.
            case 21:
                JSONArray unitlist = json.optJSONArray("unitlist");
                if (unitlist != null && unitlist.length() > 0) {
                    papers = new ArrayList<HotPaper>();
                    for (int i = 0; i < unitlist.length(); i++) {
                        JSONObject object = unitlist.optJSONObject(i);
                        Gson gson = new Gson();
                        // Entries Gson maps to null are skipped, so the list can be shorter than
                        // the array.
                        HotPaper examin = gson.fromJson(object.toString(), HotPaper.class);
                        if (examin != null) {
                            papers.add(examin);
                        }
                    }
                    if(papers != null && papers.size()>0){
                        // The message's what is the request code, which onHandlerMessage matches
                        // as case 21.
                        uiHandler.obtainMessage(method).sendToTarget();
                    }

                }else {
                    // Nothing is posted here, so the list keeps its old rows, or the empty view
                    // when there are none.
                    AppLogger.logInfo(logTag,"服务返回 unitlist 为空~（返回热门试卷为空）");
                }
                break;
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    public void requestUnitList() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("uid", App.loadAccount(HotPaperActivity.this).getUid());
        parmas.put("sessionid", App.loadAccount(HotPaperActivity.this).getSessionid());
        parmas.put("courseid", courseId);
        parmas.put("type", "7");
        parmas.put("isPageing", "0");
        parmas.put("version", "1");
        String url = App.apiHost + "/study/getUnitlist";
        // 21 comes back as the method argument of onJsonSuccess.
        requestApiWithCode(url, "【考试与课程】获取课程下章考点列表", parmas, 21);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hot_paper);

        listView = findViewById(R.id.hot_examin_lv);
        adapter = new HotPaperAdapter();
        listView.setAdapter(adapter);
        // ListView shows the tips layout by itself while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.tips_ll));
        listView.setOnItemClickListener((adapterView, view, position, id) ->
            new PaperLoader(HotPaperActivity.this,294,"热门试卷",courseId)
                    .loadLastPaper(papers.get(position).getUnitid()));

        Intent intent = getIntent();
        if (intent != null) {
            courseId = getIntent().getStringExtra("courseId");
        }

        // Falls back to the app's first course when the caller gave no or an empty courseId; this
        // must run before requestUnitList reads courseId.
        if (courseId == null || courseId.isEmpty()) {
            courseId = App.getInstance().firstCourse.getId();
        }
        //请求数据
        requestUnitList();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 21:
                // A message is only posted after at least one paper was added, so this branch is
                // normally the one taken.
                if (papers.size() > 0) {
                    adapter.setPapers(papers);
                } else {
                    findViewById(R.id.tips_ll).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }

}
