/*
 * Shows course chapters as an expandable list, with each chapter (OnelistBean) as a group and its
 * lessons (TwolistBean) as children. Child rows can start a purchase or a share-to-unlock flow.
 * The share flow opens a dialog, sends an image to WeChat Moments, and five seconds later posts a
 * sharing-unlock request. On success that request marks chapters as shared and refreshes both this
 * list and the class fragment. Opening a video first asks the server which player the module uses,
 * then starts the matching activity. The module string and App.getInstance().firstCourse are used
 * by both the video request and the unlock request.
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
import android.widget.BaseExpandableListAdapter;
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
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ShareHelper;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseChapterAdapter extends BaseExpandableListAdapter {//适配器

    private Context context;
    /**
     * Group data. It may be null, in which case getGroupCount reports 0.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> chapterList;
    private BaseActivity activity;
    private String module;
    private UnlockListener unlockListener;
    /**
     * Used only when non-null: for the purchase target id, and to set isshare to "1" after a
     * successful unlock.
     */
    private ChaptersAndLessons chapters;
    /**
     * Lesson vid compared in ChildViewHolder.bind to mark the playing lesson.
     */
    private String currentVid;
    // 是否展示item分割线
    private boolean showDivider;

    public CourseChapterAdapter(Context context, ArrayList<ChaptersAndLessons.ListBean.OnelistBean> chapterList, BaseActivity activity, String module, boolean showDivider) {
        this.context = context;
        this.chapterList = chapterList;
        this.activity = activity;
        this.module = module;
        this.showDivider = showDivider;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the other callbacks are not asked for positions.
        return chapterList != null ? chapterList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter with a null lesson list counts as having no children.
        return chapterList.get(groupPosition).getTwolist() != null ? chapterList.get(groupPosition).getTwolist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (chapterList != null && chapterList.size() > 0) {
            return chapterList.get(groupPosition);
        }
        return null;
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getChild(int groupPosition, int childPosition) {
        // Returns null for a null or empty lesson list instead of indexing into it.
        if (chapterList.get(groupPosition).getTwolist() != null && chapterList.get(groupPosition).getTwolist().size() > 0) {
            return chapterList.get(groupPosition).getTwolist().get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, and hasStableIds is false, so ids are not kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            // The group layout is inflated without a parent and cached through its tag so recycled
            // views reuse the holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_group_item, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        viewHolder.bind(chapterList.get(groupPosition), isExpanded);
        return convertView;
    }

    //这里是子视图
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Marks the last lesson of a chapter. For example, with 3 lessons, childPosition 2 gives 3
        // == 2 + 1, so it is true.
        boolean isEnd = chapterList.get(groupPosition).getTwolist().size() == childPosition + 1;
        holder.bind(getChild(groupPosition, childPosition), isEnd);
        return convertView;
    }

    // 判断微信是否安装
    private boolean isWxInstalled() {
        // Relies on the shared WeChat API instance held statically in BaseActivity.
        return BaseActivity.wxApi.isWXAppInstalled();
    }

    public void showSharePopup() {
        // A modal share dialog: it cannot be closed by the back key or by touching outside, only
        // through the close icon or the share button.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // Clears the window background and padding so the inflated layout alone defines the look,
        // and sets the width to match the screen.
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        //分享
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            // After 100 ms, saves the bundled share image to the share directory and shares it
            // with empty title and content (the image path in shareToWeChat). shareTo 1 selects
            // Moments.
            new Handler().postDelayed(() -> shareToWeChat(1, ShareHelper.saveBitmapToShareDir(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null), "/SignShare.png"), "", "", 0), 100);
            dialog.dismiss();
            // The unlock request fires 5 seconds after the tap whatever happened in WeChat,
            // because no share result is waited for here.
            new Handler().postDelayed(() -> unlockByShare(), 5000);
        });
        view.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    public void shareToWeChat(int shareTo, String url, String title, String content, int cover) {
        // Without WeChat installed, only a toast is shown and nothing is sent.
        if (!isWxInstalled()) {
            ToastUtils.makeText(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg = null;
        // 标题和描述都为空时，url为本地图片路径，按图片分享
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            msg = new WXMediaMessage();
            setThumbImage(msg, url);
        } else {
            // 初始化一个WXWebpageObject对象，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            // 用网页对象构造消息
            msg = new WXMediaMessage(webpage);

            // A cover of 0 means no thumbnail resource was given, so the app logo is used.
            // Otherwise the cover resource id is decoded.
            if (cover == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                // 使用传入的图片资源作为缩略图
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), cover);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0 sends to a chat session. Any other value posts to Moments.
        req.scene = shareTo == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BaseActivity.wxApi.sendReq(req);
    }

    //去观看视频
    private void openVideo(String vid) {
        // Needs a selected first course. Without one, the method does nothing.
        if (App.getInstance().firstCourse == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("courseid", App.getInstance().firstCourse.getId());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Class claxx = null;
                        try {
                            JSONObject object = new JSONObject(response);
                            // videosource 1 opens ViewVideoAct and 3 opens BJYViewVideoAct. Any
                            // other value, or a JSON error, leaves claxx null and shows the
                            // unknown-error dialog.
                            int source = object.optInt("videosource");
                            if (source == 1) {
                                claxx = ViewVideoAct.class;
                            } else if (source == 3) {
                                claxx = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (claxx == null) {
                            activity.showMessageDialog(activity.getString(R.string.unknown_error));
                            return;
                        }
                        Intent intent = new Intent(context, claxx);
                        intent.putExtra("kpid", vid);
                        intent.putExtra("module", module);
                        intent.putExtra("title", "章节课");
                        // The player receives the lesson vid as kpid, plus the module and course
                        // id. isUnit is set to true for chapter lessons.
                        intent.putExtra("isUnit", true);
                        intent.putExtra("courseId", App.getInstance().firstCourse.getId());
                        context.startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.showMessageDialog(activity.getString(R.string.unknown_error));
                    }
                }
        );
    }

    // 设置图片及缩略图
    private void setThumbImage(WXMediaMessage msg, String pathName) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(
                    new FileInputStream(pathName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The full decoded bitmap becomes the image payload, and a 150×150 scaled copy becomes the
        // thumbnail.
        WXImageObject imageObject = new WXImageObject(bmp);
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    //一级视图
    class GroupViewHolder {
        private TextView titleTv;
        private ImageView iconIv;
        private View line1View;
        private View line2View;
        private View dividerView;

        public GroupViewHolder(View convertView) {
            titleTv = (TextView) convertView.findViewById(R.id.childGroupTV);
            iconIv = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            line1View = convertView.findViewById(R.id.line1_v);
            line2View = convertView.findViewById(R.id.line2_v);
            dividerView = convertView.findViewById(R.id.fengexian);
        }

        public void bind(ChaptersAndLessons.ListBean.OnelistBean labels, boolean isExpanded) {
            titleTv.setText(labels.getTwo());
            // Expanded: uses the open icon and shows line2. Collapsed: uses the closed icon and
            // hides line2. line1 stays hidden in both cases.
            if (isExpanded) {//展开
                iconIv.setImageResource(R.mipmap.siecondaryconn);
                line1View.setVisibility(View.GONE);
                line2View.setVisibility(View.VISIBLE);
            } else {//收起
                iconIv.setImageResource(R.mipmap.siecondaryconj);
                line1View.setVisibility(View.GONE);
                line2View.setVisibility(View.GONE);
            }
            // The divider is only ever made visible here and is never hidden, so its visibility
            // otherwise comes from the layout.
            if (showDivider) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    //二级视图
    class ChildViewHolder implements View.OnClickListener {
        private TextView titleTv;
        private TextView buyTv;
        private ImageView playIv;
        private ImageView lockIv;
        private View line1View;
        private ChaptersAndLessons.ListBean.OnelistBean.TwolistBean item;

        public ChildViewHolder(View convertView) {
            titleTv = (TextView) convertView.findViewById(R.id.childChildTV);
            ImageView iconIv = (ImageView) convertView.findViewById(R.id.parenticon_iv);
            View lineView = convertView.findViewById(R.id.line_v);
            line1View = convertView.findViewById(R.id.line1_v);
            buyTv = (TextView) convertView.findViewById(R.id.buy_tv);
            playIv = (ImageView) convertView.findViewById(R.id.play_tv);
            lockIv = (ImageView) convertView.findViewById(R.id.lock_iv);
            // Only the buy text and the lock icon get this click listener.
            buyTv.setOnClickListener(this);
            lockIv.setOnClickListener(this);
        }

        public void bind(ChaptersAndLessons.ListBean.OnelistBean.TwolistBean labels, boolean isEnd) {
            // Kept so onClick can reach the bound lesson's vid.
            item = labels;
            titleTv.setText(labels.getTitle());
            // The connector line is hidden for the last lesson in a chapter.
            if (isEnd) {
                line1View.setVisibility(View.GONE);
            }
            if (currentVid != null && currentVid.equals(labels.getVid())) {
                playIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.playing));
            }
            // The play icon is always visible. It switches to the playing image only for the
            // lesson whose vid equals currentVid.
            if (currentVid != null && currentVid.equals(labels.getVid())){
                playIv.setVisibility(View.VISIBLE);
                playIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.playing));
            }else {
                playIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.play_tv:
                    openVideo(item.getVid());
                    break;
                case R.id.buy_tv:
                    //前往购买
                    if (chapters != null) {
                        Intent intent = new Intent(context, CommodityDetailsActivity.class);
                        intent.putExtra("id", chapters.getMemberSysId());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.lock_iv:
                    showSharePopup();
                    break;
            }
        }
    }

    // 分享解锁免费视频
    public void unlockByShare() {
        HashMap<String, String> params = new HashMap<>();
        // Reads firstCourse and the saved account without null checks, so a course and a logged-in
        // account must exist by the time this runs. sharesource is fixed at "1".
        params.put("courseid", App.getInstance().firstCourse.getId());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("module", module);
        params.put("sharesource","1");
        // A loading dialog is shown before the request. Every response and error path below
        // dismisses it.
        activity.showLoading(false);
        HttpRequestUtil.sendRequest(context, CourseChapterAdapter.class.getSimpleName(),
                App.apiHost + "/knowPoint/sharingUnlock", "【章节课】分享解锁免费视频", params,
                response -> {
                    activity.dismissLoadingDialog();
                    try {
                        // errcode 0 means success: it shows the congratulation dialog, marks
                        // chapters as shared, redraws this list, and refreshes the class fragment
                        // held statically in MainActivity.
                        if (new JSONObject(response).optInt("errcode") == 0) {
                            activity.showMessageDialog("恭喜您，解锁成功");
                            if (chapters != null) {
                                chapters.setIsshare("1");
                                notifyDataSetChanged();
                            }
                            MainActivity.classFragment.onRefresh();
                        } else {
                            // On failure the optional listener is told false, then the failure
                            // dialog appears.
                            if (unlockListener != null) {
                                unlockListener.onUnlockResult(false);
                            }
                            activity.showMessageDialog("解锁失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.dismissLoadingDialog();
                        activity.toastResource(R.string.unknown_error);
                    }
                }, error -> {
                    activity.dismissLoadingDialog();
                    activity.showNetworkError();
                });
    }

    /**
     * The single method has an empty default body, so implementers may ignore results.
     */
    public interface UnlockListener {
        default void onUnlockResult(boolean success) {

        }
    }
}
