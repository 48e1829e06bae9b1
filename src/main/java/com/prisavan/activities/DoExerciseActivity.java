/*
 * Shows a course's practice modules in a list, along with the user's total question count and
 * accuracy. Two requests go out together, tagged with the codes 6317568 (modules) and 6317574
 * (study record). onJsonSuccess parses each response into fields and then posts a message with the
 * same code to uiHandler. onHandlerMessage then updates the views from those fields. initViews
 * creates the views and the adapter before it sends the requests, so they exist by the time
 * results come back.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import app.adapter.ExerciseAdapter;

import com.prisavan.App;
import com.prisavan.bean.DoExercise;
import com.prisavan.utils.ModuleNavigator;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//刷题模块界面
public class DoExerciseActivity extends BaseActivity{

    private TextView titleTv;
    private TextView questionNumTv;
    private TextView correctRateTv;
    private MyListView listView;
    private ExerciseAdapter adapter;
    private List<DoExercise> exercises;
    private String totalQuestionNum;
    private String totalAccuracy;

    /**
     * The module request keys the course as "courseId". The study-record request uses lowercase
     * "courseid" and "categoryid" from the intent, plus type 2, day 30, from "androidapp" and the
     * template id of App's homeCourses. Each response is matched by its request code, not by the
     * order in which it arrives.
     */
    private void requestModulesAndRecord() {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> studyRecordmap = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("courseId", getIntent().getStringExtra("courseId"));
        requestApiWithCode(App.apiHost + "/study/getBrushProblemModule",
                "【考试与课程】获取班型_刷题模块", map, 6317568);
        studyRecordmap.put("sessionid", App.loadAccount(this.activityContext).getSessionid());
        studyRecordmap.put("uid", App.loadAccount(this.activityContext).getUid());
        studyRecordmap.put("courseid", getIntent().getStringExtra("courseId"));
        studyRecordmap.put("categoryid", getIntent().getStringExtra("categoryId"));
        studyRecordmap.put("type", "2");
        studyRecordmap.put("day", "30");
        studyRecordmap.put("from",  "androidapp");
        studyRecordmap.put("templateId",  String.valueOf(App.getInstance().homeCourses.getTemplateId()));
        requestApiWithCode(App.apiHost + "/study/getStudyRecord",
                "【新官网学习中心】获取学习记录", studyRecordmap, 6317574);
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int reqCode) {
        super.onJsonSuccess(jsonObject, reqCode);
        switch (reqCode) {
            case 6317568:
                try {
                    // With errcode 0, each element of moduleLists is mapped to DoExercise by Gson.
                    // An exception, including a missing array, is caught and printed. The message
                    // is sent in every case, so showExercises decides what to show based on
                    // whether exercises is null or empty.
                    if (jsonObject.optInt("errcode") == 0) {
                        JSONArray moduleArr = jsonObject.optJSONArray("moduleLists");
                        exercises = new ArrayList<>();
                        for (int i = 0; i < moduleArr.length(); i++) {
                            DoExercise doExercise = new Gson().fromJson(moduleArr.optJSONObject(i).toString(),
                                    DoExercise.class);
                            exercises.add(doExercise);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.sendEmptyMessage(6317568);
                break;
            case 6317574:
                try {
                    if (jsonObject.optInt("errcode") == 0) {
                        // Both totals are kept as the strings the server returned. optString gives
                        // an empty string when a key is missing.
                        totalQuestionNum = jsonObject.optString("totalShuatiNum");
                        totalAccuracy = jsonObject.optString("totalAccuracy");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.sendEmptyMessage(6317574);
                break;
        }
    }

    /**
     * Only a non-empty list is passed to the adapter and gets a click listener. Otherwise the list
     * keeps whatever the adapter already held. A click position indexes exercises directly, so the
     * adapter has to show the items in the same order. The clicked module's id and module value go
     * to ModuleNavigator, which starts the target screen.
     */
    private void showExercises() {
        if (exercises!=null && exercises.size()>0){
            adapter.setExercises(exercises);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                //获取每个item的id跳转
                new ModuleNavigator(exercises.get(position).getId(), exercises.get(position).getModule(), DoExerciseActivity.this).startTargetActivity();
            });
        }
    }


    private void initViews() {
        titleTv = findViewById(R.id.title_tv);
        questionNumTv = findViewById(R.id.questionNum_tv);
        correctRateTv = findViewById(R.id.CorrectRate_tv);
        listView = findViewById(R.id.listview);
        adapter = new ExerciseAdapter(activityContext);
        listView.setAdapter(adapter);
        titleTv.setText(getIntent().getStringExtra("courseName"));
        requestModulesAndRecord();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Runs from uiHandler, so view updates happen here rather than inside the network
        // callback.
        switch (msg.what) {
            case 6317568:
                showExercises();
                break;
            case 6317574:
                questionNumTv.setText(totalQuestionNum);
                correctRateTv.setText(totalAccuracy);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_exercise);
        initViews();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }
}
