/*
 * Displays one encyclopedia article passed in through Intent extras, and below it up to three
 * recommended articles fetched with OkHttp, plus a bottom popup that shares the article link to a
 * WeChat chat or timeline. onCreate binds the views, then loadArticleFromIntent fills the header,
 * renders the HTML body in a WebView and, unless the "mHide" extra is set, posts a recommendation
 * request tagged 8888. The main-looper handler acts on message codes carrying the reply text in
 * obj. Code 8888 runs a strict parse that may fall back to a second request tagged 2430295. Both
 * paths end in setupRecycler, which builds the list, binds the share button and ends the loading
 * state.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.bean.ExaminationEncyclopediaContentHomeRyTools;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.ArticleAdapter;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医药百科 文章内容
 */

public class ExaminationEncyclopediaContentHomeActivity extends BaseActivity {

    private Context context;

    /**
     * Collects every parsed recommendation in reply order. It is cleared only before the fallback
     * request.
     */
    private List<ExaminationEncyclopediaContentHomeRyTools> referralList = new ArrayList<>();
    /**
     * Filled in setupRecycler with at most the first three entries of referralList; this is the
     * list the adapter shows.
     */
    private List<ExaminationEncyclopediaContentHomeRyTools> referralList1 = new ArrayList<>();

    private TextView homeTitleTv; //标头
    private TextView usernameTv; //用戶名
    private TextView contentTitleTv; //文章标题
    private TextView contentNumTv; //文章阅读人数
    private TextView contentDateTv; //文章发布时间
    private WebView contentWv; //文章内容
    private RecyclerView contentRv; //相关文章推荐列表
    private ImageView contentImageHead; //文章发布者头像
    private LinearLayout gone;
    private ArticleAdapter referralAdapter;

    private String username;
    private String title, num, date, headimg, content;
    private SwipeRefreshLayout swipe; //刷新控件
    /**
     * Checked in loadArticleFromIntent to decide whether the loading dialog is shown.
     */
    private boolean isFirst = true;
    private LinearLayout share;
    /**
     * Cleared when the handler receives message code 1.
     */
    private boolean lading;
    private ToastUtils toast;  //消息提示框
    private LinearLayout gone_;

    /**
     * Comes from the mTypeLevelUrlName extra and becomes the first path segment of the share URL.
     */
    private String typeLevelUrlName; //分享链接中的分类路径名
    /**
     * Comes from the mArticleId extra. It is sent as the "id" form field and also forms the last
     * path segment of the share URL.
     */
    private String articleId; //文章id
    private PopupWindow popupWindow;
    private String homeTitle;
    /**
     * Read from the "items" preferences. Both level fields are replaced together by fixed defaults
     * when either one is empty.
     */
    private String levelName1;
    private String levelId1;

    //*****************************************分享功能
    private View popupView;
    private LinearLayout layout_pengyouquan;
    private LinearLayout layout_learn;

    ImageView imgClose;

    /**
     * Bound to the main looper, so every case runs on the UI thread and may touch views directly.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // The cast runs for every message code before the switch, so obj is expected to be a
            // String or null for all codes.
            String data = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    lading = false;
                    break;
                case 8888:
                    // A true result means some item lacked headimg or visitnum. The items already
                    // parsed are then dropped and a second request is sent to fill the list;
                    // otherwise the list is shown at once.
                    if (parseReferralsStrict(data)) {
                        referralList.clear();
                        String pereferred_article_list = App.peHost + "/referral/findReferralList";
                        // The fallback request is tagged 2430295, so its reply goes through the
                        // lenient parse in the next case.
                        postReferralRequest(pereferred_article_list, 2430295);
                    } else {
                        setupRecycler();
                    }
                    break;
                case 2430295: //获取推荐文章
                    // The lenient parse keeps everything it reads before any exception, so
                    // setupRecycler still runs with a partial or empty list.
                    parseReferralArticles(data);
                    setupRecycler();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Kept as a field, so formatDate returns the last successful result when a parse fails, or
     * null if none has succeeded yet.
     */
    String formattedDate;

