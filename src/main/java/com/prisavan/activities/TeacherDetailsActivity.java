/*
 * Shows a teacher's profile, star rating breakdown and a paged list of reviews, using two API
 * requests that are fired together when the screen opens. Each JSON success is parsed with Gson
 * into a shared field and then posted through the UI handler, which dispatches on the same request
 * code to the matching display method. Because the two responses can arrive in either order, the
 * rating bars are filled by whichever display method runs second: it sees both `hasComments` and
 * `evaluationData` set. Pull-down resets to page 1 and reloads, while pull-up moves to the next
 * page and appends.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.TeacherDetailsData;
import com.prisavan.bean.TeacherEvaluationData;
import com.prisavan.tools.pullRefreshRecyclerView.PullRefreshHelper;
import com.prisavan.tools.pullRefreshRecyclerView.PullRefreshView;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyListView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CommentListAdapter;

import org.json.JSONObject;

/**
 * 类描述 老师详情
 */
public class TeacherDetailsActivity extends BaseActivity {
    /**
     * 当前账号
     */
    private Account account;
    /**
     * Read from the "teacher_ID" intent extra in onCreate and sent with both requests; it stays
     * null when the extra is missing.
     */
    private String teacherId;
    /**
     * Holds the last page of the evaluation-list response (request 0x123); its list is copied into
     * `commentList` and the object is replaced on every page.
     */
    private TeacherDetailsData teacherDetails;
    /**
     * Holds the teacher-details response (request 0x124); null until it arrives, and both display
     * methods return early while it is null.
     */
    private TeacherEvaluationData evaluationData;
    private CommentListAdapter commentAdapter;
    private TextView nameText, contentText, introduceText, gradeText;
    private TextView countEstimateText, estimateNumText;
    private ProgressBar star1Progress, star2Progress, star3Progress, star4Progress, star5Progress;
    private CircleNetworkImage avatarImage;
    private CheckBox checkOne, checkTwo, checkThree, checkFour, checkFive;
    private MyListView commentListView;//评论列表
    /**
     * Backing list owned by `commentAdapter`; it accumulates every loaded page until a pull-down
     * refresh clears it.
     */
    private List<TeacherDetailsData.ListBean> commentList;
    private LinearLayout noEvaluationLayout, evaluatedLayout;//未评价,已评价
    private PullRefreshView refreshView;
    /**
     * 1-based page number sent as "pagecurrent"; pull-up increments it and pull-down resets it to
     * 1.
     */
    private int pageIndex = 1;
    /**
     * Starts false, so the "no evaluations" layout shows first. It becomes true once any page
     * brings comments and is reset only by a failed list request.
     */
    private Boolean hasComments = false;//是否有评论

    /**
     * 加载教师详情与评价列表
     */
    private void loadAllData() {
        //获取教师详情
        requestTeacherDetails();
        //加载评价列表
        requestEvaluations();
    }

