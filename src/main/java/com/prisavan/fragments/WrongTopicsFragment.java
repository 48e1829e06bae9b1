/*
 * Loads and shows the wrong-answer question list for the host WrongTopicsAndCollectionActivity.
 * onCreateView inflates the layout, stores the host and starts the request. The response tagged 1
 * arrives in handleJsonResponse, which parses a WrongTopics object and passes it to showTopics to
 * fill the title, the tip and the list. Both the request and the adapter switch to the "www"
 * variant when the host's fromClass is non-empty.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.WrongTopics;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import app.adapter.WrongTopicsAdapter;

import org.json.JSONObject;

public class WrongTopicsFragment extends BaseFragmentNew {
    private View view;
    private TextView title, tips;
    private ListView lvTopics;//列表

    private WrongTopicsAdapter adapter;

    private WrongTopicsAndCollectionActivity activity;


    /**
     * Looks up the views on every call and builds a new adapter each time, so a repeated response
     * replaces the list contents rather than appending to them.
     */
    private void showTopics(View view, WrongTopics topics) {
        title = view.findViewById(R.id.wrong_title_tv);
        title.setText(topics.getExamTitle());
        tips = view.findViewById(R.id.tips_wrong_tv);
        tips.setText(topics.getTip());
        lvTopics = view.findViewById(R.id.wrong_topics_lv);
        if (((WrongTopicsAndCollectionActivity) getActivity()) != null) {
            if (((WrongTopicsAndCollectionActivity) getActivity()).fromClass != null && !((WrongTopicsAndCollectionActivity) getActivity()).fromClass.isEmpty()) {
                adapter = new WrongTopicsAdapter(context, topics, "www");
            } else {
                adapter = new WrongTopicsAdapter(context, topics, "");
            }
        } else {
            adapter = new WrongTopicsAdapter(context, topics, "");
        }
        lvTopics.setAdapter(adapter);
    }

    // 请求错题课程列表
    private void requestWrongTopics() {
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("sessionid", App.loadAccount(context).getSessionid());
        keyValues.put("uid", App.loadAccount(context).getUid());
        keyValues.put("market", App.channelName);
        if (((WrongTopicsAndCollectionActivity) getActivity()) != null) {
            if (((WrongTopicsAndCollectionActivity) getActivity()).fromClass != null && !((WrongTopicsAndCollectionActivity) getActivity()).fromClass.isEmpty()) {
                keyValues.put("from", "www");
            }
        }
        // Reads the activity field assigned in onCreateView, so this request must not run before
        // that assignment.
        keyValues.put("categoryId", activity.categoryId);
        keyValues.put("courseIds", activity.courseIds);
        showLoading(false);
        requestApi(App.apiHost + "/myStudyCenter/findWrongQuestionList", "【错题与收藏】错题课程列表", keyValues, 1);
    }


    private void loadData() {
        requestWrongTopics();
    }

    // 解析json数据
    @Override
    protected void handleJsonResponse(JSONObject object, int which) throws Exception {
        // 请求错题课程列表
        switch (which) {
            case 1:
                // optInt gives 0 when errcode is missing, so such a response counts as success.
                // Any non-zero code leaves the screen unfilled.
                if (object.optInt("errcode") == 0) {
                    Gson gson = new Gson();
                    WrongTopics wrongTopics = gson.fromJson(object.toString(), WrongTopics.class);
                    showTopics(view, wrongTopics);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is kept in a field because handleJsonResponse needs it later. It is assigned before
        // loadData starts the request, so the response finds it set.
        view = inflater.inflate(R.layout.wrong_topics_fragment_layout, container, false);
        activity = (WrongTopicsAndCollectionActivity) getActivity();
        loadData();
        return view;
    }
}
