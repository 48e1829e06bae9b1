/*
 * Shows the user's test history for one course as a pull-to-refresh list filled ten rows per page
 * from /study/getPaperList, and lets each row open its report or redo the paper. requestPaperList
 * sends the request under code 86803, onJsonSuccess parses the rows into testPapers, and a posted
 * 86803 message makes onHandlerMessage give the list to the adapter and stop the refresh
 * animations. pageIndex decides whether a response replaces or extends testPapers. For a redo, the
 * row's details are first copied into fields that loadPaper and its response then send to the
 * server and to QuestionAct.
 */
package com.prisavan.activities.module2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.TestBean;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.PaperLoader;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.xlist.XListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TestHistoryAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试历史
 */
public class CombinationTestHistory extends BaseActivity implements OnClickListener, XListView.XListViewListener {
    //历史返回键
    private TextView historyBackView;
    /**
     * 1-based page number sent to the server; onResume and onRefresh reset it to 1, onLoadMore
     * increments it, and a value of 1 makes the next non-empty response replace the rows instead
     * of appending.
     */
    private int pageIndex = 1;
    private XListView historyListView;
    private TestHistoryAdapter historyAdapter;
    /**
     * Rows gathered across pages; null until the first non-empty response, and the row callbacks
     * index into it by adapter position.
     */
    private List<TestBean> testPapers;
    private String courseId;
    private String typeTitle;
    /**
     * Parsed from the modelType extra, 0 when that is absent or empty, and passed on as a string
     * to the report and question screens.
     */
    private int learnType;
    //章节id
    private String unitId;
    //试卷名称
    private String title;
    //做题总时间
    private String times;
    //做题总数
    private String questionNum;
    //试卷类型
    private String paperType;
    //试卷类型
    private String level;
    //试卷id
    private String testId;

    /**
     * Stops both the refresh and load-more animations and stamps the header with the current time;
     * called only from the 86803 handler message.
     */
    private void refreshListComplete() {
        historyListView.stopRefresh();
        historyListView.stopLoadMore();
        historyListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onClick(View v) {

        //测试历史返回键
        if (v.getId() == R.id.test_history_tv) {
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_combinationtesthistory);
        // Extras are read before onResume makes the first request, because requestPaperList needs
        // courseId.
        readIntentExtras();
        initViews();
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so a non-empty response clears the old rows before adding the first
        // page.
        pageIndex = 1;
        requestPaperList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from page 1 each time the activity returns to the foreground,
        // including right after onCreate.
        pageIndex = 1;
        requestPaperList();
    }

    private void requestPaperList() {
        // The request is skipped when courseId is null or blank, or when no home course is loaded,
        // since categoryId comes from homeCourses.
        if (courseId != null && !"".equals(courseId.trim()) && App.getInstance().homeCourses != null) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
            paramsMap.put("uid", App.loadAccount(activityContext).getUid());
            paramsMap.put("market", App.channelName); // 渠道号
            paramsMap.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
            paramsMap.put("courseId", courseId);
            paramsMap.put("pageIndex", pageIndex + "");
            // This page size of 10 matches the check in onJsonSuccess that treats a full page of
            // 10 as a sign that more pages may follow.
            paramsMap.put("pageSize", "10");
            paramsMap.put("isPage", "1");
            // 86803 is the what value that onJsonSuccess and onHandlerMessage switch on for this
            // list.
            requestApiWithCode(App.apiHost + "/study/getPaperList", "", paramsMap, 86803);
        }
    }

    private void readIntentExtras() {
        // 课程id
        courseId = getIntent().getStringExtra("courseId");
        typeTitle = getIntent().getStringExtra("typeTitle");
        // 题库类型 ，新的题库类型
        if (getIntent().getStringExtra("modelType") != null && !getIntent().getStringExtra("modelType").isEmpty()) {
            learnType = Integer.parseInt(getIntent().getStringExtra("modelType"));
        } else {
            learnType = 0;
        }
    }

