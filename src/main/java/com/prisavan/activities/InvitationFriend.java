/*
 * Shows the user's promotion posters in a swipeable pager and shares the shown one to WeChat or
 * saves it to the gallery. onCreate reads the price, commodity id and discount from the intent,
 * then initViews wires the views and requests the posters with code 546. onSuccess2 collects the
 * poster URLs, posts message 1 so onHandlerMessage feeds them to the pager adapter, and starts
 * downloading the first poster. qrBitmap is the state they share: download threads set it on the
 * main thread when their URL is the page on screen, and the share popup writes it to a file. A
 * separate dialog shows the discount as a percentage and links to the promotion center.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.WxFunctionUtil;
import transformer.DepthPageTransformer;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请好友分享页面
 */
public class InvitationFriend extends BaseActivity implements View.OnClickListener {
    /**
     * Anchor for the share popup, which is centred over it.
     */
    private LinearLayout myLayout;
    //详情
    private LinearLayout detailLayout;
    //累计可得金额
    private TextView priceText;
    //分享按钮
    private TextView shareButton;

    private ViewPager pager;//海报轮播
    //累计可得
    private Double cumulativePrice;
    //商品id
    private String commodityId;

    /**
     * A fraction as text from the "zekou" extra; showSharePopup parses it and truncates times 100,
     * so "0.15" shows 15% and "0.299" shows 29%.
     */
    private String discount;

    //海报URL集合
    private List<String> posterUrls = new ArrayList<>();

    private List<String> categoryIds = new ArrayList<>();
    //海报轮播适配器
    private PosterPagerAdapter pagerAdapter;
    //当前海报Bitmap
    private Bitmap qrBitmap;


