/*
 * Hosts two tabs, wrong questions and favourites, each a fragment swapped into one container.
 * onCreate takes categoryId, courseIds and the starting tab from the intent. When either id is
 * missing it falls back to App.homeCourses, or to a HomeSelectCourse saved in
 * CipherSharedPreferences. requestCourses then asks the server for the exam's courses, rebuilds
 * courseIds from the reply and shows the starting tab. A failed request shows the tab without
 * changing courseIds, and tapping a tab header replaces the fragment at any time.
 */
package com.prisavan.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.CollectionFragment;
import com.prisavan.fragments.WrongTopicsFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongTopicsAndCollectionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout wrongTopicsLayout, collectionLayout;
    private View wrongTopicsLine, collectionLine;
    private TextView wrongTopicsTv, collectionTv;
    private FragmentManager fragmentManager = null;

    private WrongTopicsFragment wrongTopicsFragment;
    private CollectionFragment collectionFragment;
    /**
     * Starts as "", but onCreate overwrites it with the "fromClass" extra, which can be null.
     */
    public String fromClass = "";
    public String categoryId;
    public String courseIds;
    /**
     * Chooses the tab shown after requestCourses; defaults to true and is overridden by the
     * "isWrong" extra.
     */
    private boolean isWrong = true;

    /**
     * Fetches the courses of exam categoryId and shows the starting tab once the request finishes,
     * whether it succeeds or fails.
     */
    private void requestCourses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("examId", categoryId);
        params.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, result -> {
            try {
                JSONObject res = new JSONObject(result);
                // Any other errcode, or a JSON error, leaves the container empty until the user
                // taps a tab.
                if (res.getInt("errcode") == 0) {
                    JSONArray courseList = res.optJSONArray("courseList");
                    // A missing or empty courseList keeps the courseIds read in onCreate.
                    if (courseList != null && courseList.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        JSONObject course;
                        // Ids "3" and "8" build "3,8,"; the replace below then trims the trailing
                        // comma to give "3,8".
                        for (int i = 0; i < courseList.length(); i++) {
                            course = (JSONObject) courseList.get(i);
                            sb.append(course.optString("id"));
                            sb.append(",");
                        }
                        if (sb.length() > 0)
                            sb.replace(sb.length() - 1, sb.length(), "");
                        courseIds = sb.toString();
                    }
                    // fragmentManager is first assigned here; onClick takes the manager itself,
                    // so it works before either callback.
                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The wrong-question branch leaves the tab styling as the layout set it, while
                    // the favourites branch highlights the favourites tab and line and mutes the
                    // wrong-question ones.
                    if (isWrong) {
                        wrongTopicsFragment = new WrongTopicsFragment();
                        fragmentTransaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment);
                        fragmentTransaction.commit();
                    } else {
                        collectionFragment = new CollectionFragment();
                        fragmentTransaction.replace(R.id.wrong_topics_collection_fl, collectionFragment);
                        collectionLine.setVisibility(View.VISIBLE);
                        collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                        wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                        wrongTopicsLine.setVisibility(View.GONE);
                        fragmentTransaction.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (isWrong) {
                wrongTopicsFragment = new WrongTopicsFragment();
                fragmentTransaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment);
                fragmentTransaction.commit();
            } else {
                collectionFragment = new CollectionFragment();
                fragmentTransaction.replace(R.id.wrong_topics_collection_fl, collectionFragment);
                collectionLine.setVisibility(View.VISIBLE);
                collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                wrongTopicsLine.setVisibility(View.GONE);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Binds the tab headers, labels and underline views, and routes taps on both headers to
     * onClick.
     */
    private void initViews() {
        wrongTopicsLayout = findViewById(R.id.wrong_topics_ll);
        wrongTopicsTv = findViewById(R.id.wrong_topics_tv);
        collectionLayout = findViewById(R.id.collection_ll);
        collectionTv = findViewById(R.id.collection_tv);
        // The wrong-question underline is looked up with an id from another package's R class.
        wrongTopicsLine = findViewById(com.baijiayun.R.id.line1);
        collectionLine = findViewById(R.id.line2);


        wrongTopicsLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View view) {
        // Every tap builds a new fragment and replaces the current one, even when the same tab is
        // tapped again, so that tab's fragment state starts over.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.collection_ll:
                collectionFragment = new CollectionFragment();
                fragmentTransaction.replace(R.id.wrong_topics_collection_fl, collectionFragment);
                collectionLine.setVisibility(View.VISIBLE);
                collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                wrongTopicsLine.setVisibility(View.GONE);
                break;
            case R.id.wrong_topics_ll:
                wrongTopicsFragment = new WrongTopicsFragment();
                fragmentTransaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment);
                wrongTopicsLine.setVisibility(View.VISIBLE);
                wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                collectionLine.setVisibility(View.GONE);
                break;
        }
        // The commit covers both cases; a view id that matches neither case commits an empty
        // transaction.
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_topics_and_collection_activity_layout);
        initViews();
        // fromClass is read before the null check on getIntent below.
        fromClass = getIntent().getStringExtra("fromClass");

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseIds = getIntent().getStringExtra("courseIds");
            isWrong = getIntent().getBooleanExtra("isWrong", true);
        }
        // The fallback runs if either value is missing, and it then overwrites both.
        if (categoryId == null || categoryId.isEmpty() || courseIds == null || courseIds.isEmpty()) {
            if (App.getInstance().homeCourses == null) {
                // The saved "App_category" string is HomeSelectCourse JSON; when nothing is saved,
                // Gson returns null and the toast branch runs.
                CipherSharedPreferences preferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                String categoryStr = preferences.getString("App_category", null);
                HomeSelectCourse homeSelectCourse = new Gson().fromJson(categoryStr, HomeSelectCourse.class);
                if (homeSelectCourse != null) {
                    categoryId = String.valueOf(homeSelectCourse.getCategoryId());
                    courseIds = homeSelectCourse.getCourseIds();
                } else {
                    Toast.makeText(activityContext, "本地配置出现异常，请重新打开App.", Toast.LENGTH_SHORT).show();
                    // requestCourses below still runs after finish(), with categoryId possibly
                    // null.
                    finish();
                }
            } else {
                courseIds = App.getInstance().homeCourses.getCourseIds();
                categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }
        }
        requestCourses();
    }
}
