/*
 * Shows the web page passed in the "link" extra inside a WebView and lets the user share that page
 * to WeChat. onCreate reads the extras and, unless the boolean extra iskefu is true, appends an
 * isType=1 query parameter; findViews then configures the WebView and loads the result. Tapping
 * the share icon opens SharePopupWindow, whose two share buttons call shareToWeixin with scene 0
 * (chat) or 1 (timeline). shareToWeixin checks that WeChat is installed before building and
 * sending the message. The url field is used for both loading and sharing, so the shared link
 * carries the appended parameter.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 广告界面 webview
 */
public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    /**
     * Comes from the "link" extra and may be extended with isType=1 in onCreate; it is read later
     * both by loadUrl in findViews and by the share buttons.
     */
    private String url;

    /**
     * Anchor view below which the share popup is shown.
     */
    private LinearLayout my_ll;
    private ImageView id_share;

    /**
     * Called at the end of onCreate, after url has its final value, because it ends by loading
     * that url.
     */
    private void findViews() {

        id_share = (ImageView) findViewById(R.id.id_share);

        // The share icon is hidden whenever the "state" extra is non-empty; otherwise it is hidden
        // only when isFunctionEnabled(0) returns true.
        if (getIntent().getStringExtra("state") != null && !getIntent().getStringExtra("state").isEmpty()) {
            id_share.setVisibility(View.GONE);
        }else{
            if (WxFunctionUtil.isFunctionEnabled(0)){
                id_share.setVisibility(View.GONE);
            }
        }

        id_share.setOnClickListener(this);

        my_ll = findViewById(R.id.my_ll);

        webView = (WebView) findViewById(R.id.guanggao_web);
        WebSettings webSettings = webView.getSettings();
        // Zoom controls are turned on here, but the later setBuiltInZoomControls(false) call on
        // the same settings object wins, so they end up off.
        webView.getSettings().setSupportZoom(true);// 支持缩放
        webSettings.setBuiltInZoomControls(true);// 可以缩放

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");// 设置成utf-8
        // Form data and password saving are both switched off for pages shown here.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false); // 关闭密码保存提醒功能
        // 移除系统注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        // 开启 DOM 存储
        webView.getSettings().setDomStorageEnabled(true);
        // 支持js脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // 关闭缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 拿到焦点
        webView.requestFocus();
        // http(s) 链接在本页加载，其他链接交给外部应用
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // A null url returns false, which leaves the load to the WebView itself.
                if (url == null) {
                    return false;
                }
                // http and https links are loaded in this same WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return false;
                }
                 /*         打开第三方程序         */
                try {
                    // Any other scheme is handed to an external app as a browsable VIEW intent.
                    // Clearing the component and selector makes Android resolve it only by action,
                    // data and category. If no app can handle it, the exception is swallowed and
                    // nothing happens.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e1) {
                }
                // Returning true stops the WebView from trying to load the non-http scheme itself.
                return true;
            }

        });
        webView.loadUrl(url);
    }


    // 初始化微信数据
    private boolean isWeChatInstalled() {
        // A new IWXAPI is created and registered with BaseActivity.appKey on every call; only the
        // install check result is returned.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activityContext, null);

        wxApi.registerApp(BaseActivity.appKey);
        // 判断是否安装微信
        boolean isSopport = wxApi.isWXAppInstalled();
        return isSopport;
    }

    /**
     * Full-screen share sheet with chat and timeline targets; the album row is hidden and tapping
     * the background dismisses it.
     */
    private class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        public SharePopupWindow(Context context) {
            super(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_layout_tuiguang, null);

            // 微信好友
            contentView.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);

            // 微信朋友圈
            contentView.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);

            // 相册
            contentView.findViewById(R.id.xiangce_ll).setOnClickListener(this);

            // 取消
            contentView.findViewById(R.id.diss_tv).setOnClickListener(this);

            // With MATCH_PARENT size and a transparent background, the content view covers the
            // screen. This is why a tap outside the buttons reaches the dismiss listener set
            // below.
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);

            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The album entry is registered as a click target above but hidden here, so it cannot
            // be tapped.
            contentView.findViewById(R.id.xiangce_ll).setVisibility(View.GONE);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(contentView);
        }

        @Override
        public void onClick(View v) {
            // Any exception thrown while building or sending the share is caught, and the failure
            // text is passed to showProgress.
            try {
                String timeStamp = String.valueOf(System.currentTimeMillis());
                switch (v.getId()) {
                    case R.id.diss_tv:
                        dismiss();
                        break;
                    // Scene 0 sends to a chat. The final 0 selects the app logo as the thumbnail.
                    case R.id.vitamio_media_controller_share_wx:
                        // 微信
                        shareToWeixin(0, url,
                                "示例学堂新手大礼包限时领取，任意模块尽享1折！", "每天10分钟，轻松过职称",
                                0);
                        dismiss();
                        break;
                    // Scene 1 sends to the timeline with the same link, title and description.
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        // 微信朋友圈
                        shareToWeixin(1, url,
                                "示例学堂新手大礼包限时领取，任意模块尽享1折！", "每天10分钟，轻松过职称",
                                0);
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                showProgress("分享失败");
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // 处理手机 返回键
        super.onBackPressed();
        // Runs after super.onBackPressed(); clearCache(true) also removes the WebView's on-disk
        // cache files.
        webView.clearCache(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_share:
                // A new popup is built on every tap and dropped down below my_ll.
                SharePopupWindow popupWindow = new SharePopupWindow(activityContext);
                popupWindow.showAsDropDown(my_ll);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_act_layout);
        TextView textView = (TextView) findViewById(R.id.title_tv);
        Intent intent = getIntent();
        // If the extra is missing, url is null, and the contains calls below would throw.
        url = intent.getStringExtra("link");
        String string = intent.getStringExtra("title");
        // Falls back to "在线客服" as the title when no "title" extra is given.
        textView.setText(string == null ? "在线客服" : string);
        // When iskefu is true, the title bar is hidden and url is left unchanged.
        if (intent.getBooleanExtra("iskefu", false)) {
            findViewById(R.id.titlelayout).setVisibility(View.GONE);
        } else if (!App.isPaused) {
            // Uses & when a query already exists, otherwise ?. For example, "page?x=1" becomes
            // "page?x=1&isType=1" and "page" becomes "page?isType=1". Both branches after iskefu
            // append the same parameter whatever App.isPaused holds.
            if (url.contains("?")) {
                url = url + "&isType=1";
            } else {
                url = url + "?isType=1";
            }
        } else {
            if (url.contains("?")) {
                url = url + "&isType=1";
            } else {
                url = url + "?isType=1";
            }
        }
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears memory and disk cache when the activity is destroyed.
        webView.clearCache(true);
    }

    /**
     * "0": 好友,
     * 其他: 朋友圈
     **/
    public void shareToWeixin(int sType, String url, String title, String description, int drawableId) {
        // Without WeChat installed, a toast is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        // When either title or description is non-empty, a webpage message pointing at url is
        // sent. Only when both are empty is url treated as a local image file path.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // drawableId 0 selects the app logo. Any other value is decoded as a resource id, so
            // it must name a bitmap resource.
            if (drawableId == 0) {
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
                msg.setThumbImage(bmp);
                // The bitmap is recycled right after setThumbImage has been given it.
                bmp.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(), drawableId);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        } else {
            msg = new WXMediaMessage();
            attachThumbImage(msg, url);
        }
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Millisecond time gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // sType 0 maps to a chat session; every other value maps to the timeline.
        req.scene = sType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // wxApi is a field, not the local variable created in isWeChatInstalled.
        wxApi.sendReq(req);
    }

    /**
     * Reads path as a local file. If it is missing or cannot be decoded, the method returns and
     * msg is left with no media object or thumbnail.
     */
    private void attachThumbImage(WXMediaMessage msg, String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        // The full-size bitmap becomes the image payload. A scaled copy is made for the thumbnail
        // before the original is recycled.
        msg.mediaObject = new WXImageObject(bitmap);
        // The thumbnail is scaled to 150x150 px.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(scaledBitmap);
        bitmap.recycle();
    }
}