    private void initViews() {
        historyBackView = (TextView) findViewById(R.id.test_history_tv);
        historyListView = (XListView) findViewById(R.id.test_history);
        // The no_data view shows while the adapter has no rows.
        historyListView.setEmptyView(findViewById(R.id.no_data));
        historyAdapter = new TestHistoryAdapter(CombinationTestHistory.this);
        historyListView.setAdapter(historyAdapter);
        // 刷新 和加载更多
        historyListView.setPullLoadEnable(true);
        historyListView.setPullRefreshEnable(true);
        // This activity's onRefresh and onLoadMore drive the paging.
        historyListView.setXListViewListener(this);

        // Both row actions read testPapers at the adapter position, so the adapter must hold the
        // same list that onHandlerMessage gave it.
        historyAdapter.setListener(new app.adapter.TestHistoryAdapter.TestActionListener() {
            @Override
            public void onReport(int pos) {
                // Opens the report for the row's paper with isAnalysisMode 0, passing the paper,
                // unit and course ids with the row's time and question count.
                Intent intent = new Intent(CombinationTestHistory.this, ReportActNew.class);
                intent.putExtra("reportPaperId", testPapers.get(pos).getPaperid());
                intent.putExtra("learnType", String.valueOf(learnType));
                intent.putExtra("unitid", testPapers.get(pos).getUnitid());
                intent.putExtra("typetitle", typeTitle);
                intent.putExtra("courseId", courseId);
                intent.putExtra("", "");
                intent.putExtra("isAnalysisMode", "0");

                intent.putExtra("", testPapers.get(pos).getId());
                intent.putExtra("zqtimer", testPapers.get(pos).getTimes());
                intent.putExtra("", testPapers.get(pos).getLevel());
                intent.putExtra("zqquestionNum", testPapers.get(pos).getQuestionNum());
                intent.putExtra("", testPapers.get(pos).getTitle());
                intent.putExtra("", testPapers.get(pos).getType());
                startActivity(intent);
            }

            @Override
            public void onRedo(int pos) {
                // The row's state must be non-null. State "1" reloads the paper through loadPaper;
                // any other state hands the paper to PaperLoader to load the recorded attempt.
                if (testPapers.get(pos).getState().equals("1")) {
                    // These fields must be set before loadPaper, which reads them to build its
                    // request and the QuestionAct extras.
                    times = testPapers.get(pos).getTimes();
                    title = testPapers.get(pos).getTitle();
                    questionNum = testPapers.get(pos).getQuestionNum();
                    paperType = testPapers.get(pos).getType();
                    level = testPapers.get(pos).getLevel();
                    testId = testPapers.get(pos).getId();
                    unitId = testPapers.get(pos).getUnitid();
                    loadPaper(testPapers.get(pos).getPaperid());
                } else {
                    // The same row fields are copied here too and passed to PaperLoader through
                    // setZqParams before loadRecordPaper runs.
                    PaperLoader paperLoader = new PaperLoader(CombinationTestHistory.this, learnType,
                            typeTitle, courseId, "", testPapers.get(pos).getUnitid());

                    times = testPapers.get(pos).getTimes();
                    title = testPapers.get(pos).getTitle();
                    questionNum = testPapers.get(pos).getQuestionNum();
                    paperType = testPapers.get(pos).getType();
                    level = testPapers.get(pos).getLevel();
                    testId = testPapers.get(pos).getId();
                    unitId = testPapers.get(pos).getUnitid();
                    paperLoader.setZqParams(times, title, questionNum, paperType, level, testId);
                    paperLoader.loadRecordPaper(testPapers.get(pos).getPaperid());
                }
            }
        });


        historyBackView.setOnClickListener(this);
    }

