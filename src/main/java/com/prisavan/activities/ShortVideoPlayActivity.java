/*
 * Shows one short video: its details are fetched by the "id" extra and bound into the player and
 * text views, and up to three related videos are listed below it. Tapping a related item with a
 * non-empty key loads that item's details into the same screen. Sharing from the player opens a
 * bottom dialog that sends a link to WeChat, either as a chat message or to the timeline, with a
 * thumbnail made by flattening the app icon's transparency onto white. Tagged requests come back
 * through onJsonSuccess, which picks the handler by the integer type passed with each request.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.ShortVideoData;
import com.prisavan.bean.ShortVideoDetailData;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.exoplayer.ShortVideoPlayerActivity;
import com.prisavan.exoplayer.ShortVideoPlayerView;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan.view.ToastUtils;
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
import java.util.Map;

import app.adapter.VideoListAdapter4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoPlayActivity extends ShortVideoPlayerActivity implements View.OnClickListener, ShortVideoPlayerView.PlayerListener {
    /**
     * From the "categoryId" extra; sent only with the MasterId conversion request.
     */
    private String categoryId;
    /**
     * Starts at 1; the failure callbacks decrement it only while it is above 1, so it never goes
     * below 1.
     */
    private int pageIndex;
    /**
     * Filled from the conversion response just before the related-video request is sent.
     */
    private String masterId;
    /**
     * The "id" extra; it is also the id sent for related videos, so that list follows the first
     * video and not later taps.
     */
    private String videoId;
    private String videoTitle;
    private ShortVideoPlayerView playerView;
    /**
     * Key of the video now bound; sharing does nothing while it is null or empty.
     */
    private String videoKeyId;
    private ListView listView;
    private VideoListAdapter4 adapter;
    /**
     * Related videos, handed to the adapter and indexed directly by the clicked position.
     */
    private List<ShortVideoData.DataBean> videoList;
    private StatusBarHeightView backgroundView;
    private TextView courseTitleText;
    private TextView playCountText;
    private TextView timeText;
    private TextView titleText;
    private TextView openText;
    private TextView closeText;
    private TextView describeText;
    /**
     * Summary panel; open_tv and close_tv always show it and openText in opposite states.
     */
    private RelativeLayout describeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must run first, and the layout must be set before initViews looks up its
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_play);
        initViews();
    }

    private void initViews() {
        backgroundView = (StatusBarHeightView) findViewById(R.id.main_view_background);
        playerView = (ShortVideoPlayerView) findViewById(R.id.exo_video_player);
        playerView.setPlayerListener(this);
        courseTitleText = (TextView) findViewById(R.id.exam_course_title_iv);
        playCountText = (TextView) findViewById(R.id.id_tv_number);
        timeText = (TextView) findViewById(R.id.idt_tv_time);
        titleText = (TextView) findViewById(R.id.id_tv_title);
        openText = (TextView) findViewById(R.id.open_tv);
        openText.setOnClickListener(this);
        closeText = (TextView) findViewById(R.id.close_tv);
        closeText.setOnClickListener(this);
        describeText = (TextView) findViewById(R.id.id_tv_describe);

        describeLayout = (RelativeLayout) findViewById(R.id.describe_layout);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new VideoListAdapter4(activityContext);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.no_data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items without a key are ignored, so a tap on them leaves the current video
                // playing.
                if (videoList.get(i).getAdvoKeyid() != null && !videoList.get(i).getAdvoKeyid().isEmpty()) {
                    // The summary panel is collapsed before the new detail arrives.
                    describeLayout.setVisibility(View.GONE);
                    openText.setVisibility(View.VISIBLE);
                    loadVideoDetail(videoList.get(i).getAdvoKeyid());
                }
            }
        });

        // Startup chain: requestMasterId gets a MasterId (type 2430290), which then starts the
        // related-video request (type 38884689). The detail request for the "id" extra runs in
        // parallel.
        if (getIntent() != null) {
            pageIndex = 1;
            videoList = new ArrayList<>();
            categoryId = getIntent().getStringExtra("categoryId");
            videoId = getIntent().getStringExtra("id");
            requestMasterId();
            if (!TextUtils.isEmpty(videoId)) {
                loadVideoDetail(videoId);
            }
        }
    }

    @Override
    public void setupStatusBar() {
        // Runs the base setup first, then applies the app's status bar style with light mode
        // turned off.
        super.setupStatusBar();
        LoginUtils.setLightStatusBar(this, false);
        LoginUtils.applyStatusBar(this);
    }

    @Override
    public ShortVideoPlayerView getVideoPlayer() {
        // Hands the base player activity the view found in initViews; it is null before that runs.
        return playerView;
    }

    public void requestMasterId() {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("type", "1");
        // The response goes to the matching case in onJsonSuccess; both flags are passed through
        // unchanged to the base request helper.
        requestApiFull(App.apiHost + "/userInfo/changeExamId", "考试号id转换", params, 2430290, true, true);
    }

    /**
     * Unlike the tagged requests, this one handles its own response in a lambda instead of going
     * through onJsonSuccess.
     */
    private void loadVideoDetail(String videoId) {
        Map<String, String> params = new HashMap<>();
        // The channel name from App is sent as the market with every detail request.
        params.put("market", App.channelName);
        params.put("id", videoId);
        HttpRequestUtil.sendRequest(activityContext, activityContext.getClass().getSimpleName(), App.peHost + "/video/info", "获取短视频接口", params, response -> {
            try {
                JSONObject jb = new JSONObject(response);
                // optInt returns 0 when "errcode" is missing, so a response without that key is
                // still parsed and bound.
                if (jb.optInt("errcode") == 0) {
                    ShortVideoDetailData data = new Gson().fromJson(response, ShortVideoDetailData.class);
                    if (data != null && data.getData() != null) {
                        bindVideoDetail(data);
                    }

                }
            } catch (JSONException e) {
                // A malformed response is only logged, and the views keep showing the previous
                // video.
                e.printStackTrace();
            }

        }, error -> ToastUtils.makeText(activityContext, "网络异常,请检查网络设置。", 1).show());
    }

    private void loadRelatedVideos(String masterId, boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        // Recommendations are requested for videoId; the results are appended to videoList in
        // onJsonSuccess.
        requestApiFull(App.peHost + "/video/videoEsList", "某个视频相关推荐", params, 38884689, showLoading, true);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the player screen is locked.
        if (playerView.getIsLock()) {
            return;
        }

        if (playerView != null && playerView.isInLandscape()) {
            // In landscape, back calls setAutoRotate(false) and stays on this screen; the activity
            // finishes only in other cases.
            playerView.setAutoRotate(false);
            return;
        }
        finish();
    }

    @Override
    public void onPlaybackStateChanged(ShortVideoPlayerView.PlaybackState oldQuery) {
    }

    @Override
    public void onShare() {
        // videoKeyId is set only in bindVideoDetail, so the share button does nothing until a
        // detail has loaded.
        if (videoKeyId != null && !videoKeyId.isEmpty()) {
            showShareDialog();
        }
    }

    // 分享弹窗
    private void showShareDialog() {
        Dialog bottomDialog = new Dialog(activityContext, R.style.dialog_style);
        View contentView = LayoutInflater.from(activityContext).inflate(R.layout.dialog_video_share, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();

        TextView friend = (TextView) contentView.findViewById(R.id.id_tv_friend);
        TextView pengyouquan = (TextView) contentView.findViewById(R.id.id_tv_circle_of_friends);
        // Both buttons share this link; they differ only in the scene value, 0 for chat and 1 for
        // timeline.
        String k = "https://www.videoshare.example/v/" + videoKeyId + ".html";

        friend.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The description is empty but the title normally is not, so shareToWeChat takes
                // the webpage branch with the app icon as the thumbnail.
                shareToWeChat(0, k, videoTitle, "", 0, null);
            }
        });

        pengyouquan.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                shareToWeChat(1, k, videoTitle, "", 0, null);
            }
        });

        Window window = bottomDialog.getWindow();
        if (window != null) {
            // The background is cleared first, then replaced by a grey ColorDrawable once the size
            // and gravity are set.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display dis = wm.getDefaultDisplay();
            // 设置宽度为屏幕的宽度
            params.width = dis.getWidth();
            window.setAttributes(params);
            Drawable d = new ColorDrawable(Color.parseColor("#656565"));
            window.setBackgroundDrawable(d);
        }
    }


    @Override
    protected void onJsonSuccess(JSONObject response, int type) {
        switch (type) {
            case 2430290:
                // optString gives an empty string when the key is missing, and the related request
                // is still sent.
                masterId = response.optString("MasterId");
                loadRelatedVideos(masterId, true);
                break;
            case 38884689:
                if (response.has("videoList")) {
                    JSONArray jsonArray = response.optJSONArray("videoList");
                    // At most three items are added: the loop breaks after index 2, so ten
                    // returned entries add only indices 0, 1 and 2.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ShortVideoData.DataBean videoData = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), ShortVideoData.DataBean.class);
                        videoList.add(videoData);
                        if (i == 2) {
                            break;
                        }
                    }
                }

                // Runs even when "videoList" is absent, so the adapter still gets the current list
                // and an empty one shows the no-data view.
                adapter.setData(videoList);
                break;
            default:
                // Any other type tag is left to the base class.
                super.onJsonSuccess(response, type);
                break;
        }
    }

    @Override
    protected void onRequestFailed(int type) {
        // Rolls pageIndex back one step and hides the loading dialog when a tagged request fails.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
        dismissLoadingDialog();
    }

    @Override
    protected void onError2(int type) {
        // Same rollback and dismissal as onRequestFailed, for the base class's second error path.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
        dismissLoadingDialog();
    }

    public void shareToWeChat(int type, String url, String title, String des, int res, Bitmap bm) {
        // Without WeChat installed, a message dialog is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            showMessageDialog("安装微信客户端方可分享");
            return;
        }

        WXMediaMessage msg;
        // With both title and description empty, url is read as a local file path and sent as an
        // image; otherwise it is sent as a webpage link.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(des)) {
            msg = new WXMediaMessage();
            attachLocalImage(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            Bitmap thumb;
            // Thumbnail choice: res 0 with no bitmap uses the app icon passed through
            // applyAlphaFilter; a given bitmap is used as is; otherwise res is decoded as a
            // resource id.
            if (res == 0 && bm == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.applog);
                thumb = applyAlphaFilter(bitmap);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else if (bm != null) {
                thumb = bm;
                msg.setThumbImage(thumb);
                bm.recycle();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
                thumb = bitmap;
                msg.setThumbImage(thumb);
                bitmap.recycle();
            }
        }

        // Title and description are set on both kinds of message.
        msg.title = title;
        msg.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // A type of 0 sends to a chat session; any other value sends to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    private void attachLocalImage(WXMediaMessage msg, String localImagePath) {
        Bitmap image = null;
        try {
            // A missing file is logged and leaves image null, so the message goes out with no
            // media object.
            image = BitmapFactory.decodeStream(new FileInputStream(localImagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (image == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(image);
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 150 by 150 with filtering, whatever the source aspect ratio.
        Bitmap bmp = Bitmap.createScaledBitmap(image, 150, 150, true);
        msg.setThumbImage(bmp);
        image.recycle();
    }

    private boolean isWeChatInstalled() {
        // A new API object is created and registered with ShareConfig.shareUrl on every check.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(ShareConfig.shareUrl);
        return api.isWXAppInstalled();
    }

    public Bitmap applyAlphaFilter(Bitmap originalBitmap) {
        // Null input gives null, and shareToWeChat passes the icon's decoded bitmap straight in.
        if (originalBitmap == null) {
            return null;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        int index = 0;
        // Pixels are read row by row, so index equals y times width plus x, the row-major layout
        // that createBitmap expects.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[index] = blendColorAlpha(originalBitmap.getPixel(x, y));
                index++;
            }
        }

        // Color.rgb sets alpha to 255, so every pixel of the new bitmap is opaque.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int blendColorAlpha(int color) {
        // Each colour channel is blended against its own pixel's alpha, and the alpha is then
        // dropped.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = blendChannel(red, alpha);
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);
        return Color.rgb(red, green, blue);
    }

    // Composites one channel over a white background
    private int blendChannel(int color, int alpha) {
        // Example: channel 100 at alpha 128 gives 12800 / 255 = 50, plus 127, which is 177; alpha
        // 255 keeps the channel, and alpha 0 gives 255.
        color = color * alpha / 255 + 255 - alpha;
        return color > 255 ? 255 : color;
    }

    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        // In landscape the status bar and its background view are hidden; any other orientation
        // shows both again.
        if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
            LoginUtils.setShowStatusBar(this, false);
            LoginUtils.applyStatusBar(this);
            backgroundView.setVisibility(View.GONE);
        } else {
            LoginUtils.setShowStatusBar(this, true);
            LoginUtils.applyStatusBar(this);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    private void bindVideoDetail(ShortVideoDetailData data) {
        // The play count is shown with a counter suffix appended.
        playCountText.setText(data.getData().getAdvoFlow() + "次播放");

        // Only the text before the first space is kept, so "A B" shows "A"; a null value or one
        // without a space is shown as it is.
        if (data.getData().getAdvoCaTime() != null && data.getData().getAdvoCaTime().contains(" ")) {
            timeText.setText(data.getData().getAdvoCaTime().split(" ")[0]);
        } else {
            timeText.setText(data.getData().getAdvoCaTime());
        }
        // The two level names are joined with no separator.
        courseTitleText.setText(data.getData().getTwoLevelName() + data.getData().getTypelevelname());
        titleText.setText(data.getData().getAdvoTitle());
        // An empty summary hides the open toggle, so the summary panel cannot be opened.
        if (TextUtils.isEmpty(data.getData().getAdvoSummary())) {
            openText.setVisibility(View.GONE);
        } else {
            openText.setVisibility(View.VISIBLE);
            describeText.setText(data.getData().getAdvoSummary());
        }
        // Key and title are kept for the share dialog.
        videoKeyId = data.getData().getAdvoKeyid();
        videoTitle = data.getData().getAdvoTitle();
        // The cover, share button and unlocked state are set before loadUrl starts the new video.
        playerView.setCoverUrl(data.getData().getAdvoGraphic()).setShareVisible(true).setScreenLocked(false)
                .loadUrl(data.getData().getAdvoUrl(), data.getData().getAdvoTitle());


    }


    @Override
    public void onClick(View v) {
        // Each toggle shows one of the panel and the open button and hides the other.
        switch (v.getId()) {
            case R.id.close_tv:
                describeLayout.setVisibility(View.GONE);
                openText.setVisibility(View.VISIBLE);
                break;
            case R.id.open_tv:
                describeLayout.setVisibility(View.VISIBLE);
                openText.setVisibility(View.GONE);
                break;
        }
    }
}