    /**
     * 设置控件显示与隐藏
     */
    private void updateEvaluationVisibility() {
        // Exactly one of the two layouts is visible at a time.
        if (hasComments) {
            noEvaluationLayout.setVisibility(View.GONE);
            evaluatedLayout.setVisibility(View.VISIBLE);
        } else {
            evaluatedLayout.setVisibility(View.GONE);
            noEvaluationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        commentListView = (MyListView) findViewById(R.id.xlv_comment);
        noEvaluationLayout = (LinearLayout) findViewById(R.id.tv_noEva);
        evaluatedLayout = (LinearLayout) findViewById(R.id.ll_isEva);
        //评价布局显示与隐藏
        updateEvaluationVisibility();
        avatarImage = (CircleNetworkImage) findViewById(R.id.cni_headImg);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        // Hidden by default and shown only when the details response carries a non-empty "latest
        // remark".
        contentText.setVisibility(View.GONE);
        checkOne = (CheckBox) findViewById(R.id.id_check_one);
        checkTwo = (CheckBox) findViewById(R.id.id_check_two);
        checkThree = (CheckBox) findViewById(R.id.id_check_three);
        checkFour = (CheckBox) findViewById(R.id.id_check_four);
        checkFive = (CheckBox) findViewById(R.id.id_check_five);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        countEstimateText = (TextView) findViewById(R.id.count_estimate_tv);
        estimateNumText = (TextView) findViewById(R.id.estimate_num_tv);
        star1Progress = (ProgressBar) findViewById(R.id.xing1_progressbar);
        star2Progress = (ProgressBar) findViewById(R.id.xing2_progressbar);
        star3Progress = (ProgressBar) findViewById(R.id.xing3_progressbar);
        star4Progress = (ProgressBar) findViewById(R.id.xing4_progressbar);
        star5Progress = (ProgressBar) findViewById(R.id.xing5_progressbar);
        refreshView = (PullRefreshView) findViewById(R.id.id_mRefreshView);
    }

    /**
     * 评价列表加载
     */
    private void showCommentList() {
        // An empty or missing page changes nothing, so the previously shown comments and the
        // `hasComments` flag stay as they were.
        if (teacherDetails.getList() != null && teacherDetails.getList().size() > 0) {
            hasComments = true;
            // The bars read evaluationData from the details request. If that response has not
            // arrived yet they stay unfilled until showTeacherInfo sets them.
            updateStarProgress();
            // The adapter is created once with the shared list; later pages only append to that
            // list and notify.
            if (commentAdapter == null) {
                commentList = new ArrayList<>();
                commentAdapter = new CommentListAdapter(activityContext, commentList);
                commentListView.setAdapter(commentAdapter);
            }
            this.commentList.addAll(this.teacherDetails.getList());
            commentAdapter.notifyDataSetChanged();
            //评价布局显示与隐藏
            updateEvaluationVisibility();
        }
    }

    /**
     * 设置评价进度条
     */
    private void updateStarProgress() {
        if (evaluationData == null) {
            return;
        }
        // The total review count comes from `getXing()`; each bar below is its star count as a
        // percentage of that total.
        countEstimateText.setText(String.format("共%s个评价", evaluationData.getXing()));
        estimateNumText.setText(DateStringUtils.formatOneDecimal(Double.valueOf(evaluationData.getAvgXing())));
        Double x = Double.valueOf(evaluationData.getXing());
        int one = evaluationData.getXing1();
        int two = evaluationData.getXing2();
        int three = evaluationData.getXing3();
        int four = evaluationData.getXing4();
        int five = evaluationData.getXing5();
        // Worked example: with 7 reviews of which 3 are one-star, 3/7.0 = 0.4286, ×100 + 0.5 =
        // 43.36, truncated to 43. When the total is 0 the quotient is NaN, the `== 0` test fails
        // and the cast still yields 0.
        star1Progress.setProgress(one / x == 0 ? 0 : (int) ((one / x) * 100 + 0.5));
        star2Progress.setProgress(two / x == 0 ? 0 : (int) ((two / x) * 100 + 0.5));
        star3Progress.setProgress(three / x == 0 ? 0 : (int) ((three / x) * 100 + 0.5));
        star4Progress.setProgress(four / x == 0 ? 0 : (int) ((four / x) * 100 + 0.5));
        star5Progress.setProgress(five / x == 0 ? 0 : (int) ((five / x) * 100 + 0.5));
    }

    private void showTeacherInfo() {
        if (evaluationData == null) {
            return;
        }
        //加载老师头像
        avatarImage.setImageUrl(evaluationData.getTeacherIcon(), App.imageLoader);
        //老师名字
        nameText.setText(evaluationData.getTeacherName());
        //老师最近说
        if (!TextUtils.isEmpty(evaluationData.getMainspeak())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(evaluationData.getMainspeak());
        }
        // A teacher with no average is displayed as 5 stars. This write changes the shared object,
        // so later calls also see 5.
        if (evaluationData.getAvgXing() == 0) {
            evaluationData.setAvgXing(5);
        }
        //按平均分依次点亮星星，高分包含低分的星星
        switch (evaluationData.getAvgXing()) {
            default:
                checkFive.setChecked(true);
            case 4:
                checkFour.setChecked(true);
            case 3:
                checkThree.setChecked(true);
            case 2:
                checkTwo.setChecked(true);
            case 1:
                break;
        }
        checkOne.setChecked(true);
        //平均分
        gradeText.setText(evaluationData.getAvgXing() + ".0" + "分");
        //简介
        introduceText.setText(evaluationData.getTeacherDetail());
        // Covers the case where the comment list arrived first and its bar update was skipped
        // because this data was still null.
        if (hasComments) {
            updateStarProgress();
        }
        // The pull listeners are attached only after the details response, so paging is
        // unavailable before then; each call replaces the previous listeners.
        PullRefreshHelper.setRefreshEnabled(refreshView, true, true);
        refreshView.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is null when no page with comments has arrived yet, and the adapter is
                // created together with it.
                if (commentList != null) {
                    commentList.clear();
                    commentAdapter.notifyDataSetChanged();
                }
                pageIndex = 1;
                //刷新数据
                requestEvaluations();
                refreshView.setLoadMoreEnabled(true);
                if (refreshView != null) {
                    refreshView.stopRefresh();
                }
            }
        });
        refreshView.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // The next page is requested with the incremented index; its results are appended
                // by showCommentList.
                pageIndex++;
                //刷新数据
                requestEvaluations();
                if (refreshView != null) {
                    refreshView.stopRefresh();
                }
            }
        });
    }

    @Override
    protected void onError2(int what) {
        dismissLoadingDialog();
        switch (what) {
            // A failed list load shows the empty-state layout but leaves any already loaded
            // comments in the adapter.
            case 0x123:
                AppLogger.logInfo(logTag, "获取教师评价失败！");
                hasComments = false;
                updateEvaluationVisibility();
                break;
            case 0x124:
                AppLogger.logInfo(logTag, "获取教师详情失败！");
                // Without details the screen cannot be shown, so the activity closes once the
                // dialog is confirmed.
                showDialog("温馨提示", "暂无教师详细信息！", "确定", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int which, View view) {
                        dismissLoadingDialog();
                        finish();
                    }
                });
                break;
            default:
                super.onError2(what);
                break;
        }
    }

    /**
     * 请求失败
     */
    @Override
    protected void onRequestFailed(int requestNum) {
        // Runs the base handling first. For request 0x124 this path closes the screen directly
        // rather than through a dialog.
        super.onRequestFailed(requestNum);
        switch (requestNum) {
            case 0x123:
                AppLogger.logInfo(logTag, "获取教师评价失败！");
                hasComments = false;
                updateEvaluationVisibility();
                break;
            case 0x124:
                AppLogger.logInfo(logTag, "获取教师详情失败！");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 加载老师评价列表
     */
    public void requestEvaluations() {
        // 显示老师评论列表
        HashMap headParams = new HashMap<>();
        // `account` must already be loaded; onCreate does that before the first request.
        headParams.put("sessionid", account.getSessionid());
        headParams.put("uid", account.getUid());
        headParams.put("teacherid", teacherId);
        // Page size is fixed at 15 and the page number is sent as a string, e.g. page 2 as "2".
        headParams.put("pagesize", "15");
        headParams.put("pagecurrent", pageIndex + "");
        requestApiWithCode(App.apiHost + "/knowPoint/getEvaluationList", "【动态视频】获取老师评价列表",
                headParams, 0x123);
    }

    /**
     * 获取教师详情
     */
    public void requestTeacherDetails() {
        // 获取老师详情
        HashMap headParams = new HashMap<>();
        headParams.put("sessionid", account.getSessionid());
        headParams.put("uid", account.getUid());
        headParams.put("teacherid", teacherId);
        requestApiWithCode(App.apiHost + "/commodity/getTeacherEvaluation", "【动态视频】获取教师详情",
                headParams, 0x124);
    }

    /**
     * 根据handler的回调执行响应的动作
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        // Runs on the UI thread after onJsonSuccess has stored the parsed data, so views are
        // touched only here.
        switch (msg.what) {
            case 0x123:
                showCommentList();
                break;
            case 0x124:
                showTeacherInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_details);
        // Loaded before bindViews and loadAllData because both request builders read the session
        // and uid from it.
        account = App.loadAccount(activityContext);
        if (getIntent() != null) {
            teacherId = getIntent().getStringExtra("teacher_ID");
        }
        // Views must be bound before the requests start, since their responses write straight into
        // these fields.
        bindViews();
        loadAllData();
    }

    /**
     * 根据传入的json数据，更新UI等
     */
    @Override
    protected void onJsonSuccess(JSONObject json, int requestNum) {
        super.onJsonSuccess(json, requestNum);
        switch (requestNum) {
            case 0x123:
                json.optInt("pagecount");

                // The list response is parsed into TeacherDetailsData, and its `getList()`
                // supplies the comments.
                teacherDetails = new Gson().fromJson(json.toString(), TeacherDetailsData.class);
                uiHandler.obtainMessage(0x123).sendToTarget();
                break;
            case 0x124:
                // The details response is parsed into TeacherEvaluationData, which supplies the
                // name, icon, averages and per-star counts.
                evaluationData = new Gson().fromJson(json.toString(), TeacherEvaluationData.class);
                uiHandler.obtainMessage(0x124).sendToTarget();
                break;
        }
    }
}
