/*
 * Shows a course's simulated papers, units or monthly exams in a grid and opens the paper the user
 * taps. onCreate calls initViews, and initViews calls parseIntent, which reads the course and
 * learn type and sets displayMode and the title. For the 考前押题 types, parseIntent also calls
 * checkCourseState, which can block entry with dialogs. onResume calls requestUnits unless the
 * screen is blocked, and both requests answer in onJsonSuccess: code 1 fills the grid and code 2,
 * started by loadPaperDetail, opens a monthly paper. Grid taps route by displayMode: mode 0 goes
 * by the monthly entry's state, and other modes pass the unit id to PaperLoader.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.MonthData;
import com.prisavan.bean.SimulationPastExam;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ExamRecordAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectUnitActivity extends BaseActivity {


    private GridView gridView;
    private ExamRecordAdapter unitAdapter;
    private TextView titleView;

    /**
     * Parsed from the "type" extra, defaulting to 5. It sets the display mode and is forwarded to
     * the paper screens.
     */
    private int learnType;//学习分类类型
    /**
     * validity starts from the "EndTimeId" extra and may be replaced by the list response.
     * courseState and examChangeTimes come from extras and feed checkCourseState.
     */
    private String courseId,validity,courseState, examChangeTimes;

    /**
     * Set only in mode 0, from the monthly list response; grid positions index into its list.
     */
    private MonthData monthData;
    /**
     * Default 3. parseIntent sets it to 0, 2, 3 or 6, and non-monthly list requests send it as
     * "type".
     */
    private int displayMode = 3;
    /**
     * Filled from "unitlist"; in non-monthly modes the grid position indexes into this list.
     */
    private List<SimulationPastExam> simulationExams = new ArrayList<>(); // 存储考试记录数据
    /**
     * Set to true by most checkCourseState outcomes, which stops onResume from requesting the
     * list.
     */
    private boolean isBlocked=false;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Uses a light status bar where that succeeds; otherwise it falls back to a translucent
        // black bar color.
        if (!LoginUtils.setLightStatusBar(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        // Must run after titleView is found, because it sets the title, and before the adapter is
        // built, because the adapter takes displayMode.
        parseIntent(getIntent());
        gridView = (GridView) findViewById(R.id.gridview_unit);
        unitAdapter = new ExamRecordAdapter(this, displayMode);
        gridView.setAdapter(unitAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Monthly states: 3 and 4 open the report in analysis mode; 1 says the exam has
                // not started; 2 and 5 load the paper; any other state shows its server-provided
                // state name.
                if (displayMode == 0) {
                    // 选择要进入的月考试卷
                    if (monthData.getList() != null && monthData.getList().size() > 0) {
                        switch (monthData.getList().get(position).getState()) {
                            case 3:
                            case 4:
                                Intent intent = new Intent();
                                intent.setClass(activityContext, ReportActNew.class);
                                intent.putExtra("learnType", "" + learnType);
                                intent.putExtra("unitid", "0");
                                intent.putExtra("isAnalysisMode", true);
                                intent.putExtra("reportPaperId", monthData.getList().get(position).getPaperid());
                                intent.putExtra("month", true);
                                startActivity(intent);
                                break;
                            case 1:
                                showConfirmDialog("考试还未开始", new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int whichButton, View v) {
                                    }
                                });
                                break;
                            case 2:
                            case 5:
                                loadPaperDetail(courseId, monthData.getList().get(position).getPaperid(), "" + learnType);
                                break;
                            default:
                                showConfirmDialog(monthData.getList().get(position).getStatename(), new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int whichButton, View v) {
                                    }
                                });
                                break;
                        }
                    }
                } else {
                    // 选择要进入的试卷
                    PaperLoader paperLoader = new PaperLoader(SelectUnitActivity.this, learnType, titleView.getText().toString(), courseId);
                    paperLoader.setFrom("www");
                    paperLoader.loadLastPaper(simulationExams.get(position).getUnitid());
                }

            }
        });
    }

    //根据课程状态决定是否允许进入
    private void checkCourseState() {
        // With no state extra, no check runs and isBlocked stays false.
        if (courseState == null)
            return;
        // Maps the state string to a tag. "-1" and "3" both lead to the exam-period dialog, and
        // "4" gives tag 5, the expired-course dialog. Unknown strings give tag 8, which no case
        // handles, so nothing happens.
        int tag;
        switch (courseState) {
            case "0":
                tag = 0;
                break;
            case "1":
                tag = 1;
                break;
            case "2":
                tag = 2;
                break;
            case "-1":
                tag = 3;
                break;
            case "3":
                tag = 4;
                break;
            case "4":
                tag = 5;
                break;
            case "5":
                tag = 6;
                break;
            case "6":
                tag = 7;
                break;
            default:
                tag = 8;
        }

        switch (tag) {
            case 0:
                // This case does not set isBlocked, so onResume still requests the list while the
                // dialog is shown.
                showConfirmDialog("本科目暂无押题开放，详情请咨询您的私人学习顾问", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        finish();
                    }
                });
                break;
            case 1:

                isBlocked=false;
                break;
            case 2:
                isBlocked=true;

                showConfirmDialog("本科目押题开放未购买，详情请咨询您的私人学习顾问", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        finish();
                    }
                });
                break;
            case 3:
            case 4:

                isBlocked=true;
                // The first button checks examChangeTimes: null, empty or nonzero shows "已更换过考期"
                // and closes the screen; "0" opens ChangeTimeActivity for this course and closes
                // the screen. Cancel just closes it.
                showTwoButtonDialog(null, "考前押题在您当次考试前20天推出，请先完成其它模块的学习", "修改考期", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        if (examChangeTimes == null || examChangeTimes.isEmpty() ||
                                Integer.parseInt(examChangeTimes) != 0) {
                            showConfirmDialog("您已更换过考期了", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int whichButton, View v) {
                                        finish();
                                }
                            });
                        } else {
                            Intent intent = new Intent(activityContext, ChangeTimeActivity.class);
                            intent.putExtra("courseId", courseId);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, "取消", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        finish();
                    }
                });
                break;
            case 5:

                isBlocked=true;
                showConfirmDialog("课程已到期，详情请咨询您的私人学习顾问", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        finish();
                    }
                });
                break;
            case 6:

                isBlocked=true;
                showConfirmDialog("考期已过期，详情请咨询您的私人学习顾问", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        finish();
                    }
                });
                break;
            case 7:

                isBlocked=true;
                showConfirmDialog("课程已冻结，详情请咨询您的私人学习顾问", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int whichButton, View v) {
                        finish();
                    }
                });
                break;

        }
    }


    public void requestUnits() {
        // Both branches use response code 1. Monthly mode asks for type 8 without the paging and
        // version fields.
        if (displayMode == 0) {
            // 请求月考试—接口
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", App.loadAccount(activityContext).getUid());
            params.put("sessionid", App.loadAccount(activityContext).getSessionid());
            params.put("courseid", courseId);
            params.put("type", "8");//8代表月度考试
            showLoading(true);
            requestApiWithCode(App.apiHost + "/study/getUnitlist", "【考试与课程】获取月度考试列表", params, 1);
        } else {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", App.loadAccount(activityContext).getUid());
            params.put("sessionid", App.loadAccount(activityContext).getSessionid());
            params.put("courseid", courseId);
            // Non-monthly modes send displayMode as the type, with paging off, from "www" and
            // version 1.
            params.put("isPageing", "0");
            params.put("type", displayMode + "");
            params.put("from", "www");
            params.put("version", "1");
            showLoading(true);
            requestApiWithCode(App.apiHost + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_unitnew);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a paper reloads the list.
        if (!isBlocked) {
            requestUnits();
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject rt, int responseCode) {
        super.onJsonSuccess(rt, responseCode);
        switch (responseCode) {
            case 1:
                // Cleared first so that a reload replaces the records instead of appending to
                // them.
                simulationExams.clear(); // 删除已有的数据
                if (displayMode == 0) {
                    monthData = new Gson().fromJson(rt.toString(), MonthData.class);
                    if (monthData != null) {
                        if (monthData.getList() != null)
                            unitAdapter.setMonthData(monthData);
                    }

                } else {
                    // The intent's EndTimeId validity is kept unless the response has a non-empty
                    // one.
                    if (rt.has("validity") && rt.optString("validity") != null && !rt.optString("validity").isEmpty()) {
                        validity = rt.optString("validity");
                    }
                    // The adapter is given the same list before filling and again after each added
                    // record.
                    unitAdapter.setRecords(simulationExams,validity);
                    if (rt.has("unitlist")) {
                        JSONArray jsonArray = rt.optJSONArray("unitlist");
                        boolean isHave = jsonArray != null && jsonArray.length() > 0;
                        if (isHave) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SimulationPastExam simulationPastExam = null; //存储每条考试数据
                                try {
                                    // Each array element is parsed on its own from its JSON
                                    // string.
                                    simulationPastExam = new Gson().fromJson(jsonArray.get(i).toString(), SimulationPastExam.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                simulationExams.add(simulationPastExam);
                                unitAdapter.setRecords(simulationExams,validity);
                            }
                        }

                    }

                }
                break;
            case 2:
                try {
                    // Code 2: the parsed paper is stored on App and also passed as JSON, with
                    // title "月度考试" and an empty unit id. A parse error is only printed.
                    TestPaperNew testPaper = TestPaperNew.parse(rt);
                    Intent intent = new Intent(activityContext, QuestionAct.class);
                    App.getInstance().testPaper = testPaper;
                    intent.putExtra("isAnalysisMode", "0");
                    intent.putExtra("testpaper", new Gson().toJson(testPaper));
                    intent.putExtra("learnType", String.valueOf(learnType));
                    intent.putExtra("typetitle", "月度考试");
                    intent.putExtra("unitid", "");
                    intent.putExtra("courseId", courseId);
                    activityContext.startActivity(intent);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Requests one monthly paper's details with response code 2, handled in onJsonSuccess.
     */
    private void loadPaperDetail(String courseId, String paperId, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseId", courseId);
        params.put("paperid", paperId);
        params.put("type", type);
        params.put("version", "1");
        showLoading(true);
        requestApiWithCode(App.apiHost + "/study/GetyuePaperInfo", "【考试与课程】获取月度考试详情", params, 2);
    }

    /**
     * 解析入口参数，设置标题和显示模式
     */
    private void parseIntent(Intent intent) {
        // A missing courseId extra falls back to the app's first course, if there is one.
        courseId = intent.getStringExtra("courseId");
        examChangeTimes = intent.getStringExtra("changekaoqitimes");
        if (courseId == null) {
            if (App.getInstance().firstCourse != null)
                courseId = App.getInstance().firstCourse.getId();
        }
        // A missing or empty "type" means 5; any other value is parsed as an int.
        if (intent.getStringExtra("type") == null || intent.getStringExtra("type").isEmpty()) {
            learnType = 5;
        } else learnType = Integer.parseInt(intent.getStringExtra("type"));
        switch (learnType) {
            case 5:
                titleView.setText("模拟试题");
                displayMode = 3;
                break;
            // 293 falls through into case 6: 293 keeps mode 6, 6 sets mode 2, and both share the
            // validity, state and access check. Other learn types keep mode 3 and leave the title
            // unchanged.
            case 293:
                displayMode = 6;
            case 6:
                if (learnType != 293) {
                    displayMode = 2;
                }
                validity = intent.getStringExtra("EndTimeId");
                courseState = intent.getStringExtra("state");
                titleView.setText("考前押题");
                checkCourseState();
                break;
            // Learn type 46 shows the monthly exam list.
            case 46:
                titleView.setText("月度考试");
                displayMode = 0;
                break;
        }
    }
}
