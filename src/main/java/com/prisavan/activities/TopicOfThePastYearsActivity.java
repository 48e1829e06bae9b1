/*
 * Shows the list of mock-exam or past-year exam units for a course and opens the paper for the
 * unit the user taps. onCreate reads the intent extras, which set the exam type, unit type, title
 * and course id, then builds the list. That order matters because initViews puts titleText on the
 * title view. Each onResume calls requestUnitList, which empties the shared exams list and posts a
 * request with code 1. onJsonSuccess fills exams from the "unitlist" reply, may reverse past-year
 * units so the newest year comes first, and hands them to the adapter.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.SimulationPastExam;
import com.prisavan.utils.PaperLoader;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.adapter.PastExamAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicOfThePastYearsActivity extends BaseActivity {
    private TextView titleView;
    private ListView topicListView;
    private PastExamAdapter adapter;
    private String titleText;
    /**
     * Comes from the "type" extra; only 5 (mock) and 11 (past-year) set a title and unit type.
     */
    private int examType;

    /**
     * Stays null when there is no "courseId" extra and App has no firstCourse.
     */
    private String courseId;
    /**
     * 3为模拟试题/4为历年真题
     */
    private int unitType = 3;
    /**
     * Shared between the request and the reply: cleared in requestUnitList and filled in
     * onJsonSuccess, so it can hold null entries for units that failed to parse.
     */
    private List<SimulationPastExam> exams = new ArrayList<>();
    private SimulationPastExam selectedExam;
    /**
     * 从哪里开始答题
     */
    private String fromClass = "";

    private void readIntentExtras(Intent intent) {
        fromClass = intent.getStringExtra("fromClass");
        courseId = intent.getStringExtra("courseId");
        if (courseId == null) {
            if (App.getInstance().firstCourse!=null) {
                courseId = App.getInstance().firstCourse.getId();
            }
        }
        // The type is read from getIntent(), not from the intent parameter. A missing or empty
        // value falls back to 5, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (getIntent().getStringExtra("type") == null || getIntent().getStringExtra("type").isEmpty()) {
            examType= 5;
        } else {
            examType = Integer.parseInt(getIntent().getStringExtra("type"));
        }

        // Any type other than 5 or 11 leaves titleText null and unitType at its default of 3.
        switch (examType){
            case  5:
                titleText = "模拟试题";
                unitType = 3;
                if (App.isLogEnabled) {
                    /*模块点击事件，modalBanner（题库首页主模块），modalBannerType（模块类型，4模拟试题，3真题）
                     * */
                    MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", courseId, "1", "4", this);
                }
                break;
            case  11:
                titleText = "历年真题";
                unitType = 4;
                if (App.isLogEnabled) {
                    /*模块点击事件，modalBanner（题库首页主模块），modalBannerType（模块类型，4模拟试题，3真题）
                     * */
                    MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", courseId, "1", "3", this);
                }
                break;
        }

    }

  private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tetle_tv);
        adapter = new PastExamAdapter(activityContext);
        topicListView = (ListView) findViewById(R.id.topic_past_years_lv);
        topicListView.setEmptyView(findViewById(R.id.noloading));
        topicListView.setAdapter(adapter);
        titleView.setText(titleText);
        // Each tap builds a new PaperLoader from the current examType, titleText and courseId,
        // passes fromClass only when it is non-empty, and loads the paper for the tapped unit's
        // id.
        topicListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedExam = (SimulationPastExam) parent.getItemAtPosition(position);
            PaperLoader paperLoader=new PaperLoader(this,examType,titleText,courseId);
            if (fromClass!=null &&!fromClass.isEmpty()) {
                paperLoader.setFrom(fromClass);
            }
            paperLoader.loadLastPaper(selectedExam.getUnitid());
        });

    }


    @Override
    protected void onJsonSuccess(JSONObject json, int apiCode) {
        super.onJsonSuccess(json, apiCode);

        // apiCode 1 is the code used for the unit-list request in requestUnitList.
        if (apiCode == 1) {
            if (json.has("unitlist")) {

                // Each array element is turned back into a JSON string and mapped by Gson. A
                // JSONException leaves exam null, and that null is still added to the list.
                JSONArray list = json.optJSONArray("unitlist");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        SimulationPastExam exam = null;
                        try {
                            exam = new Gson().fromJson(list.get(i).toString(), SimulationPastExam.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        exams.add(exam);
                    }
                }

                // Only the first two units are compared, so the list is taken to be already sorted
                // one way or the other. For example, titles "2019年…" then "2021年…" give 2019 <
                // 2021, so the whole list is reversed to run from 2021 down.
                if (unitType == 4) {
                    /*
                     * 历年真题按年份从大到小排列
                     * */
                    if (exams.size() > 1 && exams.get(0) != null && exams.get(1) != null) {
                        String first = exams.get(0).getTitle();
                        String second = exams.get(1).getTitle();
                        // A title that is missing or shorter than 5 characters leaves the order as
                        // it is; a "年" (year) found in the first five characters means a year prefix of
                        // at most four digits.
                        String year1 = first != null && first.length() >= 5 ? first.substring(0, 5) : "";
                        String year2 = second != null && second.length() >= 5 ? second.substring(0, 5) : "";
                        if (year1.contains("年") && year2.contains("年")) {
                            int index = first.indexOf("年");
                            String assignment1 = first.substring(0, index);
                            index = second.indexOf("年");
                            String assignment2 = second.substring(0, index);

                            // Because "年" lies within the first five characters, each prefix is at
                            // most four characters long. This check therefore lets through only
                            // exactly four-character prefixes such as "2019".
                            if (assignment1.length() >= 4 && assignment2.length() >= 4) {
                                assignment1 = first.substring(0, first.indexOf("年"));
                                assignment2 = second.substring(0, second.indexOf("年"));
                                // Checking for digits first keeps parseInt from throwing on a
                                // prefix such as "二〇一九".
                                if (isNumeric(assignment1) && isNumeric(assignment2)) {
                                    Integer i_assignment1 = Integer.parseInt(assignment1);
                                    Integer i_assignment2 = Integer.parseInt(assignment2);
                                    /*两个年份进行判断，如果小的在1个，大的在第二个，就旋转数据*/
                                    if (i_assignment1<i_assignment2) {
                                        Collections.reverse(exams);
                                    }
                                }
                            }
                        }
                    }
                    adapter.setExams(exams);
                } else {
                    adapter.setExams(exams);
                }
                // This runs whenever the reply has "unitlist", even when it is empty, so the
                // list's empty view shows.
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 正则表达式判断字符串是否是数字
     */
    public boolean isNumeric(String str) {
        // The pattern allows zero or more digits, so an empty string also counts as numeric. The
        // callers here only pass four-character prefixes.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }


    /**
     * Code 1 sends the reply to the unit-list branch of onJsonSuccess. The type parameter carries
     * unitType (3 or 4), and "from" is sent only when fromClass is non-empty.
     */
    public void requestUnitList() {
        // The list is emptied before each request so that reloading on resume doesn't append
        // duplicate units.
        exams.clear();
        HashMap<String, String> tskdata = new HashMap<>();
        tskdata.put("uid", App.loadAccount(activityContext).getUid());
        tskdata.put("sessionid", App.loadAccount(activityContext).getSessionid());
        tskdata.put("courseid", courseId);
        tskdata.put("isPageing", "0");
        //3为模拟试题/4为历年真题
        tskdata.put("type", unitType + "");
        if (fromClass!=null&&!fromClass.isEmpty()) {
            tskdata.put("from", fromClass);
        }
        tskdata.put("version", "1");
        showLoading(true);
        requestApiWithCode(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", tskdata, 1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_topic_of_the_past_years_layout);
        //获取跳转过来携带的数据
        readIntentExtras(getIntent());
        //初始化控件与事件
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestUnitList();
    }

}
