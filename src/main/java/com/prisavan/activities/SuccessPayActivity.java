/*
 * Shows the screen after a successful payment and routes the user onward. onCreate reads the
 * launch extras, builds the views, then requests the official-account info (code 337009) and, only
 * when a member id was passed, the teacher QR code (code 2072). Responses arrive in onJsonSuccess,
 * keyed by those codes; the teacher result is parsed and then handed to the UI handler, which
 * fills either the head-teacher block or the public-account block. onResume reads the parsed
 * account name and the shared ShareConfig.noticeId to decide on the authorization dialog. Taps
 * open the course, the public account, or copy the teacher's WeChat number.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TeacherQrcode;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessPayActivity extends BaseActivity implements View.OnClickListener {
    private TextView wxTipsText;//微信文字
    private TextView msgContentText;//消息内容
    private LinearLayout wxCopyLayout;//复制微信跳转微信
    private LinearLayout goFollowLayout;//立即关注
    private NetworkImageView wxImage;//二维码
    private TextView enterCurriculumText;//进入课程
    private TeacherQrcode teacherQrcode;//老师二维码信息
    private String wechatNo;//微信id
    private String memberSystemId;//老师id
    /**
     * Filled from the extra spelled "needSuccesssReturn" with three s's, so a launcher must use
     * that exact key.
     */
    private boolean needSuccessReturn = false;

    private AppGZHInfo gzhInfo;
    /**
     * Chooses the destination in goToCourse: the live-module screen when true, otherwise the
     * course screen.
     */
    private boolean isLiveModuleBuy = false;//购买成功后跳到刷课模块
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    //获取公众号信息
    public void requestOfficialAccountInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("market", App.channelName);
        // Depends on App's homeCourses already being loaded, since its category id is read here.
        map.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        requestApiFull(App.apiHost + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", map, 337009, false, false);
    }

    //获取老师课程二维码和公众号二维码
    public void requestTeacherQrcode() {
        HashMap<String, String> map = new HashMap<>();
        // The extra may carry several ids joined by '|'; only the first is sent, e.g. "12|34"
        // becomes "12".
        if (memberSystemId.contains("|")) {
            // split takes a regex, so the pipe is escaped; a bare "|" would split between every
            // character.
            String[] ids = memberSystemId.split("\\|");
            // The field itself is overwritten, so any later read sees the trimmed id.
            memberSystemId = ids[0];
        }
        map.put("id", memberSystemId);
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("market", App.channelName);
        // Code 2072 is matched in onJsonSuccess and again in onHandlerMessage.
        requestApiWithCode(App.apiHost + "/fanli/getTeacherQrcode", "【推荐有礼】获取班主任二维码和公众号二维码", map, 2072);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_pay);
        readIntentExtras();
        initViews();

        requestOfficialAccountInfo();

        // Without the extra, no teacher request is made, and the views keep their layout defaults
        // and the placeholder image.
        if (memberSystemId != null) {
            requestTeacherQrcode();
        }
    }

    private void initViews() {
        enterCurriculumText = (TextView) findViewById(R.id.enter_curriculum);
        enterCurriculumText.setOnClickListener(this);
        msgContentText = (TextView) findViewById(R.id.msg_content);
        wxTipsText = (TextView) findViewById(R.id.wx_tips);
        goFollowLayout = (LinearLayout) findViewById(R.id.go_follow);
        goFollowLayout.setOnClickListener(this);
        wxCopyLayout = (LinearLayout) findViewById(R.id.wx_copy);
        wxCopyLayout.setOnClickListener(this);
        wxImage = (NetworkImageView) findViewById(R.id.wx_img);
        // Shown until setImageUrl supplies a QR code.
        wxImage.setDefaultImageResId(R.mipmap.public_code);

        // The extra defaults to true, so the button is hidden only when a caller passes false.
        if (!isShowClass) {
            enterCurriculumText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 2072:
                // The parsed result reaches the views through a handler message rather than
                // directly from the JSON callback.
                refreshQrcodeView();
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int what) {

        try {
            super.onJsonSuccess(jsonObject, what);
            switch (what) {
                case 2072:
                    //0：成功，其他失败
                    if (jsonObject.optInt("errcode") == 0) {
                        //获取老师二维码信息
                        Gson gson = new Gson();
                        // getString throws if teacherInfo is missing; the catch below then skips
                        // the message, and the views stay unchanged.
                        teacherQrcode = gson.fromJson(jsonObject.getString("teacherInfo"), TeacherQrcode.class);
                        uiHandler.obtainMessage(2072).sendToTarget();
                    }
                    break;
                case 337009:
                    Gson gson = new Gson();
                    // The whole response is mapped without an errcode check, so gzhInfo is set
                    // whenever this callback fires.
                    gzhInfo = gson.fromJson(jsonObject.toString(), AppGZHInfo.class);
                    break;
            }
        } catch (JSONException e) {
            // Parse failures are only logged; the screen keeps whatever it showed before.
            e.printStackTrace();
        }

    }

    /**
     * 获取老师二维码成功后刷新布局
     */
    private void refreshQrcodeView() {
        if (!EmptyChecker.isEmpty(teacherQrcode) && teacherQrcode != null) {
            // Both flags must be the string "1"; for example, isBuy "1" with isShowBanzhuren "0"
            // falls to the public-account branch.
            if ("1".equals(teacherQrcode.getIsBuy()) && "1".equals(teacherQrcode.getIsShowBanzhuren())) {//已购买班主任，展示老师二维码布局
                //设置信息
                msgContentText.setText(teacherQrcode.getBanzhurenLabelTitle());
                wxTipsText.setText(teacherQrcode.getBanzhurenQrcodeTitle() );
                wxImage.setImageUrl(teacherQrcode.getBanzhurenQrcodeUrl(), App.imageLoader);
                // wechatNo is set only here; in the other branch it stays unset, but the copy
                // layout is hidden there.
                wechatNo = teacherQrcode.getBanzhurenwx();
                //显示老师二维码布局
                wxCopyLayout.setVisibility(View.VISIBLE);
                goFollowLayout.setVisibility(View.GONE);
            } else {//未购买班主任，展示公众号二维码布局
                msgContentText.setText("关注公众号，课程答疑、主页\n动态一手掌握");
                // Falls back to a fixed title when the server sends no gzhTitle.
                if (TextUtils.isEmpty(teacherQrcode.getGzhTitle()) || teacherQrcode.getGzhTitle().equals("")) {
                    wxTipsText.setText("亿题库公众号");
                } else {
                    wxTipsText.setText(teacherQrcode.getGzhTitle());
                }
                wxImage.setImageUrl(teacherQrcode.getGzhQrCode(), App.imageLoader);
                //显示公众号布局
                wxCopyLayout.setVisibility(View.GONE);
                goFollowLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 读取触发进入购买页面的页面来源信息
     */
    private boolean isShowClass=true;
    /**
     * Must run before initViews, which reads isShowClass, and before requestTeacherQrcode, which reads
     * memberSystemId.
     */
    private void readIntentExtras() {
        isLiveModuleBuy = getIntent().getBooleanExtra("isLiveModuleBuy", false);
        needSuccessReturn = getIntent().getBooleanExtra("needSuccesssReturn",false);
        // Key is "memberSystemid" with a lowercase i; a null result skips the teacher request in
        // onCreate.
        memberSystemId = getIntent().getStringExtra("memberSystemid");
        isShowClass = getIntent().getBooleanExtra("isShowClass", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_curriculum://进入课程
                goToCourse(needSuccessReturn);
                break;
            case R.id.go_follow://立即关注
                HomeFragment.openWechat(activityContext);
                break;
            case R.id.wx_copy://复制微信
                //判断网络状态
                if (NetworkUtils.isNetworkAvailable(activityContext)) {
                    HeadmasterActivity.copyWechatAndOpen(activityContext, wechatNo);
                } else {
                    // The number is kept, so a later tap with the network back copies it.
                    toastResource(R.string.network_error);
                }
                break;
        }
    }

    private void goToCourse(boolean needSuccessReturn) {
        Intent intent;
        if (isLiveModuleBuy) {//跳到刷课
            intent = new Intent(activityContext, HomeLiveModuleActivity.class);
            // The live-module screen receives the category under "categoryId", while the course
            // screen below gets the same value under "examId".
            intent.putExtra("categoryId", "" + App.getInstance().homeCourses.getCategoryId());

        } else {//默认跳到刷题
            intent = new Intent(activityContext, MyCourseActivityNew.class);
            intent.putExtra("examId", "" + App.getInstance().homeCourses.getCategoryId());

            HomeSelectCourse.CourseListBean courseListBean = null;
            // Picks the course whose id matches the teacher response's courseId; when that
            // response has not arrived, nothing matches.
            for (HomeSelectCourse.CourseListBean courseListBean1 : App.getInstance().homeCourses.getCourseList()) {
                if (teacherQrcode != null && courseListBean1.getId().equals(teacherQrcode.getCourseId())) {
                    courseListBean = courseListBean1;
                    break;
                }
            }

            // Sends the course as a JSON string, using App's firstCourse when no match was found.
            intent.putExtra("courseListBean", new Gson().toJson(courseListBean == null ? App.getInstance().firstCourse : courseListBean));
        }

        activityContext.startActivity(intent);
        // The purchase flow is closed after the new screen starts, and then this activity
        // finishes.
        com.prisavan.activities.ExamUtils.getInstance().finishPurchaseFlow(activityContext, true);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The account name is blank when gzhInfo is empty or its name is blank, for instance when
        // onResume runs before the 337009 response.
        String gzhName = EmptyChecker.isEmpty(gzhInfo)||"".equals(gzhInfo.getGzhName())
                ?"":gzhInfo.getGzhName();

        // A noticeId of 1 shows the dialog with true and 0 with false; any other value shows
        // nothing. Resetting it to -1 means each setting shows the dialog only once.
        if (ShareConfig.noticeId == 1) {
            HomeFragment.showWechatAuthorizationDialog(activityContext, gzhName, true);
            ShareConfig.noticeId = -1;
        } else if (ShareConfig.noticeId == 0) {
            HomeFragment.showWechatAuthorizationDialog(activityContext, gzhName, false);
            ShareConfig.noticeId = -1;
        }
    }


}
