/*
 * Fetches practice test papers from the study API through Volley and opens the matching screen on
 * the hosting BaseActivity. A caller constructs it with course, unit and knowledge-point context,
 * may chain setFrom, setAnalysisMode or setUnitId or call setZqParams, then calls loadLastPaper or
 * loadNewPaper. loadLastPaper asks the server for the previous paper, and its listener either
 * opens the report screen, offers to resume through loadRecordPaper, or falls through to
 * loadNewPaper. Both loadNewPaper and loadRecordPaper end in NewPaperListener, which stores the
 * parsed paper on the App singleton and starts QuestionAct with the context fields as extras.
 * Every request shows the activity's loading dialog, and each listener dismisses it first.
 */
package com.prisavan.utils;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 考点练习
 */
public class PaperLoader {
    /**
     * Extra paper settings, filled only by setZqParams. NewPaperListener forwards all six to
     * QuestionAct only when zqId is non-null and non-empty.
     */
    private String zqType;
    private String zqTitle;
    private String zqLevel;
    private String zqQuestionNum;
    private String zqTimer;
    private String zqId;
    /**
     * Optional source tag. Every request adds it as "from" only when it is non-null and non-empty,
     * and the constructors start it empty, so by default it is omitted.
     */
    private String from;
    /**
     * Sent to QuestionAct only when learnType is 13. Nothing shown here assigns it beyond the
     * constructors' empty string.
     */
    private String studyType;
    /**
     * Knowledge-point id. loadNewPaper and loadLastPaper send it as "kpid" only when it is
     * non-empty, and both listeners always pass it on as an extra.
     */
    private String kpId;
    private String unitId;
    private String courseId;
    /**
     * A string flag that every constructor sets to "0" unless setAnalysisMode changes it. It is
     * forwarded unchanged to both ReportActNew and QuestionAct.
     */
    private String isAnalysisMode;

    /**
     * Sent to the server as its decimal string in "type" and to the next screen as a string extra.
     * For example, 17 also makes loadNewPaper send isorder "1", while any other value sends "0".
     */
    private int learnType;
    private String typeTitle;
    private BaseActivity activity;
    /**
     * These are recreated before every request, so each field references only the listener of the
     * most recent call of its kind.
     */
    private LastPaperListener lastPaperListener;
    private PaperErrorListener errorListener;
    private NewPaperListener newPaperListener;

    /**
     * Set by loadNewPaper(boolean) and read by NewPaperListener after it starts QuestionAct.
     * loadRecordPaper does not touch it, so a resumed paper uses whatever value the last
     * loadNewPaper call left.
     */
    private boolean finishOnOpen = false;

