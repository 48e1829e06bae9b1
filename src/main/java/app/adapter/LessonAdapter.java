/*
 * Backs a list of chapter lessons and ties each row to purchase, share-to-unlock and video flows.
 * getView recycles rows through LessonHolder, which shows the title and sends buy clicks to a
 * commodity details screen and lock clicks to showSharePopup. That popup's share button sends an
 * image to the WeChat timeline through shareWebpage and attachImage. Five seconds later
 * unlockBySharing asks the server to unlock, then marks the chapters shared, redraws and refreshes
 * the class fragment. loadVideo asks which player a module uses and opens it.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.view.ToastUtils;
import com.prisavan.utils.HttpRequestUtil;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【章节课】
 */
public class LessonAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same object as context; the constructor's cast throws ClassCastException unless a
     * BaseActivity is passed.
     */
    private BaseActivity activity;
    /**
     * Sent with the video-source and unlock requests and passed on to the player.
     */
    private String moduleId;

    /**
     * Held by reference and read directly by getCount, so it must not be null.
     */
    private List<ChaptersAndLessons.ListBean.OnelistBean> lessons;
    private CourseChapterAdapter.UnlockListener listener;
    /**
     * Supplies the buy action's product id and receives the share flag after a successful unlock.
     */
    private ChaptersAndLessons chapters;

    public LessonAdapter(Context context, List<ChaptersAndLessons.ListBean.OnelistBean> dataList, String moduleId, ChaptersAndLessons chapters){
        this.context = context;
        this.lessons = dataList;
        activity = (BaseActivity) context;
        this.chapters = chapters;
        this.moduleId = moduleId;
    }

    /**
     * 判断微信是否已安装
     *
     * @return true - 已安装
     */
    private boolean isWechatInstalled() {
        // A new API object is registered for each check, while sending goes through the shared
        // BaseActivity.wxApi.
        IWXAPI nWxApi = WXAPIFactory.createWXAPI(context, null);
        // 将应用的appId注册到微信
        nWxApi.registerApp(BaseActivity.appKey);
        return nWxApi.isWXAppInstalled();
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they name a slot rather than a lesson.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonHolder holder;
        if (convertView == null){
            // With a null parent the root's layout_ attributes are not applied; the tagged holder
            // spares recycled rows the view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item,null);
            holder = new LessonHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (LessonHolder) convertView.getTag();
        }

        // Passing false means this adapter never hides a row's divider.
        holder.bind(lessons.get(position), false);

        return convertView;
    }

    // 章节课view holder。
    class LessonHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView buyView;
        private ImageView playView;
        private ImageView lockView;
        private View divider;
        /**
         * Replaced on every bind, so clicks on a recycled row act on the lesson it shows now.
         */
        private ChaptersAndLessons.ListBean.OnelistBean lesson;


        public LessonHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.childChildTV);
            ImageView icon = (ImageView) view.findViewById(R.id.parenticon_iv);
            divider = view.findViewById(R.id.line_v);
            buyView = (TextView) view.findViewById(R.id.buy_tv);
            playView = (ImageView) view.findViewById(R.id.play_tv);
            lockView = (ImageView) view.findViewById(R.id.lock_iv);

            buyView.setOnClickListener(this);
            lockView.setOnClickListener(this);
        }

        public void bind(ChaptersAndLessons.ListBean.OnelistBean lesson, boolean isLastOne){
            this.lesson = lesson;

            titleView.setText(lesson.getTitle());

            if (isLastOne){
                divider.setVisibility(View.GONE);
            }

            playView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_tv: // 播放按钮
                    loadVideo(lesson.getVid());
                    break;
                case R.id.lock_iv: // 解锁按钮
                    showSharePopup();
                    break;
                case R.id.buy_tv: // 购买按钮
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    // The id comes from the adapter's chapters object, so every row opens the same
                    // details screen.
                    intent.putExtra("id", chapters.getMemberSysId());
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 显示分享解锁弹窗
     */
    public void showSharePopup() {
        // Neither back nor an outside touch closes it; only the share and close buttons do.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        /* 获取Window属性对象*/
        Window window = dialog.getWindow();
        /* 设置居中显示*/
        window.setGravity(Gravity.CENTER);
        // Window features must be requested before setContentView, which runs below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // After a click the dialog closes at once, the share goes out about 100 ms later on the
        // main thread's handler, and the unlock request follows about 5000 ms later whether or not
        // the share was completed.
        inflate.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Bitmap sharebt = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.share_wx, null);
                // The bundled image is saved to a file whose path becomes Url; empty title and
                // content pick the image branch, and scene 1 picks the timeline.
                String url = ShareHelper.saveBitmapToShareDir(sharebt, "/SignShare.png");
                shareWebpage(1, url, "", "", 0);
            }, 100);
            dialog.dismiss();
            Handler handler2 = new Handler();
            handler2.postDelayed(() -> unlockBySharing(), 1000 * 5);

        });
        inflate.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 分享链接到微信好友或朋友圈
     *
     * @param ScenceType 要分享的目标场所，0代表微信好友，1代表微信朋友圈
     * @param Url        要分享的链接地址
     * @param Title      分享Url链接的标题
     * @param Content    分享Url链接的副标题
     * @param DrawableID 分享Url链接的缩略图ID
     */
    public void shareWebpage(int ScenceType, String Url, String Title, String Content, int DrawableID) {
        // Without WeChat a toast is shown and nothing is sent.
        if (!isWechatInstalled()) {
            ToastUtils.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpage;
        WXMediaMessage msg;
        // When both are empty, an image message is built from the file at Url; otherwise a webpage
        // message links to Url with a thumbnail.
        if (TextUtils.isEmpty(Title) && TextUtils.isEmpty(Content)) {
            msg = new WXMediaMessage();
            // An unreadable file leaves the message without a media object, and it is still sent.
            attachImage(msg, Url);
        } else {
            // 初始化一个WXWebpageObject，填写url
            webpage = new WXWebpageObject();
            webpage.webpageUrl = Url;
            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            msg = new WXMediaMessage(webpage);
            // A DrawableID of 0 selects the app logo as the thumbnail.
            if (DrawableID == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), DrawableID);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = Title;
        msg.description = Content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 分享到哪 WXSceneSession为微信好友，WXSceneTimeline为微信朋友圈。
        req.scene = ScenceType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Any ScenceType other than 0 means the timeline; the shared BaseActivity.wxApi sends it.
        BaseActivity.wxApi.sendReq(req);
    }
    private void loadVideo(final String kpid) {
        // No first course means no course id, so nothing is requested and no message appears.
        if (App.getInstance().firstCourse == null) return;
        HashMap map = new HashMap<>();
        map.put("module", moduleId);
        map.put("courseid", App.getInstance().firstCourse.getId());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Class<?> aClass = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when videosource is missing; 1 picks ViewVideoAct, 3 picks
                    // BJYViewVideoAct, and any other value, 0 and 2 included, leaves aClass null.
                    int videosource = jsonObject.optInt("videosource");
                    if (videosource == 1) {
                        aClass = ViewVideoAct.class;
                    } else if (videosource == 3) {
                        aClass = BJYViewVideoAct.class;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unknown source and a reply that is not JSON both end in the generic error
                // dialog.
                if (aClass == null) {
                    activity.showMessageDialog(activity.getString(R.string.unknown_error));
                    return;
                }
                Intent intent = new Intent(context, aClass);
                intent.putExtra("kpid", kpid);
                intent.putExtra("module", moduleId);
                intent.putExtra("title", "章节课");
                intent.putExtra("isUnit", true);
                intent.putExtra("courseId", App.getInstance().firstCourse.getId());
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request failures show the same generic error.
                activity.showMessageDialog(activity.getString(R.string.unknown_error));
            }
        });
    }


    private void attachImage(WXMediaMessage msg, String path) {
        // 得到Bitmap对象
        Bitmap bmp = null;
        try {
            // A missing file leaves bmp null, and decodeStream also returns null for data it
            // cannot decode.
            bmp = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        msg.mediaObject = new WXImageObject(bmp);
        // Exactly 150 by 150, ignoring aspect ratio: a 600 by 300 image becomes a stretched
        // square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        // The source is recycled once the image object and thumbnail are built from it.
        bmp.recycle();
    }

    /**
     * Reports a share with course, account and module ids and a share source of 1.
     */
    public void unlockBySharing() {
        HashMap map = new HashMap<>();
        map.put("courseid", App.getInstance().firstCourse.getId());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("module", moduleId);
        map.put("sharesource", "1");
        // Hidden again in both the success and error callbacks.
        activity.showLoading(false);
        HttpRequestUtil.sendRequest(context, LessonAdapter.class.getSimpleName(), App.apiHost + "/knowPoint/sharingUnlock", "【章节课】分享解锁免费视频", map, s -> {
            activity.dismissLoadingDialog();
            try {
                JSONObject jsonObj = new JSONObject(s);
                // optInt returns 0 for a missing errcode, so a reply without it counts as success.
                if (jsonObj.optInt("errcode") == 0) {
                    activity.showMessageDialog("恭喜您，解锁成功");
                    if (chapters != null) {
                        // The flag is set on the shared chapters object before the redraw; the
                        // fragment refresh below runs even when chapters is null.
                        chapters.setIsshare("1");
                        notifyDataSetChanged();
                    }
                    MainActivity.classFragment.onRefresh();
                } else {
                    if (listener != null) {
                        listener.onUnlockResult(false);
                    }
                    // Any nonzero errcode notifies the listener, when one is set, and shows a
                    // failure message.
                    activity.showMessageDialog("解锁失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.dismissLoadingDialog();
                activity.showNetworkError();
            }
        }, volleyError -> {
            // A failed request only hides the loading indicator; no message is shown.
            activity.dismissLoadingDialog();
        });
    }
}
