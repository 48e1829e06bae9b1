/*
 * Lists an exam's subjects for upgrading and opens service selection for the marked subject.
 * onCreate resolves the exam id, and initViews immediately asks the base class for the course list
 * under request code 1824. onJsonSuccess converts each course into a SelectCourseGridData, marks
 * the one whose id matches the app's first course, and posts message 1. On that message,
 * onHandlerMessage builds the adapter over the filled list. The upgrade button starts
 * SelectServicesActivity once for each subject whose state is set.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.utils.EmptyChecker;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.SubjectChooseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择升级科目
 */

public class ChooseUpgradeSubjectsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 科目列表
     */
    private ListView subjectsListView;
    /**
     * 升级按钮
     */
    private TextView upgradeButton;
    /**
     * 科目列表适配器
     */
    private SubjectChooseAdapter subjectAdapter;
    /**
     * 考试id
     */
    private int examId;
    /**
     * Replaced by an empty list on each requestCourses call; onJsonSuccess appends to it, and the
     * adapter is built over this same list.
     */
    List<SelectCourseGridData> subject_selectName_list;

    private void readExamId(Intent intent) {
        // 考试id
        examId = intent.getIntExtra("examId", 0);
        // getIntExtra returns 0 when the extra is missing, so 0 means no exam was given and the
        // home screen's category is used instead.
        if (examId == 0) {
            examId = App.getInstance().homeCourses.getCategoryId();
        }
    }

    private void initViews() {
        subjectsListView = (ListView) findViewById(R.id.upgrade_subject_lv);
        upgradeButton = (TextView) findViewById(R.id.upgrade_subject_tv);
        upgradeButton.setOnClickListener(this);
        requestCourses();
    }

    /**
     * 网络数据请求成功解析
     *
     * @param json json对象
     * @param code 请求码
     */
    @Override
    protected void onJsonSuccess(JSONObject json, int code) {
        super.onJsonSuccess(json, code);
        switch (code) {
            // Request code 1824 identifies the course-list reply sent by requestCourses.
            case 1824:
                try {
                    int errcode = json.optInt("errcode");//返回状态码
                    if (errcode == 0) {
                        JSONArray courseList = json.getJSONArray("courseList");

                        for (int i = 0; i < courseList.length(); i++) {
                            JSONObject objCouList = courseList.getJSONObject(i);
                            // The same array element is read twice: as a JSONObject for the id
                            // check and through Gson for the grid item.
                            SelectCourseGridData scGridData = new Gson().fromJson(courseList.optJSONObject(i).toString(), SelectCourseGridData.class);
                            // getString throws JSONException for an element without an "id", which
                            // ends the loop in the catch block without posting the update message.
                            if (objCouList.getString("id").equals(App.getInstance().firstCourse.getId())) {
                                scGridData.setState(true);
                            }
                            subject_selectName_list.add(scGridData);
                        }
                        // 发出更新科目列表消息
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    public void requestCourses() {
        //获取选择的考试科目
        subject_selectName_list = new ArrayList<SelectCourseGridData>();
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("sessionid", App.loadAccount(this).getSessionid());
        requestData.put("examId", examId + "");
        requestData.put("uid", App.loadAccount(this).getUid());
        requestApiWithCode(App.apiHost + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表",
                requestData, 1824);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade_subject_tv) {
            // Covers the case where the adapter has not been built yet because the reply has not
            // arrived, as well as an empty subject list; either case shows the prompt instead of
            // navigating.
            if (EmptyChecker.isEmpty2(subjectAdapter) || subjectAdapter.getSubjects().size() <= 0) {
                showProgress("选择为空，请重新选择");
            } else {
                for (int i = 0; i < subjectAdapter.getSubjects().size(); i++) {
                    if (subjectAdapter.getSubjects().get(i).isState()) {
                        Intent intent = new Intent(ChooseUpgradeSubjectsActivity.this, SelectServicesActivity.class);
                        // Each marked subject opens its own screen, carrying fixed fromid and
                        // upcoursetag values of 1, the subject id as memberSystemid, and the
                        // current course id.
                        String subId = subjectAdapter.getSubjects().get(i).getId() + "";
                        intent.putExtra("fromid", 1);
                        intent.putExtra("memberSystemid", subId);
                        intent.putExtra("courseId", App.getInstance().firstCourse.getId());
                        intent.putExtra("upcoursetag", 1);
                        startActivity(intent);
                    }
                }
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_upgrade_subjects);
        readExamId(getIntent());
        initViews();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    protected void onHandlerMessage(Message msg) {

        // Only message 1 is handled; the adapter and its item listener are attached together.
        if (msg.what == 1) {
            subjectAdapter = new SubjectChooseAdapter(subject_selectName_list, ChooseUpgradeSubjectsActivity.this);
            subjectsListView.setAdapter(subjectAdapter);
            subjectsListView.setOnItemClickListener(this);
        }
    }

}
