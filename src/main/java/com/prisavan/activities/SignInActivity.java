/*
 * Shows the signed-in user's study statistics for their first course and lets them share a capture
 * of the sign-in image. onCreate sets up the views and then calls requestSignInInfo, which sends
 * request code 25136. onJsonSuccess parses the reply into the int fields, where -1 means "not
 * received". It then sends message 25136 to handler, which calls showSignInInfo to fill the text
 * views. Either share control hides the title bar and shows morePanel. After a 100 ms delay it
 * crops the sign image from the screen, saves it, and either sends it to the WeChat timeline or
 * opens sharePopup. restoreLayout undoes the visibility change, either straight away or when the
 * popup is dismissed.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.utils.ImageUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.utils.ShareHelper;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private TextView userName, dayText, todayNumText, todayTimeText, allNumText, allTimeText, clockInText;
    private NetworkImageView signImage;
    private CircleNetworkImage userIcon;
    private ImageView backButton, shareButton;
    public View titleBar, morePanel, shareLayout;
    /**
     * Last captured share image; replaced on every share and recycled in onDestroy.
     */
    private Bitmap shareBitmap;
    private ShareHelper sharePopup;

    private String imageUrl;
    /**
     * Statistics from the sign-in reply; each starts at -1 so showSignInInfo can skip values that
     * have not arrived yet.
     */
    private int isSignedIn = -1, signInDays = -1, practiceCount = -1, watchVideoTime = -1, totalStudyTime = -1, totalPracticeCount = -1;

    /**
     * 格式化学习时长
     *
     * @param seconds 学习时长（秒）
     * @return 以小时，分钟格式显示
     */
    private String formatDuration(int seconds) {
        // Splits seconds into whole hours and leftover minutes; leftover seconds are dropped.
        // Example: 3725 gives 3725/3600 = 1 and (3725 % 3600)/60 = 125/60 = 2, so "01:02". %02d
        // pads to at least two digits, so 100 hours prints as "100:00".
        StringBuilder sb = new StringBuilder();
        if (0 != seconds) {
            sb.append(String.format("%02d", seconds / 3600)).append(":").append(String.format("%02d", (seconds % 3600) / 60));
        } else {
            sb.append("00:00");
        }
        return sb.toString();
    }

    /**
     * 检查是否有选择班级
     */
    private void checkCourseSet() {
        if (null == App.getInstance().firstCourse) {
        }
    }

    /**
     * 显示签到信息
     */
    private void showSignInInfo() {
        signImage.setImageUrl(imageUrl, App.imageLoader);
        // The clock-in tip is shown only when the server reports exactly 1; any other value hides
        // it.
        if (1 == isSignedIn) {
            clockInText.setVisibility(View.VISIBLE);
        } else {
            clockInText.setVisibility(View.GONE);
        }
        //签到天数
        if (-1 != signInDays) {
            // The number and its unit share one string, and the span enlarges only the digits.
            // Example: 12 days gives "12天" with the 1.6x span over [0, 2).
            SpannableString spannableString = new SpannableString(signInDays + "天");
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
            spannableString.setSpan(sizeSpan, 0, String.valueOf(signInDays).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            dayText.setText(spannableString);
        }

        //今日观看视频
        if (-1 != watchVideoTime) {
            // watchVideoTime is in seconds and is shown as whole minutes. Example: 150 becomes
            // "2分钟", and the span covers only the one digit of "2".
            SpannableString spannableString = new SpannableString(watchVideoTime / 60 + "分钟");
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
            spannableString.setSpan(sizeSpan, 0, String.valueOf(watchVideoTime / 60).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            todayTimeText.setText(spannableString);
        }

        //今日刷题
        if (-1 != practiceCount) {
            SpannableString spannableString = new SpannableString(practiceCount + "道");
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
            spannableString.setSpan(sizeSpan, 0, String.valueOf(practiceCount).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            todayNumText.setText(spannableString);
        }

        //累计学习
        if (-1 != totalStudyTime) {
            // The whole formatted hh:mm string is enlarged, since it carries no unit suffix.
            SpannableString spannableString = new SpannableString(formatDuration(totalStudyTime));
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
            spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            allTimeText.setText(spannableString);
        }

        //累计刷题
        if (-1 != totalPracticeCount) {
            SpannableString spannableString = new SpannableString(totalPracticeCount + "");
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.4f);
            spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            allNumText.setText(spannableString);
        }
    }

    /**
     * 初始化视图(View)
     */
    private void initViews() {
        sharePopup = new ShareHelper(this);
        backButton = findViewById(R.id.sign_in_to_back);
        shareButton = findViewById(R.id.share_img);
        titleBar = findViewById(R.id.tittle_bar);
        signImage = findViewById(R.id.image_singn_in);
        userIcon = findViewById(R.id.user_icon);
        clockInText = findViewById(R.id.clock_in);
        String appName;
        // Only the first true flag picks the app name. The chosen name is put into the signin_tip
        // format string for the clock-in text.
        if (MainActivity.isHealthPackageU()) {
            appName = "云题库";
        } else if (MainActivity.isBkktEnabled()) {
            appName = "帮考题库";
        } else if (MainActivity.isHealthPackageS()) {
            appName = "提分王";
        } else if (MainActivity.isHealthPackageT()) {
            appName = "优题库";
        } else {
            appName = "亿题库";
        }
        clockInText.setText(String.format(getString(R.string.signin_tip),appName));
        userName = findViewById(R.id.user);
        dayText = findViewById(R.id.clock_day);
        todayNumText = findViewById(R.id.today_num);
        todayTimeText = findViewById(R.id.today_time);
        allNumText = findViewById(R.id.all_num);
        allTimeText = findViewById(R.id.all_time);
        morePanel = findViewById(R.id.linear_more);
        shareLayout = findViewById(R.id.share_linear);
        // When this check returns true, the bottom share entry is hidden from the start.
        if (WxFunctionUtil.isFunctionEnabledOrForced(0, false)) {
            shareLayout.setVisibility(View.GONE);
        }
        // The account icon is loaded only when it has a URL; the default resource set just below
        // is the fallback image.
        if (!TextUtils.isEmpty(App.loadAccount(activityContext).getIcon())) {
            userIcon.setImageUrl(App.loadAccount(activityContext).getIcon(), App.imageLoader);
        }
        userIcon.setDefaultImageResId(R.mipmap.applog);
        shareLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        userName.setText(App.loadAccount(activityContext).getNickname());
        // Dismissing the share popup resets the window alpha to fully opaque and restores the
        // title bar and share entry. That is how the popup path undoes hideForShare.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                restoreLayout();
            }
        });
    }

    /**
     * 判断手机是否安装微信
     *
     * @return true：安装微信 false：未安装微信
     */
    private boolean isWeChatInstalled() {
        // A new API instance is created and registered on every call, using ShareConfig.shareUrl
        // as the registration argument.
        IWXAPI iwxApi = WXAPIFactory.createWXAPI(activityContext, null);
        iwxApi.registerApp(ShareConfig.shareUrl);
        return iwxApi.isWXAppInstalled();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 25136://签到信息
                    showSignInInfo();
                    break;
            }

        }
    };

    /**
     * 请求签到信息
     */
    private void requestSignInInfo() {
        // Credentials are collected first, but nothing is sent without a course. In that case
        // every statistic stays at -1 and showSignInInfo never runs.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        // No request is made until a course has been chosen.
        if (null == App.getInstance().firstCourse) {
            return;
        }
        params.put("courseId", App.getInstance().firstCourse.getId());
        params.put("market", App.channelName);
        // 25136 ties the reply to the switches in onJsonSuccess, onError2 and onRequestFailed.
        requestApiWithCode(App.apiHost + "/signIn/getUserSignInfo", "【班级】签到并获取用户签到信息", params, 25136);
    }

    /**
     * 隐藏标题栏和分享按钮，显示底部信息
     */
    private void hideForShare() {
        // Shows the bottom information panel and hides the title and share controls, so the screen
        // has that layout when it is captured.
        morePanel.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onJsonSuccess(JSONObject response, int what) {
        super.onJsonSuccess(response, what);
        switch (what) {
            case 25136://签到信息
                // Each count is expected as an integer string in the reply. The view update is
                // deferred to handler through message 25136 rather than done here.
                isSignedIn = Integer.parseInt(response.optString("issignin"));
                signInDays = Integer.parseInt(response.optString("signindays"));
                practiceCount = Integer.parseInt(response.optString("shuatinum"));
                watchVideoTime = Integer.parseInt(response.optString("watchvideotime"));
                totalStudyTime = Integer.parseInt(response.optString("totalStudyTime"));
                totalPracticeCount = Integer.parseInt(response.optString("totalShuati"));
                imageUrl = response.optString("wisdomimage");
                handler.sendEmptyMessage(25136);
                break;
        }
    }

    @Override
    protected void onError2(int requestCode) {
        switch (requestCode) {
            case 25136:
                // onError2 and onRequestFailed both show the same unknown-error dialog. This one
                // posts it through handler, while onRequestFailed shows it directly.
                handler.post(() -> showMessageDialog(getString(R.string.unknown_error)));
        }
    }

    /**
     * 请求失败的回调
     * @param requestCode 请求码
     */
    @Override
    protected void onRequestFailed(int requestCode) {

        switch (requestCode) {
            case 25136:
                showMessageDialog(getString(R.string.unknown_error));
        }
    }

    /**
     * 恢复标题和分享图片
     */
    public void restoreLayout() {
        // Inverse of hideForShare; it is called straight after a direct timeline share, or from
        // the popup's dismiss listener.
        morePanel.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_to_back://返回
                this.finish();
                break;
            case R.id.share_linear://分享
                hideForShare();
                // The 100 ms delay gives the visibility changes from hideForShare time to take
                // effect before the capture. The capture is saved under a millisecond-timestamp
                // file name, and the saved path goes to shareToWeChat. Empty title and description
                // select the image-message branch there.
                handler.postDelayed(() -> {
                    shareBitmap = captureScreen(SignInActivity.this);
                    String outId = String.valueOf(System.currentTimeMillis());
                    shareToWeChat(SendMessageToWX.Req.WXSceneTimeline, ImageUtils.saveImageToGallery(activityContext, shareBitmap, "/" + outId + ".jpg"), "", "", 0);
                    restoreLayout();
                }, 100);
                break;
            case R.id.share_img://分享
                hideForShare();
                // Same capture and save as the direct share, but the image goes to sharePopup
                // anchored on the activity root. The layout is restored only when the popup is
                // dismissed.
                handler.postDelayed(() -> {
                    shareBitmap = captureScreen(SignInActivity.this);
                    String outId = String.valueOf(System.currentTimeMillis());
                    sharePopup.setAnchorId(R.id.signact_act);
                    sharePopup.share(ImageUtils.saveImageToGallery(activityContext, shareBitmap, "/" + outId + ".jpg"), "", "");
                }, 100);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        initViews();
        checkCourseSet();
        requestSignInInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages stops a pending delayed capture or a queued 25136
        // update from running against a destroyed activity.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != shareBitmap) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    /**
     * 截取签到图片区域
     *
     * @param activity Activity
     * @return 签到图片区域的截图
     */
    public Bitmap captureScreen(Activity activity) {
        // Crops the decor view's drawing cache to signImage's on-screen position and size, so only
        // the sign-in image ends up in the result. The cache is destroyed afterwards.
        View cv = activity.getWindow().getDecorView();
        cv.buildDrawingCache();
        Rect rect = new Rect();
        cv.getWindowVisibleDisplayFrame(rect);
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);

        cv.setDrawingCacheEnabled(true);
        int[] position = new int[2];
        signImage.getLocationOnScreen(position);

        Bitmap res = Bitmap.createBitmap(cv.getDrawingCache(), position[0], position[1], signImage.getWidth(), signImage.getHeight());
        cv.destroyDrawingCache();
        return res;
    }

    /**
     * 调用微信客户端
     *
     * @param shareMode    分享模式，聊天（朋友）或朋友圈
     * @param url          网址
     * @param title        标题
     * @param desc         描述
     * @param thumbImageId 缩略图id（如果为0，则缩略图为默认图片）
     */
    public void shareToWeChat(int shareMode, String url, String title, String desc, int thumbImageId) {
        // Returns after the dialog without building any request when WeChat is not installed.
        if (!isWeChatInstalled()) {
            showMessageDialog("安装微信客户端方可分享");
            return;
        }
        WXMediaMessage msg;
        // With no title and no description, url is treated as a local image path and sent as an
        // image message. Otherwise url is sent as a web page link with a resource thumbnail, where
        // thumbImageId 0 falls back to the app icon.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)) {
            msg = new WXMediaMessage();
            attachThumbImage(msg, url);
        } else {
            //初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            msg = new WXMediaMessage(webpage);
            //如果缩略图为空的话，会默认为自己的icon。
            if (thumbImageId == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
                // setThumbImage keeps the thumbnail as bytes, so the decoded bitmap can be
                // recycled straight after.
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), thumbImageId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //必须唯一，用于唯一表示一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //WXSceneSession为聊天，WXSceneTimeline为分享到朋友圈
        req.scene = shareMode == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 设置分享图片及其缩略图
     *
     * @param msg msg
     * @param url 分享图片的路径
     */
    private void attachThumbImage(final WXMediaMessage msg, String url) {
        // Reads the image file at url. If the file is missing or cannot be decoded, it returns
        // with no media object set on msg.
        InputStream inputStream = null;
        Bitmap bmp = null;
        try {
            inputStream = new FileInputStream(url);
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        // The full image becomes the message body. A 150 x 150 filtered copy becomes the
        // thumbnail, and the source bitmap is then recycled.
        WXImageObject imageObject = new WXImageObject(bmp);
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        //设置缩略图
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }
}
