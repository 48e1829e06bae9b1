/*
 * Shows the graded report for a finished practice paper: a score or accuracy headline, counts of
 * right, wrong, unanswered and ungradable answers, and a grid of question numbers that opens the
 * analysis view. The paper comes either as JSON in the launching intent or, when that is absent,
 * from one of three endpoints chosen by learnType, and each successful path calls refreshScore,
 * which fills the headline and then calls showResultStats to build the grid. The retake button
 * goes through onRetake to start a fresh paper of the same practice type. Grid taps, the
 * wrong-question button and the analysis button put a paper into the app-wide testPaper field and
 * start QuestionAct with matching extras. The title bar fades in as the page scrolls, and a popup
 * shares a bundled image to WeChat chats or moments.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.CourseCodeFilter;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ExamChoiceAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectListener so that SubquestionSelectDialog, opened from the grid for
 * questions with sub-questions, can report the chosen question and sub-question back through
 * onItemSelected.
 */
public class ReportActNew extends BaseActivity
        implements View.OnClickListener, SubquestionSelectDialog.OnItemSelectListener {
    private TextView doRightText;
    private TextView doWrongText;
    private TextView notDoneText;
    private TextView notSupportText;
    private TextView tipsText;
    private TextView correctNumText;
    private ImageView backIcon;
    private TextView commitButton;
    private StatusBarHeightView statusBarView;
    private RelativeLayout titleBarLayout;
    private TextView titleText;
    /**
     * Grid of numbered cells, one per entry built in showResultStats; the click position is used
     * directly as the index into testPaper's question list.
     */
    private MyGridView chooseGrid;
    private ExamChoiceAdapter gridAdapter;
    private TextView tipText;
    private TextView tipTitleText;
    /**
     * Paper shown on this screen, set from the intent JSON in parseIntent or replaced by a parsed
     * server reply; refreshScore and showResultStats read it and may rewrite its score strings in
     * place.
     */
    private TestPaperNew testPaper;
    private ImageView shareIcon;
    /**
     * Status bar mode last requested through setStatusBarLight; the scroll listener checks it so
     * the switch to dark mode happens once per scroll away from the top, not on every scroll
     * event.
     */
    private boolean lightStatusBar = true;
    private String unitId;
    private String isAnalysisMode;
    /**
     * Paper id from the intent, used to fetch the report, to refetch a daily practice paper on
     * retake, and as the paperid when a new smart paper is created.
     */
    private String reportPaperId;
    private String learnType;
    private String courseId;
    private String typeTitle;
    private String kpId;
    /**
     * Read from the boolean "month" extra; when true, initViews hides the retake button.
     */
    private boolean isMonthPaper = false;
    /**
     * Sent to the record-paper endpoint as "from" only when it is non-null and non-empty;
     * parseIntent may overwrite the empty default with null.
     */
    private String fromClass = "";
    /**
     * Forwarded to QuestionAct as "studytype" only when learnType is "13".
     */
    private String studyType = "";
    /**
     * Smart-paper settings copied from the intent; createSmartPaper sends them to the server and
     * also forwards them to QuestionAct so the next report can build another paper with the same
     * settings.
     */
    private String zqTimer;
    private String zqLevel;
    private String zqQuestionNum;
    private String zqTitle;
    private String zqType;
    private String zqId;

    /**
     * Fetches the monthly exam report; the reply is handled in onSuccess2 under action 2, which
     * also stores the paper app-wide. Returns without a request when courseId is null, which after
     * parseIntent's fallback only happens if no first course exists.
     */
    private void loadMonthPaper(String paperId) {
        if (courseId == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseId", courseId);
        params.put("paperid", paperId);
        params.put("type", learnType);
        params.put("version", "1");
        // The loading indicator is shown before the request; the error callbacks further down
        // dismiss it.
        showLoading(true);
        // Tag 2 selects the monthly-paper branch in onSuccess2.
        requestApiWithCode(App.apiHost + "/study/GetyuePaperInfo", "【考试与课程】获取月度考试详情", params, 2);
    }

    /**
     * Fetches the daily practice paper only to display its report: on success the parsed paper
     * replaces testPaper and the screen is refreshed in place, while other error codes open a
     * dialog.
     */
    private void loadDayExamPaper(String paperId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperId);
        params.put("type", learnType);

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // optInt returns 0 when "errcode" is missing, so a reply without that
                            // key is treated as success.
                            int errCode = jsonObject.optInt("errcode");
                            String errMsg = jsonObject.optString("errmsg");
                            if (errCode == 0) {
                                TestPaperNew paperNew = TestPaperNew.parse(jsonObject);
                                testPaper = paperNew;
                                refreshScore();
                            } else if (errCode == 10004) {
                                activityContext.getResources();
                                showDialogWithOptions("升级题库",
                                        errMsg,
                                        "升级题库",
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));
                                            }
                                        }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);

                            } else if (errCode == 10003) {
                                // For this code a fixed dialog asks the user to sign the course
                                // agreement; confirming opens SignAnAgreementActivity for this
                                // course with "from" set to false.
                                getResources();
                                showDialogWithOptions(null,
                                        "您还未签署相关协议，" + "\n请签署后再来学习。",
                                        "立即签署",
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                            }
                                        }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);
                            } else if (errCode == 20004) {
                                // For this code a full-screen login dialog is shown instead of a
                                // message.
                                showLoginDialog();
                            } else {
                                // Any other non-zero code shows the server's errmsg as it is.
                                showMessageDialog(errMsg);
                            }
                        } catch (JSONException e) {
                            // An unparsable reply is only logged, so the screen stays without a
                            // score or grid.
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    /**
     * Refetches the daily practice paper for a retake: every user answer is blanked, the paper is
     * handed to QuestionAct and this report closes. Error codes are handled the same way as in
     * loadDayExamPaper.
     */
    private void loadAndStartDayExam(String paperId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperId);
        params.put("type", learnType);
        showLoading(true);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/dayExam/getDayExamPaper", "【每日一练】获取每日一练试卷", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            int errCode = jsonObject.optInt("errcode");
                            String errMsg = jsonObject.optString("errmsg");
                            if (errCode == 0) {
                                TestPaperNew paperNew = TestPaperNew.parse(jsonObject);

                                // Each answer is set to an empty string so the new attempt starts
                                // blank; showResultStats counts an empty answer as not done, so a
                                // later report reads these questions as unanswered.
                                if (paperNew != null && paperNew.getQuestionList() != null && paperNew.getQuestionList().size() > 0) {
                                    for (int i = 0; i < paperNew.getQuestionList().size(); i++) {
                                        paperNew.getQuestionList().get(i).setUseranswer("");
                                    }
                                }

                                // The paper goes both into the app-wide testPaper field and,
                                // serialised by Gson, into the "testpaper" extra.
                                Intent intent = new Intent(activityContext, QuestionAct.class);
                                App.getInstance().testPaper = paperNew;
                                intent.putExtra("testpaper", new Gson().toJson(paperNew));
                                intent.putExtra("learnType", learnType);
                                intent.putExtra("typetitle", typeTitle);
                                intent.putExtra("unitid", unitId);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("isAnalysisMode", isAnalysisMode);
                                startActivity(intent);
                                // Finishing here removes the old report from the back stack, so
                                // leaving QuestionAct does not return to stale results.
                                finish();
                            } else if (errCode == 10004) {
                                activityContext.getResources();
                                showDialogWithOptions("升级题库",
                                        errMsg,
                                        "升级题库",
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));

                                            }
                                        }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);

                            } else if (errCode == 10003) {
                                getResources();
                                showDialogWithOptions(null,
                                        "您还未签署相关协议，" + "\n请签署后再来学习。",
                                        "立即签署",
                                        new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                            }
                                        }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                            @Override
                                            public void onClick(int which, View button) {
                                                dismissLoadingDialog();
                                            }
                                        }, true);
                            } else if (errCode == 20004) {
                                showLoginDialog();
                            } else {
                                showMessageDialog(errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    /**
     * Fetches the stored report or historical paper for every learnType other than 133 and "46";
     * the reply comes back through onSuccess2 with action 1, and failures under tag 1 show a
     * report-failed message.
     */
    private void loadRecordPaper(String paperId) {
        if (courseId == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        // Sends the app's channel name as "market"; createSmartPaper sends the same value.
        params.put("market", App.channelName);
        params.put("paperid", paperId);
        params.put("type", learnType);
        if (fromClass != null && !fromClass.isEmpty()) {
            params.put("from", fromClass);
        }

        showLoading(true);
        requestApiWithCode(App.apiHost + "/study/loadrecordpaper", "【考点练习】获取答题报告或历史试卷", params, 1);
    }

    /**
     * Applies the base class status bar setup and records the requested mode. When light mode is
     * requested and LoginUtils reports no login, it also sends the user to login with the given
     * constant, and this happens on first setup and again each time the page scrolls back to the
     * top.
     */
    private void setStatusBarLight(boolean light) {
        super.setupStatusBar();
        if (light && !LoginUtils.isLoggedIn(this, true)) {
            LoginUtils.goToLogin(this, 0x55000000);
        }
        lightStatusBar = light;
    }

    /**
     * Asks the server to build a new smart paper from the stored zq settings and this report's
     * paper id. On success it blanks all answers and starts QuestionAct with the new paper, and on
     * a network error it dismisses loading and shows a toast.
     */
    private void createSmartPaper() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseId", courseId);
        // Concatenating with an empty string turns the category id into the string the parameter
        // map needs.
        params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
        params.put("market", App.channelName);
        params.put("title", zqTitle);
        params.put("questionNum", zqQuestionNum);
        params.put("paperid", reportPaperId);
        params.put("unitid", unitId);
        params.put("type", zqType);
        params.put("level", zqLevel);
        params.put("time", zqTimer);
        params.put("id", zqId);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/study/loadIntelnewpaper", "【考点练习】创建智能组卷", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Gson gson = new Gson();
                    int errCode = jsonObject.optInt("errcode");
                    String errMsg = jsonObject.optString("errmsg");
                    if (errCode == 0) {
                        TestPaperNew paperNew = TestPaperNew.parse(jsonObject);
                        // As in loadAndStartDayExam, answers are cleared so the fresh paper opens
                        // unanswered, and the null and size checks skip papers without questions.
                        if (paperNew != null && paperNew.getQuestionList() != null && paperNew.getQuestionList().size() > 0) {
                            for (int i = 0; i < paperNew.getQuestionList().size(); i++) {
                                paperNew.getQuestionList().get(i).setUseranswer("");
                            }
                        }
                        Intent intent = new Intent(activityContext, QuestionAct.class);
                        App.getInstance().testPaper = paperNew;
                        intent.putExtra("testpaper", gson.toJson(paperNew));
                        intent.putExtra("learnType", learnType);
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("unitid", unitId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("isAnalysisMode", isAnalysisMode);
                        //针对智能组卷
                        intent.putExtra("zqId", zqId);
                        intent.putExtra("zqtimer", zqTimer);
                        intent.putExtra("zqlevel", zqLevel);
                        intent.putExtra("zqquestionNum", zqQuestionNum);
                        intent.putExtra("zqtitle", zqTitle);
                        intent.putExtra("zqtype", zqType);
                        startActivity(intent);
                        finish();
                    } else if (errCode == 10004) {
                        activityContext.getResources();
                        showDialogWithOptions("升级题库",
                                errMsg,
                                "升级题库",
                                new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View button) {
                                        startActivity(new Intent(activityContext, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", courseId));

                                    }
                                }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View button) {
                                        dismissLoadingDialog();
                                    }
                                }, true);

                    } else if (errCode == 10003) {
                        getResources();
                        showDialogWithOptions(null,
                                "您还未签署相关协议，" + "\n请签署后再来学习。",
                                "立即签署",
                                new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View button) {
                                        activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                                    }
                                }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                    @Override
                                    public void onClick(int which, View button) {
                                        dismissLoadingDialog();
                                    }
                                }, true);
                    } else if (errCode == 20004) {
                        showLoginDialog();
                    } else {
                        showMessageDialog(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                toastResource(R.string.network_error);
            }
        });
    }

    /**
     * Counts answers and builds one grid cell per question. A top-level isright of 0 means not
     * graded: a plain question counts as one not-done answer, while a compound question counts
     * each of its sub-questions as right, wrong, ungradable or not done. For example, with Q1 at
     * isright 1, Q2 at 0 with one sub-answer graded 2 and one blank, and Q3 at 0 with no
     * sub-questions, the totals are right 1, wrong 1, not done 2, and the cell statuses are "3",
     * "1", "2".
     */
    private void showResultStats() {
        List<SelectCourseGridData> list = new ArrayList<>();

        int doRightNum = 0;
        int doWrongNum = 0;
        int notDoneNum = 0;
        int notSupportNum = 0;

        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            if (testPaper.getQuestionList().get(i).getIsright() == 0) { // 未作答
                if (testPaper.getQuestionList().get(i).getSubquestionList() == null
                        || testPaper.getQuestionList().get(i).getSubquestionList().size() == 0) { // 非复合题
                    // Cell labels are 1-based question numbers, so position 0 shows "1".
                    list.add(new SelectCourseGridData(i + 1 + "", "2"));
                    notDoneNum++;
                } else { // 复合题
                    boolean hasDrawQuestion = false;
                    for (int j = 0; j < testPaper.getQuestionList().get(i).getSubquestionList().size(); j++) {
                        // A sub-question counts as answered when its answer is not the empty
                        // string, which is the value the retake paths write.
                        if (!"".equals(testPaper.getQuestionList().get(i).getSubquestionList().get(j).getUseranswer())) {
                            hasDrawQuestion = true; // 该小题已作答
                            if (testPaper.getQuestionList().get(i).getSubquestionList().get(j).getIsright() == 1) {
                                doRightNum++;
                            } else if (testPaper.getQuestionList().get(i).getSubquestionList().get(j).getIsright() == 2) {
                                doWrongNum++;
                            } else {
                                notSupportNum++;
                            }
                        } else {
                            notDoneNum++;
                        }
                    }
                    // A compound question shows status "1" when at least one sub-question was
                    // answered and "2" when none were, whatever the grades of those answers.
                    if (hasDrawQuestion) { // 有小题已作答
                        list.add(new SelectCourseGridData(i + 1 + "", "1"));
                    } else { // 小题均未作答
                        list.add(new SelectCourseGridData(i + 1 + "", "2"));
                    }
                }
            } else { // 已判分
                // For graded questions, isright 1 adds to right with status "3", 2 adds to wrong
                // with status "4", and 3 adds to ungradable with status "1".
                if (testPaper.getQuestionList().get(i).getIsright() == 1) {
                    doRightNum++;
                    list.add(new SelectCourseGridData(i + 1 + "", "3"));
                } else if (testPaper.getQuestionList().get(i).getIsright() == 2) {
                    doWrongNum++;
                    list.add(new SelectCourseGridData(i + 1 + "", "4"));
                } else if (testPaper.getQuestionList().get(i).getIsright() == 3) {
                    notSupportNum++;
                    list.add(new SelectCourseGridData(i + 1 + "", "1"));
                }
            }
        }

        // Labels read, for example, "做对(1)" for one correct answer, using the totals above.
        String doRightNumStr = "做对" + "(" + doRightNum + ")";
        String doWrongNumStr = "做错" + "(" + doWrongNum + ")";
        String NotDoneNumStr = "未做" + "(" + notDoneNum + ")";
        String notSupportDoneNumStr = "不支持判分" + "(" + notSupportNum + ")";

        doRightText.setText(doRightNumStr);
        doWrongText.setText(doWrongNumStr);
        notDoneText.setText(NotDoneNumStr);
        notSupportText.setText(notSupportDoneNumStr);

        // The grid and adapter are rebuilt on each call, so a later refreshScore replaces the
        // previous cells instead of adding to them.
        chooseGrid = (MyGridView) findViewById(R.id.id_grid_choose);
        gridAdapter = new ExamChoiceAdapter(3, this, list);
        chooseGrid.setAdapter(gridAdapter);
        chooseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell's position is used directly as the question index.
                QuestionNew questionNew = testPaper.getQuestionList().get(position);

                // Questions whose struct is 2 open a sub-question picker; this activity is its
                // listener, so the choice comes back through onItemSelected into openQuestion.
                if (questionNew.getStruct() == 2) {
                    SubquestionSelectDialog dialog = new SubquestionSelectDialog(ReportActNew.this, questionNew, false, true);
                    dialog.position = position;
                    dialog.setListener(ReportActNew.this);
                    dialog.show();
                } else {
                    // Other questions open QuestionAct in analysis mode at the tapped question,
                    // starting at sub-question 0, with the full paper stored app-wide.
                    App.getInstance().testPaper = testPaper;
                    Intent intent = new Intent(ReportActNew.this, QuestionAct.class);
                    intent.putExtra("isAnalysisMode", "1");
                    intent.putExtra("learnType", learnType);
                    intent.putExtra("question_index", position);
                    intent.putExtra("subquestion_index", 0);

                    intent.putExtra("unitid", unitId);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("typetitle", "答题解析");
                    if ("13".equals(learnType)) {
                        intent.putExtra("studytype", studyType);
                    }
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Back closes the report, share shows the WeChat popup under the title bar, the answer-card
     * button opens only the wrong questions, and the analysis button opens the whole paper; both
     * paper views pass -1 as the question and sub-question index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak_iv:
                finish();
                break;
            case R.id.share_iv:
                SharePopupWindow popupWindow = new SharePopupWindow(activityContext);
                popupWindow.showAsDropDown(titleBarLayout);
                break;
            case R.id.id_answer_card:
                openQuestion(true, -1, -1);
                break;
            case R.id.id_error_correction:
                openQuestion(false, -1, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen, focusable share popup with a transparent background; tapping anywhere outside
     * the buttons dismisses it through the listener on the root view.
     */
    private class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        public SharePopupWindow(Context context) {
            super(context);
            View v = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
            v.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener
                    (this);
            v.findViewById(R.id
                    .vitamio_media_controller_share_wxfriend_circle).setOnClickListener
                    (this);
            v.findViewById(R.id.diss_tv).setOnClickListener(this);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
            setContentView(v);
        }

        /**
         * Both share targets decode the bundled share_wx image, save it as SignShare.png through
         * ShareHelper, and pass the saved path with an empty title and content, so shareToWeixin
         * sends an image message. Scene 0 targets a chat and 1 targets moments.
         */
        @Override
        public void onClick(View v) {
            try {
                Bitmap scanBitmap;

                switch (v.getId()) {
                    case R.id.vitamio_media_controller_share_wx:
                        scanBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.share_wx, null);
                        String url = ShareHelper.saveBitmapToShareDir(scanBitmap, "/SignShare.png");
                        shareToWeixin(0, url, "", "", 0);
                        dismiss();
                        break;
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        scanBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.share_wx, null);
                        String url1 = ShareHelper.saveBitmapToShareDir(scanBitmap, "/SignShare.png");
                        shareToWeixin(1, url1, "", "", 0);
                        dismiss();
                        break;
                    case R.id.diss_tv:
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                showProgress("分享失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * parseIntent runs before initViews, which only works because it never calls refreshScore
     * synchronously: the intent paper path posts it with a delay and the network paths call it
     * from their replies, both after the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_test_result_layout);
        Intent intent = getIntent();
        parseIntent(intent);
        initViews();
    }

    /**
     * Makes the title bar and status bar background start fully transparent, then fades them with
     * the scroll offset. It reads backIcon, so it must run after initViews has looked that view
     * up.
     */
    private void setupScrollListener() {
        statusBarView = findViewById(R.id.main_view_background);
        titleText = findViewById(R.id.tetle_tv);
        titleBarLayout = (RelativeLayout) findViewById(R.id.id_rl);
        MyScrollView scrollView = (MyScrollView) findViewById(R.id.my_sv);

        //初始状态
        setStatusBarLight(lightStatusBar);
        // mutate gives each view its own drawable state, so changing alpha here does not affect
        // other views that share the same background resource.
        titleBarLayout.getBackground().mutate().setAlpha(0);
        statusBarView.getBackground().mutate().setAlpha(0);
        // The title colour is split into red, green and blue so the text can be drawn with the
        // same colour at any alpha; for example 0xFF336699 gives red 51, green 102, blue 153.
        int color = getResources().getColor(R.color.theme_bar_other_title_text);
        int red = (0xff0000 & color) >> 16;
        int green = (0x00ff00 & color) >> 8;
        int blue = (0x0000ff & color);
        titleText.setTextColor(Color.argb(0, red, green, blue));


        //滚动监听
        scrollView.setScrollViewListener((innerScrollView, x, y, oldx, oldy) -> {
            if (y == 0) {
                titleBarLayout.getBackground().mutate().setAlpha(0);
                statusBarView.getBackground().mutate().setAlpha(0);
                titleText.setTextColor(Color.argb(0, red, green, blue));
                setStatusBarLight(true);
                backIcon.setImageResource(R.mipmap.toback_black);
                return;
            } else if (y >= 0 && y < 160) {
                Drawable background = titleBarLayout.getBackground();
                background.mutate().setAlpha(y * 2 >= 255 ? 255 : y * 2);
                statusBarView.getBackground().mutate().setAlpha(y * 2 >= 255 ? 255 : y * 2);
                titleText.setTextColor(Color.argb(y * 2 >= 255 ? 255 : y * 2, red, green, blue));
                backIcon.setImageResource(R.mipmap.toback);
            } else if (y >= 160) {
                titleBarLayout.getBackground().mutate().setAlpha(255);
                statusBarView.getBackground().mutate().setAlpha(255);
                titleText.setTextColor(color);
                backIcon.setImageResource(R.mipmap.toback);
            }
            // Switches to a dark status bar once after leaving the top; the y 0 branch returns
            // early after resetting it to light, so the switch can happen again on the next
            // scroll.
            if (lightStatusBar) {
                setStatusBarLight(false);
            }

        });
    }

    /**
     * Creates a WeChat API instance, registers it with the base activity's app key and returns
     * whether the app is installed; sending uses the base class wxApi, not this local instance.
     */
    private boolean isWeixinInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(activityContext, null);
        //注册到微信
        api.registerApp(BaseActivity.appKey);
        return api.isWXAppInstalled();
    }

    /**
     * Fills the headline in one of two modes chosen by CourseCodeFilter for learnType. Accuracy
     * mode adds a missing "%" and strips ".0", so "85.0" becomes "85.0%" on the paper, shows "85%"
     * and rates 85. Score mode trims the total and the user's score, falls back to accuracy when
     * the score is empty, and both modes end by rebuilding the stats grid.
     */
    private void refreshScore() {
        if (CourseCodeFilter.isAllowedCode(learnType)) {
            tipTitleText.setText("正确率");
            tipsText.setText("正确率=做对试题量/总试题量");
            // The "%" is written back into the paper, so a second refresh does not append it
            // again.
            if (!testPaper.getCurrentaccuracy().isEmpty() && !testPaper.getCurrentaccuracy().contains("%")) {
                testPaper.setCurrentaccuracy(testPaper.getCurrentaccuracy() + "%");
            }
            correctNumText.setText("".equals(testPaper.getCurrentaccuracy()) ? "" : testPaper.getCurrentaccuracy().replace(".0", ""));
            if (!testPaper.getCurrentaccuracy().isEmpty()) {
                showEncouragement(Double.valueOf(testPaper.getCurrentaccuracy().replace(".0", "").replace("%", "")));
            }
        } else {
            tipTitleText.setText("得分");
            if (testPaper.getTotalscoreofpaper() != null && !testPaper.getTotalscoreofpaper().isEmpty()) {
                // A score is cut at the decimal point when nothing follows it or the first decimal
                // digit is 0: "100.0" becomes "100", "95." becomes "95", and "92.5" stays as it
                // is.
                if (testPaper.getTotalscoreofpaper().contains(".")
                        && ((testPaper.getTotalscoreofpaper().length() == testPaper.getTotalscoreofpaper().indexOf(".") + 1)
                        || testPaper.getTotalscoreofpaper().substring(testPaper.getTotalscoreofpaper().indexOf(".") + 1, testPaper.getTotalscoreofpaper().indexOf(".") + 2).equals("0"))) {
                    testPaper.setTotalscoreofpaper(testPaper.getTotalscoreofpaper().substring(0, testPaper.getTotalscoreofpaper().indexOf(".")));
                }

                tipsText.setText("试卷总分：" + testPaper.getTotalscoreofpaper() + "分");
            } else {
                // When the paper has no total score, 100 is shown as the total.
                tipsText.setText("试卷总分：100分");
            }
            if (testPaper.getMyScore() != null && !testPaper.getMyScore().isEmpty()) {
                if (testPaper.getMyScore().contains(".")
                        && ((testPaper.getMyScore().length() == testPaper.getMyScore().indexOf(".") + 1)
                        || testPaper.getMyScore().substring(testPaper.getMyScore().indexOf(".") + 1, testPaper.getMyScore().indexOf(".") + 2).equals("0"))) {
                    testPaper.setMyScore(testPaper.getMyScore().substring(0, testPaper.getMyScore().indexOf(".")));
                }
                correctNumText.setText(testPaper.getMyScore() + "分");
                showEncouragement(Double.valueOf(testPaper.getMyScore()));
            } else {
                // With no personal score, the accuracy string without "%" and ".0" is shown and
                // rated as the score, so "76.0%" displays "76分".
                String currentaccuracy = testPaper.getCurrentaccuracy().replace("%", "").replace(".0", "");
                correctNumText.setText(currentaccuracy + "分");
                showEncouragement(Double.valueOf(currentaccuracy));
            }
        }
        showResultStats();
    }

    /**
     * Chooses how to start a new attempt from typeTitle: daily practice refetches and launches
     * directly, point and targeted practice use PaperLoader, smart papers are recreated on the
     * server, and every other title first asks for confirmation because starting over clears the
     * answer record.
     */
    private void onRetake() {
        if ("每日一练".equals(typeTitle)) { // 每日一练至重新练习
            loadAndStartDayExam(reportPaperId);
        } else if ("考点练习".equals(typeTitle)) {
            // An empty learnType is passed to PaperLoader as 30; any other value is parsed as an
            // integer, so learnType must be numeric here.
            PaperLoader paperLoader = new PaperLoader(this, "".equals(learnType) ? 30 : Integer.parseInt(learnType), typeTitle, courseId, kpId, unitId);
            paperLoader.setAnalysisMode(isAnalysisMode);
            paperLoader.loadNewPaper(true);
            dismissLoadingDialog();
        } else if ("针对性练习".equals(typeTitle)) {
            // 针对性练习 kpId传空
            PaperLoader paperLoader = new PaperLoader(this, "".equals(learnType) ? 30 : Integer.parseInt(learnType), typeTitle, courseId, "", unitId);
            paperLoader.setAnalysisMode(isAnalysisMode);
            paperLoader.loadNewPaper(true);
            dismissLoadingDialog();
        } else if ("智能组卷".equals(typeTitle)) { // 智能组卷需要创建 至重新练习
            createSmartPaper();
        } else { // 其它类型先弹框确认，再重新拉取试卷
            // Only the confirm button starts the new paper; cancel just dismisses the loading
            // dialog and stays on the report.
            showDialogWithOptions("确认重新练习？",
                    "重新练习将会清空答题记录,确认重新练习？",
                    "确认", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View button) {
                            PaperLoader paperLoader;
                            paperLoader = new PaperLoader(ReportActNew.this, "".equals(learnType) ? 30 : Integer.parseInt(learnType),
                                    typeTitle, courseId, "", unitId);
                            paperLoader.setAnalysisMode(isAnalysisMode);
                            paperLoader.loadNewPaper(true);
                            dismissLoadingDialog();
                        }
                    }, "取消",
                    new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int which, View button) {
                            dismissLoadingDialog();
                        }
                    }, true);
        }
    }

    /**
     * Retake button listener; taps are handed to onRetake through ThrottledClickListener's
     * onThrottledClick.
     */
    ThrottledClickListener commitClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            onRetake();
        }
    };

    /**
     * Looks up views and wires their listeners. The retake button is hidden for monthly papers and
     * learnType "46", and its label is "重新练习" when typeTitle contains one of the listed keywords,
     * or, with no title, when learnType is one of the listed codes; otherwise it reads "继续练习".
     * With neither title nor type the layout's own label is kept.
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.gobcak_iv);
        backIcon.setOnClickListener(this);
        backIcon.setImageResource(R.mipmap.toback_black);
        ((TextView) findViewById(R.id.id_error_correction)).setOnClickListener(this);
        ((TextView) findViewById(R.id.id_answer_card)).setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.id_commit_answer);
        if (isMonthPaper || TextUtils.equals(learnType,"46")) {
            commitButton.setVisibility(View.GONE);
        }
        commitButton.setOnClickListener(commitClickListener);
        if (typeTitle != null && !typeTitle.isEmpty()) {
            if (typeTitle.contains("模拟测试") || typeTitle.contains("考前押题")
                    || typeTitle.contains("月") || typeTitle.contains("热门试卷")
                    || typeTitle.contains("智能组卷") || typeTitle.contains("历年真题")) {
                commitButton.setText("重新练习");
            } else {
                commitButton.setText("继续练习");
            }
        } else if (learnType != null && !learnType.isEmpty()) {
            if (TextUtils.equals(learnType, "46")
                    || TextUtils.equals(learnType, "293")
                    || TextUtils.equals(learnType, "6")
                    || TextUtils.equals(learnType, "5")
                    || TextUtils.equals(learnType, "11")
                    || TextUtils.equals(learnType, "333")
                    || TextUtils.equals(learnType, "294")) {
                commitButton.setText("重新练习");
            } else {
                commitButton.setText("继续练习");
            }
        }
        tipText = (TextView) findViewById(R.id.id_tv_tip);
        tipTitleText = (TextView) findViewById(R.id.id_tip_text);
        correctNumText = (TextView) findViewById(R.id.correct_num_tv);
        shareIcon = (ImageView) findViewById(R.id.share_iv);
        // The share icon is hidden when WxFunctionUtil reports function 0 as enabled, but its
        // click listener is still attached.
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            //屏蔽分享入口
            shareIcon.setVisibility(View.GONE);
        }
        shareIcon.setOnClickListener(this);
        correctNumText.setText("");
        // Called here so backIcon and the title views are ready before the scroll lambda can use
        // them; the stat text views below are first used in refreshScore, which runs later.
        setupScrollListener();
        doRightText = (TextView) findViewById(R.id.do_right_tv);
        doWrongText = (TextView) findViewById(R.id.do_wrong_tv);
        notDoneText = (TextView) findViewById(R.id.not_done_tv);
        notSupportText = (TextView) findViewById(R.id.not_support_tv);
        tipsText = (TextView) findViewById(R.id.tips_text);
    }

    /**
     * Action 1 is the record paper and action 2 the monthly paper, matching the tags passed to
     * requestApiWithCode. Only the monthly paper is also stored app-wide, and its JSON errors
     * propagate to the caller while record-paper JSON errors are only logged.
     */
    @Override
    protected void onSuccess2(String result, int action) throws Exception {
        if (action == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                testPaper = TestPaperNew.parse(jsonObject);
                refreshScore();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (2 == action) {
            JSONObject jsonObject = new JSONObject(result);
            testPaper = TestPaperNew.parse(jsonObject);
            App.getInstance().testPaper = testPaper;
            refreshScore();
        }

        super.onSuccess2(result, action);
    }

    /**
     * Lets the base class handle the error first, then hides the loading dialog.
     */
    @Override
    protected void onRequestError(int errorNo, int requestTag) {
        super.onRequestError(errorNo, requestTag);
        dismissLoadingDialog();
    }

    /**
     * Shows a non-cancelable, title-less dialog sized to the full display. The login button opens
     * ChooseLoginModeActivity and leaves the report open, while the close icon finishes the report
     * as well as the dialog.
     */
    public void showLoginDialog() {
        final Dialog roundedDialog = new Dialog(activityContext, R.style.dialog_style);
        roundedDialog.setCanceledOnTouchOutside(false);
        roundedDialog.setCancelable(false);
        View dialog_view = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window w = roundedDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        // Window features must be requested before content is set, so this comes before
        // setContentView further down.
        roundedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        w.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        lp = w.getAttributes();
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        w.setAttributes(lp);
        dialog_view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activityContext, ChooseLoginModeActivity.class);
                startActivity(i);
                roundedDialog.dismiss();
            }
        });
        dialog_view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActNew.this.finish();
                roundedDialog.dismiss();
            }
        });
        roundedDialog.setContentView(dialog_view);
        roundedDialog.show();
    }

    /**
     * Copies every extra into fields, decodes the "testPaper" JSON, and either schedules a refresh
     * or starts a fetch. When courseId is missing it falls back to the app's first course; if
     * there is none, a dialog is shown whose button closes the screen.
     */
    private void parseIntent(Intent intent) {
        fromClass = intent.getStringExtra("fromClass");
        learnType = intent.getStringExtra("learnType");
        reportPaperId = intent.getStringExtra("reportPaperId");
        unitId = intent.getStringExtra("unitid");
        isAnalysisMode = intent.getStringExtra("isAnalysisMode");
        courseId = intent.getStringExtra("courseId");
        typeTitle = intent.getStringExtra("typetitle");
        kpId = intent.getStringExtra("kpId");
        isMonthPaper = intent.getBooleanExtra("month", false);
        String testPaperStr = intent.getStringExtra("testPaper");
        Gson gson = new Gson();
        // Gson returns null for a null JSON string, so a missing "testPaper" extra leaves
        // testPaper null and leads to the network fetch below.
        testPaper = gson.fromJson(testPaperStr, TestPaperNew.class);
        studyType = intent.getStringExtra("studytype");
        //针对智能组卷
        zqTimer = intent.getStringExtra("zqtimer");
        zqTitle = intent.getStringExtra("zqtitle");
        zqQuestionNum = intent.getStringExtra("zqquestionNum");
        zqType = intent.getStringExtra("zqtype");
        zqLevel = intent.getStringExtra("zqlevel");
        zqId = intent.getStringExtra("zqId");
        //最后保障机制，如果courseId为空，取首位课程作为courseId
        if (courseId == null || TextUtils.isEmpty(courseId)) {
            if (App.getInstance().firstCourse != null) {
                courseId = App.getInstance().firstCourse.getId();
            } else {
                showConfirmDialog("暂时与母星失去联络了，\n请稍候尝试",
                        (which, view) -> finish());
            }
        }
        // Without a paper, learnType 133 fetches the daily practice report, "46" the monthly
        // report and anything else the record paper. parseInt runs first, so learnType must be
        // numeric on this path.
        if (testPaper == null) {
            if (Integer.parseInt(learnType) == 133) {
                loadDayExamPaper(reportPaperId);
            } else {
                if (learnType.equals("46")) { // 月考
                    loadMonthPaper(reportPaperId);
                } else {
                    loadRecordPaper(reportPaperId);
                }
            }
        } else {
            // The refresh is posted instead of called directly because onCreate has not yet run
            // initViews, and refreshScore writes to those views.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshScore();
                }
            }, 500);
        }
    }

    /**
     * Always hides the loading dialog, but shows the failure message only for the record-paper
     * request, tag 1.
     */
    @Override
    protected void onRequestFailed(int requestTag) {
        dismissLoadingDialog();
        if (requestTag == 1) {
            showMessageDialog("答题报告获取失败");
        }
    }

    /**
     * Called by SubquestionSelectDialog; opens the full paper in analysis mode at the chosen
     * question and sub-question.
     */
    @Override
    public void onItemSelected(int index, int subIndex) {
        openQuestion(false, index, subIndex);
    }

    /**
     * The failure dialog is posted to the UI handler so it is shown on the main thread; only
     * action 1, the record paper, shows it.
     */
    @Override
    protected void onError2(int action) {
        dismissLoadingDialog();
        if (action == 1) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog("答题报告获取失败");
                }
            });
        }
    }

    /**
     * Picks the encouragement line from the score or accuracy: below 50, below 80, or 80 and
     * above, so 65 gets the middle message. A NaN value matches no branch and leaves the previous
     * text.
     */
    private void showEncouragement(Double dou) {
        if (dou < 50) {
            tipText.setText("再接再励，继续努力刷题吧~");
        } else if (dou < 80) {
            tipText.setText("继续努力，天才出于勤奋哦~");
        } else if (dou >= 80) {
            tipText.setText("继续努力，越努力越幸运哦~");
        }
    }

    /**
     * Opens QuestionAct in analysis mode. With showWrongQuestion set, it uses the paper from
     * getWrongQuestionPaper and stops with a message when that paper is null or empty; otherwise
     * it uses the full paper. An index of -1 is passed on as it is.
     */
    private void openQuestion(boolean showWrongQuestion, int index, int subIndex) {
        if (showWrongQuestion) {
            TestPaperNew wrongPaper = null;
            if (this.testPaper != null) {
                wrongPaper = this.testPaper.getWrongQuestionPaper();
            }
            if (wrongPaper == null || wrongPaper.getQuestionList().size()
                    <= 0) {
                showMessageDialog("该试卷没有错题");
                return;
            }
            // Only the app-wide field carries the paper here; no paper JSON is added to the
            // intent.
            App.getInstance().testPaper = wrongPaper;
        } else {
            App.getInstance().testPaper = testPaper;
        }
        Intent questionIntent = new Intent(this, QuestionAct.class);
        questionIntent.putExtra("isAnalysisMode", "1");
        questionIntent.putExtra("learnType", learnType);
        questionIntent.putExtra("question_index", index);
        questionIntent.putExtra("subquestion_index", subIndex);
        questionIntent.putExtra("typetitle", "答题解析");

        questionIntent.putExtra("unitid", unitId);
        questionIntent.putExtra("courseId", courseId);
        startActivity(questionIntent);
    }

    /**
     * Sends to WeChat through the base class wxApi after checking that the app is installed. When
     * both title and content are empty, the file at url is attached as an image; otherwise url
     * becomes a web page link with the app logo, or the resource picId, as its thumbnail.
     */
    public void shareToWeixin(int isFriend, String url, String ShareTitle, String
            ShareContent, int picId) {
        if (!isWeixinInstalled()) {
            Toast.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        if (TextUtils.isEmpty(ShareTitle) && TextUtils.isEmpty(ShareContent)) {
            msg = new WXMediaMessage();
            attachThumbnail(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            if (picId == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(activityContext
                        .getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(activityContext
                        .getResources(), picId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }

        }
        msg.title = ShareTitle;
        msg.description = ShareContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // isFriend 0 sends to a chat session; any other value posts to the timeline.
        req.scene = isFriend == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req
                .WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Loads the image file at the given path into an image object and a 150 by 150 thumbnail. If
     * the file is missing or cannot be decoded, the message is left without media.
     */
    private void attachThumbnail(WXMediaMessage msg, String pannelUrl) {
        WXImageObject imgObj = null;
        Bitmap b1 = null;
        try {
            b1 = BitmapFactory.decodeStream(new FileInputStream(pannelUrl));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (b1 == null) {
            return;
        }
        imgObj = new WXImageObject(b1);
        msg.mediaObject = imgObj;
        // The thumbnail is scaled from the full bitmap with filtering, before the full bitmap is
        // recycled on the next step.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(b1, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        b1.recycle();
    }
}
