/*
 * Lists the daily practice papers of a course in two lists and opens the paper the user taps. On
 * each resume the list request goes out with method code 1, and onJsonSuccess refills both backing
 * lists and refreshes their adapters. A tap stores the row in item and calls loadPaper. Its
 * PaperResponseListener parses the paper into the app-wide testPaper and starts the question or
 * report screen, or shows a dialog for known error codes. The analysis mode picked in the spinner
 * is saved through StudyRecordManager and passed in every launch intent.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.bean.DailyPracticeBean;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.tools.childListView.ChildListView;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DailyPracticeAdapter;
import studyrecord.StudyRecordManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyPracticeActivity extends BaseActivity {

    /**
     * Holds rows for which DateUtils.isSameDay returns true on the row date.
     */
    private List<DailyPracticeBean> weekList = new ArrayList<>();
    /**
     * Holds every other row from the same response.
     */
    private List<DailyPracticeBean> preWeekList = new ArrayList<>();

    /**
     * Each adapter wraps one of the lists above by reference, so those lists must only be cleared
     * and refilled, never reassigned.
     */
    private DailyPracticeAdapter weekAdapter;
    private DailyPracticeAdapter preWeekAdapter;

    /**
     * Row last tapped, read later by PaperResponseListener when the paper arrives; both click
     * listeners set it before calling loadPaper.
     */
    private DailyPracticeBean item;

    private ChildListView listOne, listTwo;

    private String courseId; // 课程id
    /**
     * "2" matches spinner position 0 and "3" position 1; setupSpinner replaces this default with
     * the stored mode.
     */
    private String analysisMode = "2";

    /**
     * Practice type sent as "type" to the paper request and as "learnType" to the next screen;
     * onCreate replaces it when the intent carries a non-empty "type" extra.
     */
    private int pageType = 133;
    private String pageTypeMsg;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Sends user id, session id, course id and a start date from DateUtils.getDateAfterDays(-7);
     * the trailing 1 is the method code that onJsonSuccess switches on.
     */
    private void requestPaperList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("startdate", DateUtils.getDateAfterDays(-7));
        requestApi(App.apiHost + "/dayExam/getDayExamList",
                "【每日一练】获取每日一练试卷列表", params, 1);
    }

    private void setupSpinner(){
        Spinner spinner = findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_titles, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives "2" and position 1 gives "3"; any other position keeps the
                // previous mode, and the result is saved on every selection.
                if(0 == position){
                    analysisMode = "2";
                }else if(1 == position){
                    analysisMode = "3";
                }
                StudyRecordManager.getInstance().setAnalysisMode(DailyPracticeActivity.this, analysisMode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Stored mode is read after the listener is attached; any value other than "2" selects
        // position 1.
        analysisMode = StudyRecordManager.getInstance().getAnalysisMode(DailyPracticeActivity.this);
        if(analysisMode.equals("2")){
            spinner.setSelection(0, true);
        }else {
            spinner.setSelection(1, true);
        }
    }

    private void initLists() {
        listOne = findViewById(R.id.id_list_one);
        listTwo = findViewById(R.id.id_list_two);

        weekAdapter = new DailyPracticeAdapter(weekList, activityContext);
        listOne.setAdapter(weekAdapter);

        preWeekAdapter = new DailyPracticeAdapter(preWeekList, activityContext);
        listTwo.setAdapter(preWeekAdapter);

        listOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both lists use the same handling: remember the row, then request its paper by
                // id.
                item = (DailyPracticeBean) adapterView.getItemAtPosition(i);
                loadPaper(item.getPaperid());
            }
        });

        listTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                item = (DailyPracticeBean) adapterView.getItemAtPosition(i);
                loadPaper(item.getPaperid());
            }
        });

        // The spinner is set up only after both lists and their adapters exist.
        setupSpinner();
    }

    /**
     * 创建登录弹框
     */
    public void showLoginDialog() {
        // The dialog cannot be dismissed by touch or back, so the user must either log in or close
        // the screen.
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activityContext).inflate(
                R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT); // 设置对话框背景为透明
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Window is stretched to the full display width and height; the layout supplies the
        // visible card on a transparent background.
        p.height = display.getHeight(); // 高度设置为屏幕的1.0
        p.width = display.getWidth();
        dialogWindow.setAttributes(p);

        // 设置点击事件
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login button opens the login mode chooser and closes the dialog, leaving
                // this screen open underneath.
                Intent intent = new Intent(activityContext, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button ends this activity as well as the dialog.
                finish();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_practice);

        // May be null; the isStudy branch of PaperResponseListener falls back to the first course
        // id in that case.
        courseId = getIntent().getStringExtra("courseId");
        // The extra is parsed as an int, so a non-numeric value makes parseInt throw
        // NumberFormatException out of onCreate.
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").isEmpty()) {
            pageType = Integer.parseInt(getIntent().getStringExtra("type"));
        }
        pageTypeMsg = getIntent().getStringExtra("typeTitle");

        initLists();
        // Ads are requested only when App.isLogEnabled is true.
        if (App.isLogEnabled) {
            MainActivity.loadAdList("modalBanner", App.getInstance().homeCourses.getCategoryId() + "", courseId, "1", "5", this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, not only in onCreate, so returning from a paper
        // shows fresh data.
        requestPaperList();
    }

    /**
     * A new listener is created for each loadPaper call.
     */
    private PaperResponseListener paperListener;

    class PaperResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            try {
                // Any exception while parsing the response or building the intent is caught here
                // and only printed.
                JSONObject obj = new JSONObject(response.toString());
                int errCode = obj.optInt("errcode");
                String errMsg = obj.optString("errmsg");
                if (errCode == 0) {
                    // 加载数据成功跳转到试卷
                    App.getInstance().testPaper = TestPaperNew.parse(obj);
                    // The screen is left only when the parsed paper has at least one question; an
                    // empty paper does nothing.
                    if (App.getInstance().testPaper != null && App.getInstance().testPaper.getQuestionList().size() > 0) { // 判断是否包含任何题目
                        Intent intent = new Intent();
                        // With a nonzero isStudy, paper state "0" opens QuestionAct and state "1"
                        // opens ReportActNew, both carrying the paper id, the paper as Gson JSON,
                        // the mode and the course id.
                        if (item.getIsStudy() != 0) {
                            intent.putExtra("learnType", String.valueOf(pageType));
                            intent.putExtra("typetitle", pageTypeMsg);
                            intent.putExtra("unitid", item.getPaperid()); //练习类型id
                            if (TextUtils.equals(App.getInstance().testPaper.getState(), "0")) { //答题模式
                                intent.putExtra("isAnalysisMode", analysisMode);
                                if (courseId == null) {
                                    courseId = App.getInstance().firstCourse.getId();
                                }
                                intent.putExtra("reportPaperId", App.getInstance().testPaper.getPaperid());
                                intent.putExtra("testPaper", new Gson().toJson(App.getInstance().testPaper));
                                intent.putExtra("isAnalysisMode", analysisMode);
                                intent.putExtra("courseId", courseId);
                                intent.setClass(activityContext, QuestionAct.class);
                            } else if (TextUtils.equals(App.getInstance().testPaper.getState(), "1")) { //查看解析模式
                                if (courseId == null) {
                                    courseId = App.getInstance().firstCourse.getId();
                                }
                                intent.putExtra("reportPaperId", App.getInstance().testPaper.getPaperid());
                                intent.putExtra("testPaper", new Gson().toJson(App.getInstance().testPaper));
                                intent.putExtra("isAnalysisMode", analysisMode);
                                intent.putExtra("courseId", courseId);
                                intent.setClass(activityContext, ReportActNew.class);
                            }
                        } else {
                            // With isStudy 0, QuestionAct opens whatever the paper state; unitid
                            // is added only when a row is set.
                            intent.putExtra("isAnalysisMode", analysisMode);
                            intent.putExtra("learnType", String.valueOf(pageType));
                            intent.putExtra("typetitle", pageTypeMsg);
                            if (item != null) {
                                intent.putExtra("unitid", item.getPaperid()); //练习类型id
                            }
                            intent.putExtra("reportPaperId", App.getInstance().testPaper.getPaperid());
                            intent.putExtra("testPaper", new Gson().toJson(App.getInstance().testPaper));
                            intent.putExtra("isAnalysisMode", analysisMode);
                            intent.putExtra("courseId", courseId);
                            intent.setClass(activityContext, QuestionAct.class);
                        }
                        startActivity(intent);
                    }
                } else if (errCode == 10004) {
                    activityContext.getResources();
                    showDialogWithOptions("升级题库", errMsg,
                            "升级题库", new ButtonDialog.ButtonClickCallback() {

                                @Override
                                public void onClick(int whichButton, View layout) {
                                    startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                                }
                            }, "放弃", new ButtonDialog.ButtonClickCallback() {

                                @Override
                                public void onClick(int whichButton, View layout) {
                                    dismissLoadingDialog();
                                }
                            }, true);
                } else if (errCode == 10003) {// 未签署协议
                    getResources();
                    showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int whichButton, View layout) {

                            // 打开签署协议页面
                            activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                        }
                    }, "返 回", new ButtonDialog.ButtonClickCallback() {

                        @Override
                        public void onClick(int whichButton, View layout) {
                            dismissLoadingDialog();
                        }
                    }, true);
                } else if (errCode == 20004) { //弹框提示用户登录
                    // Code 20004 shows the full-screen login dialog; any other nonzero code shows
                    // the server message.
                    showLoginDialog();
                } else {
                    showMessageDialog(errMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求每日一练试卷
     */
    private void loadPaper(String paperId) {
        // Sends user, session, course id, paper id and pageType as a string; the reply goes to
        // PaperResponseListener, not onJsonSuccess, and no error listener is passed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperId);
        params.put("type", pageType+"");
        paperListener = new PaperResponseListener();
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷",
                params, paperListener, null);
    }

    @Override
    protected void onJsonSuccess(JSONObject obj, int method) {
        super.onJsonSuccess(obj, method);
        // Only method code 1, the list request, is handled here.
        switch (method) {
            case 1:
                try {
                    // Both lists are cleared first, so a reply without "list" or with an empty
                    // array leaves both views empty.
                    weekList.clear();
                    preWeekList.clear();
                    if (obj.has("list")) {
                        JSONArray array = obj.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            DailyPracticeBean item;
                            Gson gson = new Gson();
                            for (int i = 0; i < array.length(); i++) {
                                item = gson.fromJson(array.get(i).toString(), DailyPracticeBean.class);
                                // Each row goes into exactly one of the two lists, keeping server
                                // order.
                                if (DateUtils.isSameDay(item.getDate())) {
                                    weekList.add(item);
                                } else {
                                    preWeekList.add(item);
                                }
                            }
                            // Each list is reversed on its own; server order A, B, C is shown as
                            // C, B, A.
                            Collections.reverse(weekList);
                            Collections.reverse(preWeekList);
                        }
                    }
                    // Adapters are notified even when nothing was added, so cleared lists redraw
                    // empty.
                    weekAdapter.notifyDataSetChanged();
                    preWeekAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
