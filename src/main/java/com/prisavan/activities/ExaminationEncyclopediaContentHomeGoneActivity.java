/*
 * Shows one article whose fields all arrive as Intent extras: a header with title, author label,
 * read count, date and image, and an HTML body rendered in a WebView. onCreate binds the views,
 * then loadArticle copies the extras into them and calls showContent. Pull-to-refresh clears
 * firstLoad and runs loadArticle again from the same Intent, so the loading dialog appears only on
 * the first pass. A share tap builds a link from two extras, opens a bottom popup that dims the
 * window, and binds its two buttons to shareToWeChat with scene 0 or 1.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.bean.ExaminationEncyclopediaContentHomeRyTools;
import com.prisavan.ShareConfig;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目下列表详情页面
 */
public class ExaminationEncyclopediaContentHomeGoneActivity extends BaseActivity {
    /**
     * Pull-to-refresh container; its listener, set in setupListeners, reloads from the Intent, and
     * showContent stops its spinner.
     */
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private LinearLayout shareLayout;
    private ToastUtils toast;
    /**
     * Hidden at the start of each loadArticle and made visible again by showContent.
     */
    private LinearLayout contentLayout;
    ImageView backIcon;
    /**
     * Replaced with a newly inflated view on each share tap, so it always refers to the latest
     * popup.
     */
    private View popupView;
    private PopupWindow bottomPopup;
    private List<ExaminationEncyclopediaContentHomeRyTools> dataList = new ArrayList<ExaminationEncyclopediaContentHomeRyTools>();
    private TextView titleView;
    private TextView usernameView;
    String  username;
    private TextView infoTitleView;
    private TextView readCountView;
    private TextView dateView;
    private WebView contentWebView;
    private ImageView headImage;
    //分享所用布局
    private LinearLayout wxShareLayout;
    private LinearLayout friendShareLayout;
    //科目下列表详情相应参数
    private String homeTitle;
    private String infoTitle;
    private String visitNum;
    private String insertDate;
    private String headImgUrl;
    private String articleContent;
    private String articleId;
    private String typeLevelUrlName;
    /**
     * True only until the first refresh; decides whether loadArticle shows the loading dialog.
     */
    private boolean firstLoad = true;

    /**
     * 设置分享事件
     */
    private void bindShareButtons(String shareUrl) {
        wxShareLayout = (LinearLayout) popupView
                .findViewById(R.id.exclusive_card_popup_wx);
        friendShareLayout = (LinearLayout) popupView
                .findViewById(R.id.exclusive_card_popup_friend);


        wxShareLayout.setOnClickListener(v -> {
            //分享到微信好友
            shareToWeChat(0, shareUrl, infoTitle, "", 0);
        });
        friendShareLayout.setOnClickListener(v -> {
            //分享到微信朋友圈
            shareToWeChat(1, shareUrl, infoTitle, "", 0);
        });

    }