    @SuppressLint("SetTextI18n")
    private void initViews() {
        myLayout = findViewById(R.id.myLl);
        detailLayout = findViewById(R.id.xiangqing_ll);
        priceText = findViewById(R.id.cumulativePrice_tv);
        // cumulativePrice is read here, so onCreate must set it before calling initViews.
        priceText.setText(DateStringUtils.formatTwoDecimals(cumulativePrice) + ">");
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup();
            }
        });
        shareButton = findViewById(R.id.share_rqcode_tv);
        shareButton.setOnClickListener(this);
        pager = findViewById(R.id.qrcode_img_vp);
        pager.setPageTransformer(false, new DepthPageTransformer());
        pager.setPageMargin(60);
        pagerAdapter = new PosterPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {

                // Pages come from posterUrls itself, so the position indexes it directly.
                String posterUrl = posterUrls.get(position);
                // loadQrBitmap returns before its thread finishes, so this assigns the previous
                // bitmap; qrBitmap becomes this page's poster once it has downloaded, if the page is
                // still shown then.
                qrBitmap = loadQrBitmap(posterUrl);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Requested last, so the pager and its adapter already exist when the reply is handled.
        loadPoster();
    }

    private boolean isWeChatInstalled() {
        // The app is registered with appKey on each call before asking whether WeChat is
        // installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activityContext, null);
        msgApi.registerApp(appKey);
        return msgApi.isWXAppInstalled();
    }

    //弹出推广折扣说明
    @SuppressLint("SetTextI18n")
    private void showSharePopup() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.com_inviation_popw_layout, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // A window feature has to be requested before setContentView, which runs at the end of
        // this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(0x00000000);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();


        // The dialog is sized to the whole default display.
        Display display = this.getWindowManager().getDefaultDisplay();
        wl = dialogWindow.getAttributes();
        //这里的宽高可以调整，这里采用按屏幕尺寸1:1调整
        int height = display.getHeight();
        int width = display.getWidth();
        wl.height = height;
        wl.width = width;
        dialogWindow.setAttributes(wl);

        // Throws if discount is null or not a number; that happens before the dialog is shown.
        int zk = (int) (Float.valueOf(discount) * 100);
        TextView zekouTV = view.findViewById(R.id.zekou_tv);
        zekouTV.setText(zk + "%");

        TextView gotoTv = view.findViewById(R.id.gototuiguang_tv);
        gotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, PromotionCenterActivity.class);
                startActivity(intent);
                // Closed after starting the promotion center, so returning to this page shows no
                // dialog.
                dialog.dismiss();
            }
        });

        ImageView closeIv = view.findViewById(R.id.close_iv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Starts a background download and returns the current qrBitmap at once; callers get the new
     * image only later, through the field, which is set on the main thread while the poster's page
     * is the one shown.
     */
    public Bitmap loadQrBitmap(String url) {
        // Network reads are not allowed on Android's main thread, so the download runs on its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL hpUrl = null;
                try {
                    hpUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Any I/O failure is only printed, and qrBitmap keeps its earlier value.
                try {
                    //强制转换得到HttpURLConnection
                    HttpURLConnection conn = (HttpURLConnection) hpUrl.openConnection();
                    //设置常规参数
                    conn.setDoInput(true);
                    //建立连接
                    conn.connect();
                    //得到数据流
                    InputStream is = conn.getInputStream();
                    //通过输入流得到位图
                    final Bitmap poster = BitmapFactory.decodeStream(is);
                    // A download that ends after the user has swiped on must not replace the shown
                    // page's poster, so the field is set where pages change and shares read it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Compared with the URL of the current item, so a result for a page
                            // swiped away is dropped.
                            if (url.equals(posterUrls.get(pager.getCurrentItem()))) {
                                qrBitmap = poster;
                            }
                        }
                    });
                    //关闭数据流
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // This is the value from before the download, often null on the first call.
        return qrBitmap;
    }


    private void loadPoster() {
        //获取页面操作
        requestPoster();
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    public void requestPoster() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("uid", App.loadAccount(activityContext).getUid());
        parmas.put("sessionid", App.loadAccount(activityContext).getSessionid());
        parmas.put("id", commodityId);
        String url = App.apiHost + "/fanli/getMyPoster";
        requestApiWithCode(url, "【推荐有礼】获取推广海报", parmas, 546);


    }

    class PosterPagerAdapter extends PagerAdapter {

        /**
         * Empty until setUrls, so getCount is 0 and the pager shows no pages.
         */
        List<String> urls = new ArrayList<>();

        public void setUrls(List<String> urls) {
            // Keeps the given list itself; the activity passes posterUrls, so the page count
            // follows that list.
            this.urls = urls;
        }


        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the very view it adds, so each page's key is its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activityContext, R.layout.share_image_item, null);
            //使用NetworkImageView 加载图片
            NetworkImageView imageView2 = new NetworkImageView(activityContext);

            // These page images load through App.imageLoader, apart from the bitmap loadQrBitmap
            // fetches for sharing.
            imageView2.setImageUrl(urls.get(position), App.imageLoader);
            imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView2);

            return imageView2;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_rqcode_tv:
                // A new popup is built on each tap of the share button.
                new SharePopupWindow(activityContext).showAtLocation(myLayout, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    private class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        //popupWindow的区域
        private int popupWidth;
        private int popupHeight;

        public SharePopupWindow(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.pop_layout_tuiguang, null);
            view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupHeight = view.getMeasuredHeight();
            popupWidth = view.getMeasuredWidth();
            view.findViewById(R.id.xiangce_ll).setOnClickListener(this);
            view.findViewById(R.id.diss_tv).setOnClickListener(this);
            // With function 0 enabled both WeChat buttons are hidden, leaving the gallery and
            // cancel options.
            if(WxFunctionUtil.isFunctionEnabled(0)) {
                view.findViewById(R.id.vitamio_media_controller_share_wx).setVisibility(View.GONE);
                view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setVisibility(View.GONE);
            }
            setInputMethodMode(INPUT_METHOD_NEEDED);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);//点击外部可关闭
            this.setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            //为popupWindow设置透明背景
            ColorDrawable background = new ColorDrawable(0x00000000);
            //设置点击空白处让pupupWindow消失
            setBackgroundDrawable(background);
            // The content fills the screen, so a tap on its blank area closes the popup too.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            setContentView(view);

        }

        @Override
        public int getHeight() {
            return popupHeight;
        }

        @Override
        public int getWidth() {
            return popupWidth;
        }

        @Override
        public void onClick(View viaw) {
            try {
                // Milliseconds since the epoch, giving each tap a new file name.
                String time = String.valueOf(System.currentTimeMillis());
                switch (viaw.getId()) {
                    case R.id.vitamio_media_controller_share_wx:
                        // Flag 0 goes to a chat and 1 to the timeline; empty title and description
                        // make shareToWeChat send the saved file as an image.
                        shareToWeChat(0, ShareHelper.saveBitmapToShareDir(qrBitmap, "/" + time + ".jpg"), "", "", 0);
                        dismiss();
                        break;
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        shareToWeChat(1, ShareHelper.saveBitmapToShareDir(qrBitmap, "/" + time + ".jpg"), "", "", 0);
                        dismiss();
                        break;
                    case R.id.xiangce_ll:
                        // No file is written while no poster has downloaded: the path is then null.
                        if (ShareHelper.saveImageToGallery(activityContext, qrBitmap, "/" + time + ".jpg") != null) {
                            ToastUtils.makeText(activityContext, "保存相册成功", Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtils.makeText(activityContext, "保存相册失败", Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                        break;
                    case R.id.diss_tv:
                        dismiss();
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                // Any failure while saving or sharing ends here and is shown with a failure text.
                InvitationFriend.this.showProgress("分享失败");
                e.printStackTrace();
            }


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityinvitation_friend);
        //获取传递参数
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Falls back to 0.0 when the extra is absent.
            cumulativePrice = intent.getDoubleExtra("cumulativePrice", 0.0);
            intent.getStringExtra("categoryId");
            commodityId = intent.getStringExtra("commdityid");
            discount = intent.getStringExtra("zekou");
        }
        //初始化
        initViews();
    }

    @Override
    protected void onSuccess2(String response, int method) throws Exception {
        super.onSuccess2(response, method);
        // 546 is the request code requestPoster uses.
        if (method == 546) {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("errcode");
            // optInt gives 0 when errcode is missing, so such a reply is handled as success.
            if (code == 0) {
                JSONArray jsonArray = obj.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element's text is taken as one poster URL.
                    String url = jsonArray.get(i).toString();
                    posterUrls.add(url);
                }
                // Message 1 makes onHandlerMessage update the adapter on the UI thread.
                uiHandler.sendEmptyMessage(1);
            }
            // The pager starts on item 0, so the first poster is the one fetched for sharing.
            qrBitmap = loadQrBitmap(posterUrls.get(0));

        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        if(msg.what ==1) {
            pagerAdapter.setUrls(posterUrls);
            // ViewPager only takes the new page count after this notification.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void shareToWeChat(int flag, String image, String title, String des, int thumb) {
        // Without WeChat the user gets a toast and nothing is sent.
        if (!isWeChatInstalled()) {
            ToastUtils.makeText(activityContext, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        WXMediaMessage msg = null;
        // With no title or description the string is a file path sent as an image; otherwise it is
        // used as a web page URL with a thumbnail.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(des)) {
            msg = new WXMediaMessage();
            setImageMessage(msg, image);

        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = image;
            msg = new WXMediaMessage(webpage);
            if (thumb == 0) {
                // A thumb of 0 picks the app icon; any other value is used as a drawable resource
                // id.
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(activityContext.getResources(), thumb);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        }

        msg.title = title;
        msg.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Flag 0 goes to a chat and any other value to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // wxApi comes from the base class and sends the request to the WeChat app.
        wxApi.sendReq(req);

    }

    private void setImageMessage(WXMediaMessage msg, String image) {
        Bitmap bmp = null;
        try {

            // A missing file leaves bmp null, so the message gets no image or thumbnail.
            bmp = BitmapFactory.decodeStream(new FileInputStream(image));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imageObj = new WXImageObject(bmp);
        msg.mediaObject = imageObj;
        // Scaled to a fixed 150 by 150 without keeping the ratio, so a 600 by 900 poster is
        // squeezed to a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();

    }
}