    /**
     * Full-screen prompt that cannot be cancelled, shown for errcode 20004; its login button opens
     * ChooseLoginModeActivity, its close icon finishes this activity, and both dismiss the dialog.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater layInflater = LayoutInflater.from(activityContext);
        View view = layInflater.inflate(R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        //Dialog居中显示
        dialogWindow.setGravity(Gravity.CENTER);
        //去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取屏幕的宽度
        Display display = getWindowManager().getDefaultDisplay();
        // The window takes the display's full height and width, so the transparent decor covers
        // the whole screen.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        //登录注册
        view.findViewById(R.id.popw_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentLogin = new Intent(activityContext, ChooseLoginModeActivity.class);
                startActivity(intentLogin);
                dialog.dismiss();
            }
        });
        //叉叉
        view.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Requests a fresh copy of the paper from /study/loadIntelnewpaper using the row details that
     * onRedo stored just before the call, and on success starts QuestionAct with them.
     */
    private void loadPaper(String paperId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseId", courseId);
        params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("market", App.channelName);

        params.put("title", this.title);
        params.put("questionNum", this.questionNum);
        params.put("unitid", this.unitId);
        params.put("type", this.paperType);
        params.put("level", this.level);
        params.put("time", this.times);
        params.put("", this.testId);

        params.put("paperid", paperId);

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/study/loadIntelnewpaper", "", params,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            // errcode 0 opens QuestionAct, 10004 offers SelectServicesActivity,
                            // 10003 offers SignAnAgreementActivity, 20004 shows the login dialog,
                            // and any other code shows errmsg.
                            if (errcode == 0) {
                                TestPaperNew zqTestPapers = null;
                                try {
                                    // If parsing throws, zqTestPapers stays null, and QuestionAct
                                    // is still started with that null stored on App and serialized
                                    // by Gson.
                                    zqTestPapers = TestPaperNew.parse(jsonObject);
                                    //章测id
                                    if (jsonObject.has("")) {
                                        testId = jsonObject.optString("");
                                    } else {
                                        testId = "";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(CombinationTestHistory.this, QuestionAct.class);
                                // The paper is both kept on App and passed as JSON in the
                                // testpaper extra.
                                App.getInstance().testPaper = zqTestPapers;
                                intent.putExtra("isAnalysisMode", "0");
                                intent.putExtra("testpaper", new Gson().toJson(zqTestPapers));
                                intent.putExtra("learnType", String.valueOf(learnType));
                                intent.putExtra("typetitle", typeTitle);
                                intent.putExtra("unitid", unitId);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("", "");
                                intent.putExtra("zqtimer", times + "");
                                intent.putExtra("", title);
                                intent.putExtra("zqquestionNum", questionNum + "");
                                intent.putExtra("", paperType + "");
                                intent.putExtra("", level + "");
                                intent.putExtra("", testId);
                                startActivity(intent);
                            } else if (errcode == 10004) {
                                showDialogWithOptions("", errmsg, "", new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View view) {
                                        // The upgrade screen gets upcoursetag 1, fromid 2 and the
                                        // course id.
                                        startActivity(new Intent(activityContext, SelectServicesActivity.class)
                                                .putExtra("upcoursetag", 1)
                                                .putExtra("fromid", 2)
                                                .putExtra("courseId", courseId));
                                    }
                                }, "", new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View view) {
                                        dismissLoadingDialog();
                                    }
                                }, true);
                            } else if (errcode == 10003) {
                                getResources();
                                String text = "您还未签署相关协议，\n请签署后再来学习。";
                                showDialogWithOptions(null, text, "",
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View view) {
                                                // from is passed as false when the agreement screen
                                                // opens from here.
                                                activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class)
                                                        .putExtra("courseId", courseId)
                                                        .putExtra("from", false));
                                            }
                                        }, "", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View view) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);
                            } else if (errcode == 20004) {
                                showLoginDialog();
                            } else {
                                showMessageDialog(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A transport failure skips parsing, closes any loading dialog and toasts
                        // the network error string.
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }
                });
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Runs on the UI handler after onJsonSuccess posts 86803, giving the adapter the shared
        // testPapers list and ending the refresh animations.
        switch (msg.what) {
            case 86803://章节组卷
                historyAdapter.setTests(testPapers);
                refreshListComplete();
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject obj, int what) {
        switch (what) {
            case 86803://章节组卷
                //成功
                JSONArray paperList = obj.optJSONArray("list");
                // An absent or empty list leaves testPapers as it was, even on page 1, so the
                // previous rows stay in place.
                if (paperList != null && paperList.length() > 0) {
                    if (testPapers == null) {
                        testPapers = new ArrayList<TestBean>();
                    }
                    // Page 1 clears before appending; later pages append, e.g. a full page 2 after
                    // a full page 1 gives 20 rows.
                    if (pageIndex == 1) {
                        testPapers.clear();
                    }
                    for (int i = 0; i < paperList.length(); i++) {
                        // Each element is read back as a string and mapped to a TestBean by Gson.
                        TestBean testBean = new Gson().fromJson(paperList.optString(i), TestBean.class);
                        testPapers.add(testBean);
                    }
                }
                if (testPapers != null && testPapers.size() > 0) {
                    uiHandler.obtainMessage(86803).sendToTarget();
                    // Load more stays on only when this page returned exactly 10 rows, e.g. 7 rows
                    // on page 3 turn it off, and an empty later page also turns it off while
                    // keeping the earlier rows.
                    historyListView.setPullLoadEnable(paperList != null && paperList.length() == 10 ? true : false);
                } else {
                    // With no rows at all, load more is turned off and no message is posted, so
                    // the adapter and refresh state are not updated.
                    historyListView.setPullLoadEnable(false);
                }
                break;
            default:
                super.onJsonSuccess(obj, what);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The next page number is set before requesting, so onJsonSuccess appends, because
        // pageIndex is then above 1.
        pageIndex++;
        requestPaperList();
    }
}