    /**
     * 弹出底部分享窗口
     */
    private void showExclusiveCardPopup() {

        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so every call builds a new view tree and new animations start
        // on it.
        popupView = layoutInflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);
        LinearLayout layout = (LinearLayout) popupView
                .findViewById(R.id.exclusive_card_popup_layout);
        popupView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.my_exclusive_card_fade_in));
        layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.my_exclusive_card_bottom_in));

        // 新建PopupWindow对象
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is the full display width and height is half of it, e.g. a 1080 px wide display
        // gives a 1080 x 540 px popup.
        bottomPopup = new PopupWindow(popupView, metrics.widthPixels, getScreenWidth(this) / 2);

        // Focusable and outside-touchable, with a background drawable set, lets a tap outside the
        // popup or the back key close it.
        bottomPopup.setFocusable(true); // 设置PopupWindow可获得焦点
        // 设置PopupWindow外部区域是否可触摸
        bottomPopup.setOutsideTouchable(true);
        bottomPopup.setBackgroundDrawable(new BitmapDrawable()); // 设置背景图片

        //设置背景亮度
        setWindowAlpha(0.5f);

        // Every way of dismissing the popup goes through this listener, so the 0.5 dim set above
        // is always put back to 1.
        bottomPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        bottomPopup.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Reads the default display metrics each call and returns the width in pixels; used above to
     * size the popup height.
     */
    private static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * The null check lets onDestroy call this when no toast object exists.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews can find views, and views must be bound before
        // loadArticle writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_encyclopedia_content_home);
        initViews();
        loadArticle();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tetle_tv);
        usernameView = (TextView) findViewById(R.id.id_username_tv);
        infoTitleView = (TextView) findViewById(R.id.examination_encyclopedia_content_home_title);
        readCountView = (TextView) findViewById(R.id.examination_encyclopedia_content_home_read);
        dateView = (TextView) findViewById(R.id.examination_encyclopedia_content_home_date);
        contentWebView = (WebView) findViewById(R.id.examination_encyclopedia_content_home_info);
        RecyclerView recycleView = (RecyclerView) findViewById(R.id.examination_encyclopedia_content_home_ry);
        headImage = (ImageView) findViewById(R.id.examination_encyclopedia_content_home_img);
        contentLayout = (LinearLayout) findViewById(R.id.examination_encyclopedia_content_home_gone);
        shareLayout = (LinearLayout) findViewById(R.id.examination_encyclopedia_content_home_share);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.examination_encyclopedia_content_home_swipe);
        emptyLayout = (LinearLayout)findViewById(R.id.activity_examination_encyclopedia_content_home_gone) ;
        // The back icon closes the activity.
        backIcon = (ImageView) findViewById(R.id.id_gobcak_iv);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each optional text extra changes its view only when it is non-empty, so a missing extra
     * leaves the layout's own text. Because every refresh reads the same Intent, a reload shows
     * the same values again.
     */
    private void loadArticle(){
        if (firstLoad) {
            showLoadingDialog("", true);
        }
        contentLayout.setVisibility(View.GONE);
        username = getIntent().getStringExtra("username");
        // A null, empty or whitespace-only username falls back to a fixed default label.
        if (username == null || username.length()==0 || username.toString().trim().length()==0) {
            usernameView.setText("在线学堂");

        }else {
            usernameView.setText(username);

        }
        homeTitle = getIntent().getStringExtra("mHomeTitle");
        if (!TextUtils.isEmpty(homeTitle)) {
            titleView.setText(homeTitle);
        }

        infoTitle = getIntent().getStringExtra("mInfoTitle");
        if (!TextUtils.isEmpty(infoTitle)) {
            infoTitleView.setText(infoTitle);
        }

        visitNum = getIntent().getStringExtra("mVisitNum");
        if (!TextUtils.isEmpty(visitNum)) {
            // The count is shown after a fixed prefix, e.g. an mVisitNum of "120" appears as the
            // prefix followed by 120.
            readCountView.setText("阅读" + visitNum);
        }

        insertDate = getIntent().getStringExtra("mInsertDate");
        if (!TextUtils.isEmpty(insertDate)) {
            dateView.setText(insertDate);
        }

        headImgUrl = getIntent().getStringExtra("mHeadImg");
        if (!TextUtils.isEmpty(headImgUrl)) {
            ImageLoadRequest loadRequest = ImageLoader2.with(this)
                    .load(headImgUrl);
            loadRequest.skipMemoryCache(true);
            loadRequest.into(headImage);
        }


        articleContent = getIntent().getStringExtra("mArticleContent");
        if (!TextUtils.isEmpty(articleContent)) {
            // The three named JavaScript interfaces are removed from the WebView before any page
            // is loaded into it.
            contentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            contentWebView.removeJavascriptInterface("accessibility");
            contentWebView.removeJavascriptInterface("accessibilityTraversal");
            // The extra's HTML is inserted as is into a page with an inline style: images keep
            // their natural size, and the body gets 15px left, right and top margins, a 17px font,
            // 70px line height and 1px letter spacing.
            String dataProduct = "<html><header><style type=\"text/css\"> img {" +
                    "width:auto;height:auto;}" +
                    "body {margin-right:15px;margin-left:15px;margin-top:15px;font-size:17px;line-height:70px;letter-spacing:1px;word-wrap:break-word;}" +
                    "</style></header>" +
                    articleContent + "</html>";
            // A wide viewport with overview mode makes the page start zoomed out to fit the
            // WebView width.
            contentWebView.getSettings().setUseWideViewPort(true);
            contentWebView.getSettings().setLoadWithOverviewMode(true);
            //自适应屏幕
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // TEXT_AUTOSIZING exists only from KITKAT (API 19); earlier versions get
                // SINGLE_COLUMN instead.
                contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
            contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // The HTML is passed with an explicit UTF-8 encoding so Chinese text is decoded
            // correctly, and as is, with no base64 or URL encoding.
            contentWebView.loadDataWithBaseURL(null, dataProduct, "text/html", "UTF-8", null);
        }

        // These two extras are kept only to build the share link when the share button is tapped.
        typeLevelUrlName = getIntent().getStringExtra("mTypeLevelUrlName");

        articleId = getIntent().getStringExtra("mArticleId");

        emptyLayout.setVisibility(View.GONE);

        // Called on each load; the set-listener calls replace the previous listeners rather than
        // stacking new ones.
        setupListeners();
        showContent();



    }

    /**
     * 切换到内容页面
     */
    private void showContent() {
        // Because loadArticle works synchronously, this runs at once, ending both the first-load
        // dialog and the refresh spinner.
        dismissLoadingDialog();
        contentLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * 设置监听事件
     */
    private void setupListeners() {

        refreshLayout.setColorSchemeColors(Color.parseColor("#FFC300"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataList.clear();
                // Cleared so later reloads rely on the refresh spinner instead of the loading
                // dialog.
                firstLoad = false;
                loadArticle();

            }
        });


        // The link is rebuilt on each tap as a fixed base followed by typeLevelUrlName, a zixun
        // segment and articleId with an .html suffix. The popup must be shown before
        // bindShareButtons, which looks its buttons up in the new popupView.
        shareLayout.setOnClickListener((View v) -> {
            //构建分享阅读地址
            String shareUrl = "https://www.study.example/" + typeLevelUrlName + "/zixun/" + articleId + ".html";

            //点击分享按钮
            showExclusiveCardPopup();
            //设置分享事件
            bindShareButtons(shareUrl);
        });
    }


    //判断手机是否安装微信
    private boolean isWeChatInstalled() {
        // Creates and registers an API object on every call and returns only whether the app is
        // installed.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activityContext, null);
        iwxapi.registerApp(ShareConfig.shareUrl);
        if (!iwxapi.isWXAppInstalled()) {
            return false;
        }
        return true;
    }


    /**
     * 分享到微信(分享对象，分享连接，主标题，副标题,logo)
     *
     * @param flag  分享到微信好友还是朋友圈  0：微信好友 1：微信朋友圈
     */
    public void shareToWeChat(int flag, String sharUrl, String Title, String content, int id) {
        // Returns after a long toast when the app is missing. If title and content are both empty
        // the message has no media object, so no link is attached; otherwise it wraps sharUrl as a
        // web page with a thumbnail, where id 0 selects the app logo resource and any other id is
        // decoded as a drawable resource.
        boolean isHaveWeChat = isWeChatInstalled();
        if (!isHaveWeChat) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        WXMediaMessage msg;
        if (TextUtils.isEmpty(Title) && TextUtils.isEmpty(content)) {
            msg = new WXMediaMessage();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = sharUrl;
            msg = new WXMediaMessage(webpage);
            if (id == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(
                        activityContext.getResources(),
                        R.mipmap.applog);
                msg.setThumbImage(thumb);
                // The bitmap is recycled only after setThumbImage has been given it.
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(
                        activityContext.getResources(), id);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = Title;
        msg.description = content;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction用于唯一标识一个请求（可自定义）
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Flag 0 sends to a chat session; any other value, not only 1, sends to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口
        wxApi.sendReq(req);
    }

    //设置背景透明度
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window: 0.5 while the share popup is shown, 1 to
        // restore.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = alpha;
        this.getWindow().setAttributes(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // 避免消息发送未被处理导致内存泄漏
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Also cancels any toast created here so it does not outlive the activity.
        cancelToast();
    }


}
