/*
 * Loads a list of common problems from the server and shows them in rulesList. onCreate inflates
 * the layout, and initViews binds the list and requests the entries through requestApiWithCode
 * with tag 111. The base class then calls onJsonSuccess with that tag, which fills problems and
 * attaches a new RecommendationRuleAdapter built on it.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.bean.ProblemData;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.RecommendationRuleAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 【推荐有礼】规则
 */
public class RecommendationRulesActivity extends BaseActivity {

    private ListView rulesList;
    private RecommendationRuleAdapter adapter;
    /**
     * The list is created at declaration so onJsonSuccess can add to it directly, and the adapter
     * is given this same list.
     */
    private List<ProblemData> problems = new ArrayList<>();

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation_rules);
        initViews();
    }

    private void loadRules() {
        requestCommonProblems();
    }

    private void initViews() {
        rulesList = (ListView) findViewById(R.id.rules_lv);
        // The request is sent only after the list view is bound, so rulesList is already set when
        // the reply arrives.
        loadRules();
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int tag) {
        super.onJsonSuccess(json, tag);
        // 111 is the tag requestCommonProblems uses. Each "list" entry is parsed into ProblemData,
        // and the adapter is rebuilt from the collected problems.
        if(tag == 111){
            JSONArray problem = json.optJSONArray("list");
            for (int i = 0; i < problem.length(); i++) {
                JSONObject data = problem.optJSONObject(i);
                ProblemData item = new Gson().fromJson(data.toString(),ProblemData.class);
                problems.add(item);
            }
            adapter = new RecommendationRuleAdapter(activityContext,problems);
            rulesList.setAdapter(adapter);
        }
    }

    public void requestCommonProblems() {
        HashMap<String, String> pz = new HashMap<>();
        // The request carries an empty parameter map, and tag 111 is the value onJsonSuccess
        // checks.
        requestApiWithCode(App.apiHost + "/fanli/getCommonProblem", "【推荐有礼】推广常见问题",
                pz, 111);
    }
}