    /**
     * unitId is left null here. It can be supplied later through setUnitId or loadLastPaper;
     * otherwise requests are built with a null unitid value.
     */
    public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId) {
        this.kpId = "";
        this.finishOnOpen = false;
        this.isAnalysisMode = "0";
        this.from = "";
        this.studyType = "";
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
    }

    /**
     * Same defaults as the four-argument form, except that kpId is then taken from the caller.
     */
    public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId, String kpId) {
        this.kpId = "";
        this.finishOnOpen = false;
        this.isAnalysisMode = "0";
        this.from = "";
        this.studyType = "";
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpId;
    }

    /**
     * kpId and unitId both come from the caller, so no later setter is needed for them.
     */
    public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId, String kpId, String unitId) {
        this.kpId = "";
        this.finishOnOpen = false;
        this.isAnalysisMode = "0";
        this.from = "";
        this.studyType = "";
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpId;
        this.unitId = unitId;
    }

    /**
     * Handles the getLastPaper reply. With errcode 0, a paperid of "0" means there is no previous
     * paper, so a new one is requested. Otherwise CurState decides the path: "1" opens
     * ReportActNew for that paper, "2" asks whether to import the latest record, and any other
     * value does nothing further. Parse failures are only printed.
     */
    class LastPaperListener implements Response.Listener{
        @Override
        public void onResponse(Object response) {
            // Dismissed before parsing, so the dialog closes whatever branch follows, including a
            // JSON exception.
            activity.dismissLoadingDialog();
            try {
                JSONObject json = new JSONObject(response.toString());
                // optInt returns 0 when errcode is missing, so a reply without that key is handled
                // as success.
                int errcode  = json.optInt("errcode");
                String errmsg = json.optString("errmsg");
                if(errcode == 0){
                    final String paperId = json.optString("paperid");
                    if(TextUtils.equals("0",paperId)){
                        loadNewPaper();
                    }else{
                        String curState = json.optString("CurState");
                        if(TextUtils.equals(curState,"1")){
                            // courseId is a field, so this fallback to the App's first course also
                            // changes what later requests from this loader send.
                            if(courseId == null)courseId = App.getInstance().firstCourse.getId();
                            Intent intent = new Intent();
                            intent.putExtra("learnType", String.valueOf(learnType));
                            intent.putExtra("typetitle", typeTitle);
                            intent.putExtra("unitid", unitId);
                            intent.putExtra("reportPaperId", paperId);
                            intent.putExtra("isAnalysisMode",isAnalysisMode);
                            intent.putExtra("kpId", kpId);
                            intent.putExtra("courseId", courseId);
                            intent.setClass(activity, ReportActNew.class);
                            activity.startActivity(intent);
                        }else if(TextUtils.equals(curState,"2")){
                            Resources resources = activity.getResources();
                            // Confirm reloads the saved paper by id through loadRecordPaper, while
                            // cancel requests a fresh paper instead. Both replies end in
                            // NewPaperListener.
                            activity.showDialogWithOptions(null, "是否导入最近一次的学习记录？", resources.getString(R.string.app_confirm), new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    loadRecordPaper(paperId);
                                }
                            }, resources.getString(R.string.app_cancel), new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    loadNewPaper();
                                }
                            }, true);
                        }
                    }
                }else if (errcode == 10004) {//需要升级题库
                    Resources resources = activity.getResources();
                    // The upgrade button opens SelectServicesActivity with upcoursetag 1, fromid 2
                    // and the current course.
                    activity.showDialogWithOptions("升级题库", errmsg, "升级题库",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.startActivity(new Intent(activity, SelectServicesActivity.class)
                                            .putExtra("upcoursetag", 1)
                                            .putExtra("fromid", 2)
                                            .putExtra("courseId", courseId));
                                }
                            }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.dismissLoadingDialog();
                                }

                            }, true);

                }else if(errcode==10003){//签署协议
                    Resources resources = activity.getResources();
                    // The agreement screen receives the course and a boolean "from" extra set to
                    // false, which is distinct from the string field of the same name.
                    activity.showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.startActivity(new Intent(activity, SignAnAgreementActivity.class)
                                            .putExtra("courseId", courseId).putExtra("from", false));
                                }
                            }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.dismissLoadingDialog();
                                }
                            }, true);
                } else {
                    // Any other error code shows the server's errmsg as it was received.
                    activity.showMessageDialog(errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Handles replies from both loadnewpaper and loadrecordpaper, so both endpoints are parsed as
     * the same paper JSON. On success, the parsed TestPaperNew is handed over through
     * App.getInstance().testPaper rather than through the Intent, and it is assigned before
     * QuestionAct is started.
     */
    class NewPaperListener implements Response.Listener{

        @Override
        public void onResponse(Object response) {
            activity.dismissLoadingDialog();
            try {
                JSONObject json = new JSONObject(response.toString());
                int errcode  = json.optInt("errcode");
                String errmsg = json.optString("errmsg");
                if(errcode == 0){
                    TestPaperNew testPaper = TestPaperNew.parse(json);
                    Intent intent = new Intent(activity, QuestionAct.class);
                    App.getInstance().testPaper = testPaper;
                    intent.putExtra("isAnalysisMode", isAnalysisMode);
                    intent.putExtra("learnType", String.valueOf(learnType));
                    intent.putExtra("typetitle", typeTitle);
                    intent.putExtra("unitid", unitId);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("kpId", kpId);
                    // Example: after setZqParams("30","Mock","50","1","2",""), the empty id means
                    // none of the six extras are added.
                    if(zqId !=null&& !zqId.isEmpty()) {
                        intent.putExtra("zqId", zqId);
                        intent.putExtra("zqtimer", zqTimer);
                        intent.putExtra("zqlevel", zqLevel);
                        intent.putExtra("zqquestionNum", zqQuestionNum);
                        intent.putExtra("zqtitle", zqTitle);
                        intent.putExtra("zqtype", zqType);
                    }
                    if(learnType == 13){
                        intent.putExtra("studytype", studyType);
                    }
                    activity.startActivity(intent);
                    // When finishOnOpen is true, the calling screen is finished right after
                    // QuestionAct is launched. When it is false, the calling screen stays on the
                    // back stack.
                    if(finishOnOpen)activity.finish();
                }else if (errcode == 10004) {//需要升级题库
                    activity.showDialogWithOptions("升级题库", errmsg, "升级题库",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.startActivity(new Intent(activity, SelectServicesActivity.class)
                                            .putExtra("upcoursetag", 1)
                                            .putExtra("fromid", 2)
                                            .putExtra("courseId", courseId));
                                }
                            }, "放弃", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.dismissLoadingDialog();
                                }

                            }, true);

                }else if(errcode==10003){//签署协议
                    activity.showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.startActivity(new Intent(activity, SignAnAgreementActivity.class)
                                            .putExtra("courseId", courseId).putExtra("from", false));
                                }
                            }, "返 回", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int which, View view) {
                                    activity.dismissLoadingDialog();
                                }
                            }, true);
                } else if (errcode == 20004) {//未登录
                    // Only this listener handles the not-logged-in code. A getLastPaper reply
                    // carrying it falls to the generic message branch there.
                    showLoginDialog();
                }else{
                    activity.showMessageDialog(errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by all three requests. Any Volley failure closes the loading dialog and shows the
     * network-error toast, with no retry.
     */
    class PaperErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            activity.dismissLoadingDialog();
            activity.toastResource(R.string.network_error);
        }
    }

    /**
     * Returns this so calls can be chained before a load method.
     */
    public PaperLoader setFrom(String from) {
        this.from = from;
        return this;
    }

    public PaperLoader setAnalysisMode(String isAnalysisMode) {
        this.isAnalysisMode = isAnalysisMode;
        return this;
    }

    public PaperLoader setUnitId(String unitId){
        this.unitId = unitId;
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing, so it cannot be chained. The argument order
     * differs from the field order: timer comes first and id last.
     */
    public void setZqParams(String timer,String title,String questionNum,String type,String level,String id){
        zqTimer = timer;
        zqLevel = level;
        zqType = type;
        zqTitle = title;
        zqQuestionNum = questionNum;
        zqId = id;
    }

    /**
     * Keeps the calling screen open after QuestionAct starts.
     */
    public void loadNewPaper() {
        loadNewPaper(false);
    }

    public void loadNewPaper(boolean finishOnOpen) {

        // Stored in a field because the choice is applied later, when the asynchronous reply
        // arrives.
        this.finishOnOpen = finishOnOpen;
        HashMap<String, String> params = new HashMap<>();
        // uid and sessionid are read from the stored account on every call, so a newer login is
        // picked up by the next request.
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("type", "" + learnType);
        // Only loadNewPaper sends isorder; the other two requests omit it.
        params.put("isorder",learnType == 17?"1":"0");
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves kpid out.
        if (!TextUtils.isEmpty(kpId)) {
            params.put("kpid", kpId);
        }
        if (null != from && !from.isEmpty()) {
            params.put("from", this.from);
        }
        activity.showLoading( true);
        newPaperListener = new NewPaperListener();
        errorListener = new PaperErrorListener();
        // The request tag is this class's simple name, and the last two arguments route the reply
        // to the listeners created just above.
        HttpRequestUtil.sendRequest(activity, PaperLoader.class.getSimpleName(),
                App.apiHost + "/study/loadnewpaper", "【考点练习】获取新试卷", params, newPaperListener, errorListener);
    }

    /**
     * The given unitId replaces the field, so the report, resume and new-paper paths that follow
     * all use it.
     */
    public void loadLastPaper(String unitId) {
        this.unitId = unitId;
        // Falls back to the App's first course when none was given, so every follow-up request
        // shares the same course.
        if (courseId == null) courseId = App.getInstance().firstCourse.getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("type", "" + learnType);
        if (!TextUtils.isEmpty(kpId)) {
            params.put("kpid", kpId);
        }
        if (null != from && !from.isEmpty()) {
            params.put("from", this.from);
        }
        activity.showLoading(true);
        lastPaperListener = new LastPaperListener();
        errorListener = new PaperErrorListener();
        HttpRequestUtil.sendRequest(activity, PaperLoader.class.getSimpleName(),
                App.apiHost + "/study/getLastPaper", "【考点练习】获取上次学习试卷", params, lastPaperListener, errorListener);
    }

    /**
     * Requests a previously saved paper by id. Unlike the other loaders, it sends paperid and no
     * kpid or isorder, and its reply goes through NewPaperListener like a new paper.
     */
    public void loadRecordPaper(final String paperId){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activity).getUid());
        params.put("sessionid", App.loadAccount(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.channelName);
        params.put("paperid",paperId);
        params.put("type", "" + learnType);
        if (null != from && !from.isEmpty()) {
            params.put("from", this.from);
        }
        activity.showLoading(true);
        newPaperListener = new NewPaperListener();
        errorListener = new PaperErrorListener();
        HttpRequestUtil.sendRequest(activity, PaperLoader.class.getSimpleName(),
                App.apiHost + "/study/loadrecordpaper", "【考点练习】获取答题报告或历史试卷", params, newPaperListener, errorListener);
    }

    public void showLoginDialog() {
        // Not cancelable and not closed by touches outside it, so the user has to press one of its
        // two buttons.
        final Dialog dialog = new Dialog(activity, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(
                R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        // 设置窗体显示的位置为屏幕中间
        window.setGravity(Gravity.CENTER);
        // Window features have to be requested before content is set, which happens at
        // setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置窗体的宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用来设置弹出框的大小
        lp = window.getAttributes();
        // Sizes the dialog window to the full display width and height.
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        window.setAttributes(lp);
        layout.findViewById(R.id.popw_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the login-mode chooser and dismisses the dialog, leaving the
                        // current screen open beneath it.
                        Intent intent = new Intent(activity, ChooseLoginModeActivity.class);
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.close_iv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Finishes the hosting activity as well as closing the dialog.
                        activity.finish();
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(layout);
        dialog.show();
    }
}