    /**
     * 请求推荐文章列表
     *
     * @param path 请求地址
     * @param type 结果回调的消息类型
     */
    private void postReferralRequest(String path, final int type) {
        // A new client is created per request. The form sends articleId with fixed type "2" and
        // articleType "1".
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        FormBody formBody = new FormBody.Builder()
                .add("id", articleId)
                .add("type", "2")
                .add("articleType", "1")
                .build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(path)
                .build();
        //new call
        new Thread(() -> {
            // enqueue runs the call on OkHttp's dispatcher and invokes the callback on a
            // background thread. The callback receives this activity and the message code to
            // report under.
            Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new ReferralCallback(this, type));
        }).start();
    }

    private void setupRecycler() {

        // Overrides canScrollHorizontally to false, which turns off horizontal scrolling for the
        // recommendation list.
        contentRv.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        // Keeps only indexes 0 to 2. Five parsed items give three rows, and two give two.
        for (int i = 0; i < referralList.size(); i++) {
            if (i <= 2) {//最多取前三条
                referralList1.add(referralList.get(i));//挑选部分数据,而不是全部数据
            }
        }

        int size = referralList1.size();


        System.out.println(referralList.size());
        System.out.println();

        // The cache size equals the item count, at most three, so every row stays cached once
        // bound.
        contentRv.setItemViewCacheSize(referralList1.size());

        referralAdapter = new ArticleAdapter(referralList1);
        // With nested scrolling off and focus disabled, the list leaves scrolling to its enclosing
        // layout and does not take focus when shown.
        contentRv.setNestedScrollingEnabled(false);
        contentRv.setHasFixedSize(true);
        contentRv.setFocusable(false);
        contentRv.setAdapter(referralAdapter);


        // The share button's click listener is attached only here, after the recommendations are
        // shown.
        bindShareClick();

        // Ends the loading state only after the list and the share button are set up.
        finishLoading();

    }

    /**
     * Reads every referralArticle entry with getString, so any missing field throws and stops the
     * loop. Entries read before the failure remain in referralList.
     */
    private void parseReferralArticles(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // The data.referralArticle path is looked up again from the root for the loop bound
            // and for each field.
            for (int i = 0; i < object.getJSONObject("data").getJSONArray("referralArticle").length(); i++) {

                String title = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("title");

                String num = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("visitnum");

                String date = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("insertdate");

                String headimg = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("headimg");

                String content = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("articlecontent");

                String id = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("id");

                String urlname = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("urlname");
                String username = object.getJSONObject("data").getJSONArray("referralArticle")
                        .getJSONObject(i).getString("username");

                // Arguments are passed in the order title, visit count, insert date, head image,
                // content, id, url name, user name.
                ExaminationEncyclopediaContentHomeRyTools p = new ExaminationEncyclopediaContentHomeRyTools(title, num, date,
                        headimg, content, id, urlname, username);

                referralList.add(p);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //格式化时间
    private String formatDate(String date) {
        // Parses the full date-time pattern with the default locale and re-formats it without the
        // year or seconds. A null input returns the current formattedDate value unchanged.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date1 = sdf.parse(date);
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                formattedDate = sdf1.format(date1);

            } catch (ParseException e1) {
                // On a parse failure the previous formattedDate is returned, so the label may show
                // an earlier value or null.
                e1.printStackTrace();
            }
        }
        return formattedDate;
    }

    /**
     * Returns true at the first entry lacking headimg or visitnum, after the earlier complete
     * entries have already been added. For example, if entries 0 and 1 are complete and entry 2
     * lacks visitnum, two items are added and true is returned, and the caller then clears the
     * list. Returns false when every entry has both keys, or when a JSON exception stops the loop.
     */
    private boolean parseReferralsStrict(String data) {
        try {
            JSONObject object = new JSONObject(data);

            for (int i = 0; i < object.getJSONObject("data").getJSONArray("referralArticle").length(); i++) {
                // Only the presence of the keys is checked, so a key holding an empty value still
                // counts as present.
                boolean headimg1 = object.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).has("headimg");
                boolean visitnumb = object.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).has("visitnum");

                if (headimg1 && visitnumb) {
                    String title = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("title");

                    String num = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("visitnum");

                    String date = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("insertdate");

                    String headimg = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("headimg");

                    String content = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("articlecontent");

                    String id = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("id");

                    String urlname = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("urlname");
                    String username = object.getJSONObject("data").getJSONArray("referralArticle")
                            .getJSONObject(i).getString("username");


                    ExaminationEncyclopediaContentHomeRyTools p = new ExaminationEncyclopediaContentHomeRyTools(title, num, date,
                            headimg, content, id, urlname, username);

                    referralList.add(p);

                } else {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //显示底部分享弹窗
    private void showExclusiveCardPopup() {

        // The popup height is half the screen width; for example, a width of 1080 px gives 540 px.
        int pHeight_s = getScreenWidth(this) / 2;

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup size comes from the PopupWindow constructor and
        // not from the layout's root params.
        popupView = inflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);
        LinearLayout linearLayout = popupView.findViewById(R.id.exclusive_card_popup_layout);

        // The whole popup fades in while its inner layout slides up from the bottom.
        Animation animation_fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in);
        popupView.startAnimation(animation_fade_in);
        Animation animation_bottom_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in);
        linearLayout.startAnimation(animation_bottom_in);


        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕宽度
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width_ = dm.widthPixels;
        popupWindow = new PopupWindow(popupView, width_, pHeight_s);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window while the popup is open. The dismiss listener restores full
        // opacity.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {

                setWindowAlpha(1f);

            }
        });
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);


        // The anchor view only supplies the window token. Placement comes from the bottom-center
        // gravity with zero offsets.
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Dismisses the loading dialog, reveals the content container hidden at load start and stops
     * the refresh indicator. It is reached either from setupRecycler or directly when
     * recommendations are hidden.
     */
    private void finishLoading() {
        dismissLoadingDialog();
        gone.setVisibility(View.VISIBLE);
        swipe.setRefreshing(false); //隐藏刷新界面
    }

    private void loadArticleFromIntent() {
        // context is assigned here, before setupRecycler uses it to build the layout manager.
        context = ExaminationEncyclopediaContentHomeActivity.this;
        if (isFirst) {
            showLoadingDialog("", true);
        }
        // The content container stays hidden until finishLoading runs.
        gone.setVisibility(View.GONE);

        username = getIntent().getStringExtra("username");
        // A null, empty or whitespace-only user name all fall back to the same default label.
        if (username == null) {
            usernameTv.setText("示例学堂");
        }else if (username.length() == 0){
            usernameTv.setText("示例学堂");
        } else if (username.toString().trim().length() == 0) {
            usernameTv.setText("示例学堂");
        } else {
            usernameTv.setText(username);
        }

        homeTitle = getIntent().getStringExtra("mHomeTitle");
        if (!TextUtils.isEmpty(homeTitle)) {
            homeTitleTv.setText(homeTitle);
        }

        title = getIntent().getStringExtra("mInfoTitle");
        if (!TextUtils.isEmpty(title)) {
            contentTitleTv.setText(title);
        }

        num = getIntent().getStringExtra("mVisitNum");
        if (!TextUtils.isEmpty(num)) {
            // The count is prefixed with the read label; for example, an extra of "120" shows
            // "阅读120".
            contentNumTv.setText("阅读" + num);
        }

        date = getIntent().getStringExtra("mInsertDate");
        if (!TextUtils.isEmpty(date)) {
            contentDateTv.setText(formatDate(date));
        }

        headimg = getIntent().getStringExtra("mHeadImg");
        if (!TextUtils.isEmpty(headimg)) {
            // Loads the avatar as a circular image. Nothing is loaded when the extra is empty, so
            // the ImageView keeps its layout default.
            ImageLoadRequest request_ = ImageLoader2.with(this).load(headimg);
            request_.circle(true); //圆形图片
            request_.into(contentImageHead);
        }

        content = getIntent().getStringExtra("mArticleContent");
        if (!TextUtils.isEmpty(content)) {
            contentWv.removeJavascriptInterface("searchBoxJavaBridge_");
            contentWv.removeJavascriptInterface("accessibility");
            contentWv.removeJavascriptInterface("accessibilityTraversal");
            // The injected style keeps images at natural size and gives the body 15 px side and
            // top margins, a 17 px font, 70 px line height and word wrapping.
            String head = "<header>"
                    + "<style type=\"text/css\"> "
                    + "img {width:auto;height:auto;}"
                    + "body {margin-right:15px;margin-left:15px;margin-top:15px;font-size:17px;line-height:70px;letter-spacing:1px;word-wrap:break-word;}"
                    + "</style></header>";
            // The article HTML goes straight after the style head inside the html element.
            String html = "<html>" + head + content + "</html>";
            contentWv.getSettings().setUseWideViewPort(true);
            contentWv.getSettings().setLoadWithOverviewMode(true);
            // TEXT_AUTOSIZING exists from API 19, so older versions fall back to SINGLE_COLUMN.
            if (Build.VERSION.SDK_INT >= 19) {
                contentWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                contentWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }

            contentWv.getSettings().setDefaultTextEncodingName("UTF-8");
            // The encoding is given as UTF-8 so non-ASCII article text is decoded correctly, and
            // the data is passed as is, with no base64 or URL encoding.
            contentWv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

        typeLevelUrlName = getIntent().getStringExtra("mTypeLevelUrlName");

        articleId = getIntent().getStringExtra("mArticleId");
        if (!TextUtils.isEmpty(articleId)) {
            System.out.println("文章id：" + articleId);
        }
        // Both level values are read here together with the article extras, before the
        // recommendation request is sent.
        SharedPreferences sharedPreferences2 = getSharedPreferences("items", MODE_PRIVATE);
        levelName1 = sharedPreferences2.getString("level_name", "");
        levelId1 = sharedPreferences2.getString("level_id", "");
        if ((levelName1.equals("")) || (levelId1.equals(""))) {
            levelName1 = "全国";
            levelId1 = "2831";
        }

        //获取推荐文章列表
        String isHide = getIntent().getStringExtra("mHide");
        // Any non-empty mHide value skips the request, hides the recommendation area and ends
        // loading immediately.
        if (TextUtils.isEmpty(isHide)) {
            String pereferred_article_list = App.peHost + "/referral/findReferralList";
            postReferralRequest(pereferred_article_list, 8888);
        } else {
            gone_.setVisibility(View.GONE);
            finishLoading();
        }

        // Disabling the swipe layout means pull-to-refresh can never start on this screen.
        swipe.setEnabled(false);
        swipe.setRefreshing(false);

    }

    /**
     * Each click rebuilds the share URL from the current typeLevelUrlName and articleId: the first
     * becomes the first path segment, then "zixun", then articleId with ".html".
     */
    private void bindShareClick() {
        share.setOnClickListener(v -> {

            //分享的链接地址
            String urlShare = "https://www.exampleschool.example/" + typeLevelUrlName + "/zixun/" + articleId + ".html";
            System.out.println(urlShare);
            // showExclusiveCardPopup must come first because it inflates the popupView that
            // bindShareButtons searches.
            showExclusiveCardPopup();
            bindShareButtons(urlShare);
        });
    }


    /**
     * Both buttons share the article title with an empty description and thumbnail id 0, so the
     * app logo is used. Argument 0 targets a chat session and 1 targets the timeline.
     */
    private void bindShareButtons(final String urlShare) {
        //分享微信或分享微信朋友圈
        layout_pengyouquan = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_wx);
        layout_learn = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_friend);

        //微信
        layout_pengyouquan.setOnClickListener(v -> {
            shareToWeChat(0, urlShare, title, "", 0);
        });

        layout_learn.setOnClickListener(v -> {
            shareToWeChat(1, urlShare, title, "", 0);
        });
    }


    /**
     * Binds every view field and the back button. It must run before loadArticleFromIntent, which
     * writes into these views.
     */
    private void initViews() {

        homeTitleTv = (TextView) findViewById(R.id.tetle_tv);
        usernameTv = (TextView) findViewById(R.id.id_username_tv);
        contentTitleTv = (TextView) findViewById(R.id.examination_encyclopedia_content_home_title);
        contentNumTv = (TextView) findViewById(R.id.examination_encyclopedia_content_home_read);
        contentDateTv = (TextView) findViewById(R.id.examination_encyclopedia_content_home_date);
        contentWv = (WebView) findViewById(R.id.examination_encyclopedia_content_home_info);
        contentRv = (RecyclerView) findViewById(R.id.examination_encyclopedia_content_home_ry);
        contentImageHead = (ImageView) findViewById(R.id.examination_encyclopedia_content_home_img);
        gone = (LinearLayout) findViewById(R.id.examination_encyclopedia_content_home_gone);
        share = (LinearLayout) findViewById(R.id.examination_encyclopedia_content_home_share);
        swipe = (SwipeRefreshLayout) findViewById(R.id.examination_encyclopedia_content_home_swipe);
        gone_ = (LinearLayout) findViewById(R.id.activity_examination_encyclopedia_content_home_gone);

        imgClose = (ImageView) findViewById(R.id.id_gobcak_iv);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //检查手机上是否安装了微信
    private boolean isWeChatInstalled() {
        // Creates an API instance and registers it with ShareConfig.shareUrl as the app id before
        // checking whether the app is installed.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activityContext, null);
        iwxapi.registerApp(ShareConfig.shareUrl);
        boolean isWXAppInstalled = iwxapi.isWXAppInstalled();
        return isWXAppInstalled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_encyclopedia_content_home);
        initViews();
        loadArticleFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending referral messages so that setupRecycler is not run after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        cancelToast();
    }

    /**
     * 分享网页到微信好友或朋友圈
     */
    public void shareToWeChat(int type, String url, String title, String description, int thumbResId) {
        boolean fal = isWeChatInstalled();
        // Without the app installed, only a toast is shown and nothing is sent.
        if (!fal) {

            Toast toast = ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG);
            toast.show();

        } else {

            WXWebpageObject webpage; //url
            WXMediaMessage msg;
            // When both the title and the description are empty, the message carries no webpage
            // object, so the URL is not included.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
                msg = new WXMediaMessage();
            } else {
                webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                msg = new WXMediaMessage(webpage);
                // A thumbnail id of 0 selects the app logo; any other id is decoded as given. Each
                // bitmap is attached and then recycled.
                if (thumbResId == 0) {
                    Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog); //logo
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                } else {
                    Bitmap thumb = BitmapFactory.decodeResource(activityContext.getResources(), thumbResId);//logo
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }
            }
            msg.title = title;
            msg.description = description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Type 0 sends to a chat session; any other value sends to the timeline.
            req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    /**
     * popwindow显示总会让后面布局变暗，这里使布局变回来
     *
     * @param bgAlpha 窗口透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the whole activity window behind the popup, and 1 restores it.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 获取屏幕宽度
     */
    private static int getScreenWidth(Activity context) {
        // Returns the default display width in pixels, which showExclusiveCardPopup halves to get
        // the popup height.
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

}
