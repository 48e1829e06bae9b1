/*
 * Binds a list of upcoming live classes into at most two rows, each showing title, teacher avatar
 * and name, a formatted time range and a status button. The button's look and click action depend
 * on the item's subscription flag and on comparing its start and end strings with the current time
 * through isBeforeNow. Tapping the unreserved button calls subscribeLive; on success that marks
 * the item reserved, rebinds the rows and opens the reservation dialog. Tapping the reserved
 * button opens that dialog directly. The dialog's button calls openFreeLiveCourse, which fetches a
 * link and opens it through JumpUtils, so the context must be a BaseActivity for that path.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 近期直播的Adapter
 */
public class RecentLiveAdapter extends BaseAdapter {

    /**
     * Used for resources, inflation, starting activities and network requests, and cast to
     * BaseActivity in openFreeLiveCourse.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared between getView and the subscribeLive callback, which edits the item at the clicked
     * position. updateData replaces it as a whole.
     */
    private List<RecentLiveData.ListBeanX.ListBean> liveList;

    public RecentLiveAdapter(Context context, List<RecentLiveData.ListBeanX.ListBean> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.liveList = data;
    }

    @Override
    public int getCount() {
        // Caps the list at two rows: a list of 5 gives 2, a list of 1 gives 1 and an empty list
        // gives 0.
        if (liveList.size() > 2) {
            return 2;
        }
        return liveList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LiveHolder holder;
        // Child views are looked up once per inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new LiveHolder();
            convertView = inflater.inflate(R.layout.adapter_recent_live_class,
                    null);
            holder.teacherImage = (CircleNetworkImage) convertView
                    .findViewById(R.id.id_oneimg);
            holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.id_datetime);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.reservation_status);
            holder.lineView = (TextView) convertView
                    .findViewById(R.id.id_line);
            holder.teacherNameView = (TextView) convertView
                    .findViewById(R.id.id_teachername);
            holder.livingImage = (ImageView) convertView
                    .findViewById(R.id.id_image_start);
            holder.startLayout = (LinearLayout) convertView
                    .findViewById(R.id.id_ll_start);
            convertView.setTag(holder);
        }else{
            holder = (LiveHolder) convertView.getTag();
        }
        // The divider shows only on the first row and only when there is more than one item. With
        // two items row 0 shows it and row 1 hides it; with one item it is hidden.
        if(liveList.size() > 1 && position == 0){
            holder.lineView.setVisibility(View.VISIBLE);
        }else{
            holder.lineView.setVisibility(View.GONE);
        }
        holder.titleView.setText(liveList.get(position).getTitle());
        // Avatar loading goes through the shared App.imageLoader.
        holder.teacherImage.setImageUrl(liveList.get(position).getTeacherInfo().getTeachericon(),App.imageLoader);
        holder.teacherNameView.setText(liveList.get(position).getTeacherInfo().getTeachername());
        //获取直播时间
        holder.dateView.setText(
                formatLiveTime(liveList.get(position).getTheDay(),liveList.get(position).getStarttime(),liveList.get(position).getEndtime()));

        // Branch order matters: the two reservation states apply only before start; once started,
        // the live state applies until end. After end the status, background and listener are
        // cleared.
        if("0".equals(liveList.get(position).getIsSubscribe()) && !isBeforeNow(liveList.get(position).getStarttime())){
            //未预约
            holder.livingImage.setVisibility(View.GONE);
            // Reached when the flag is "0" and the start time is strictly later than now, or
            // cannot be parsed, because isBeforeNow then returns false.
            holder.statusView.setText("立即预约");
            //清除Drawable
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            // The white color comes from the live SDK's resources, not the app's own R.
            holder.statusView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            // A new listener is set on every bind, so a recycled row always acts on its current
            // position.
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeLive(liveList.get(position).getId(),position);
                }
            });

        }else if("1".equals(liveList.get(position).getIsSubscribe()) && !isBeforeNow(liveList.get(position).getStarttime())){
            //已预约
            holder.livingImage.setVisibility(View.GONE);
            // Only the reserved state shows a check icon to the left of the text; the other
            // branches clear it.
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.recent_live_gou),null,null,null);
            holder.statusView.setText("已预约");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.gfa752b));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
            // Tapping an already reserved class only reopens the dialog and sends no request.
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //直播间id
                    showReservationDialog(liveList.get(position).getId());
                }
            });
        }else if(!isBeforeNow(liveList.get(position).getEndtime())){
            //直播中
            holder.livingImage.setVisibility(View.VISIBLE);
            // Reached when neither reservation branch matched and the end time is strictly later
            // than now, or cannot be parsed.
            holder.statusView.setText("直播中");
            //清除Drawable
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            // Glide loads the animated live icon from a resource, with the RESOURCE disk cache
            // strategy.
            Glide.with(context).load(R.drawable.icon_living_new_white)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(holder.livingImage);
            holder.statusView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives the live id, the attr value and the fixed state
                    // text "直播中".
                    Intent in=new Intent(context, LiveDetailsActivity.class);
                    in.putExtra("liveId",liveList.get(position).getId());//直播间id
                    in.putExtra("attr",liveList.get(position).getAttr());
                    in.putExtra("liveState", "直播中");
                    context.startActivity(in);
                }
            });
        }else{
            holder.livingImage.setVisibility(View.GONE);
            holder.statusView.setText("");
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            holder.startLayout.setBackground(null);
            // Removing the listener stops a recycled row from keeping the click action of the item
            // it showed before.
            holder.statusView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Holds the row's child views. One instance is created per inflated row and stored as its tag.
     */
    class LiveHolder {
        /*
         * 圆形图
         */
        CircleNetworkImage teacherImage;
        /*
         * 标题
         */
        TextView titleView;
        /*
         * 日期
         */
        TextView dateView;
        /*
         * 直播课状态
         */
        TextView statusView;
        /*
         * 竖条
         */
        TextView lineView;
        /*
         * 老师名称
         */
        TextView teacherNameView;
        /*
         * 直播中图标
         */
        ImageView livingImage;
        /*
         * 直播中-布局shape
         */
        LinearLayout startLayout;
    }

    /**
     * 是否在当前之前时间
     */
    private boolean isBeforeNow(String time) {
        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//字符串
        // Both strings are parsed with the same pattern, so the comparison works at whole-second
        // precision.
        try {
            // A ParseException from either string is logged and the method returns false, so an
            // unparseable time is treated as not yet reached.
            Date now = sdf.parse(DateStringUtils.currentDateTime());
            Date bdt = sdf.parse(time);
            // Returns true when the time is at or before now. At a start of 10:00:00 with now
            // 10:00:00 the result is true, so the reservation branches stop matching exactly at
            // the start second.
            if (bdt.getTime()<now.getTime()) {
                return true;
            }else if(bdt.getTime()==now.getTime()){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新直播列表数据
     */
    public void updateData(List<RecentLiveData.ListBeanX.ListBean> data){
        // The list is stored by reference, and notifyDataSetChanged rebinds the visible rows.
        // getCount still caps the display at two.
        this.liveList = data;
        notifyDataSetChanged();
    }

    /**
     * 格式化直播时间
     * @param theDay 1今天、2明天、其他自定义
     * @param startTime 格式 yyyy-MM-dd HH:mm:ss
     * @param endTime 格式 yyyy-MM-dd HH:mm:ss
     */
    private String formatLiveTime(int theDay,String startTime,String endTime){
        // Returns an empty string when either time is null, empty or has no space separating date
        // and time.
        if(startTime == null || startTime.isEmpty()
                || endTime == null || endTime.isEmpty()
                || !startTime.contains(" ")
                || !endTime.contains(" "))
            return "";

        // Index 0 holds the date part and index 1 the time part.
        String[] startTimes = startTime.split(" ");
        String[] endTimes = endTime.split(" ");
        // When both times fall on the same date, the date is shown once, followed by a time range.
        if(startTimes[0].equals(endTimes[0])){
            //时间可以压缩合并
            startTime = startTimes[1].substring(0, startTimes[1].length() - 3);
            endTime = endTimes[1].substring(0, endTimes[1].length() - 3);
            // With theDay 1 and times 09:30:00 to 10:30:00 this returns "今天 09:30-10:30". With 2
            // it uses "明天". Any other value uses the date with the year removed, since
            // substring(5) turns "yyyy-MM-dd" into "MM-dd".
            if(theDay == 1){
                //今天
                return "今天 " + startTime + "-" + endTime;
            }else if(theDay == 2){
                //明天
                return "明天 " + startTime + "-" + endTime;
            }else{
                //自定义
                return startTimes[0].substring(5) + " " + startTime + "-" + endTime;
            }
        }else{
            // On different dates each full string loses its "yyyy-" prefix and its seconds, giving
            // "MM-dd HH:mm-MM-dd HH:mm". theDay is ignored here.
            startTime = startTime.substring(5, startTime.length() - 3);
            endTime = endTime.substring(5, endTime.length() - 3);
            //不压缩
            return startTime + "-" + endTime;
        }
    }

    /**
     * 预约直播后弹框
     */
    private void showReservationDialog(String liveId) {
        // A new view and dialog are built on every call. No parent is passed, so nothing is
        // attached until setContentView.
        final View dialogView = View.inflate(context, R.layout.home_reservation_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // The close button only dismisses the dialog.
        dialogView.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The follow button starts the request but does not dismiss the dialog.
        dialogView.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFreeLiveCourse(liveId);
            }
        });
        // The window attributes below are changed only after show, once the dialog's window has
        // its content.
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // getWindow can return null, so the layout tweaks are skipped in that case.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null){
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Pins the dialog to the bottom edge and stretches it to the full width of the default
            // display.
            lp.gravity = Gravity.BOTTOM;
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
            lp.width = d.getWidth(); // 宽度
            dialogWindow.setAttributes(lp);
            // The grey background replaces the null one set above.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    /**
     * 打开关注小程序
     */
    private void openFreeLiveCourse(String liveId) {
        ((BaseActivity) context).showLoading(true);
        //获取订阅小程序 ID
        HashMap<String, String> postMap = new HashMap<>();
        // Sends the live id, the channel name as "market" and the user's uid.
        postMap.put("liveId",liveId);
        postMap.put("market",App.channelName);
        postMap.put("uid", App.loadAccount(context).getUid());
        // The activity's simple class name is passed as the request tag.
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/zypublicclass/getlivedclass",
                "获取免费直播课程", postMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((BaseActivity) context).dismissLoadingDialog();
                        //直接走小程序链接
                        try {
                            JSONObject obj = new JSONObject(response);
                            // This endpoint reports status in "code"; only 0 is acted on, and
                            // other codes just close the loading dialog.
                            int code = obj.optInt("code");
                            if (code == 0) {
                                // A missing "data" object throws a JSONException, which is logged
                                // below so nothing opens.
                                JSONObject data = obj.getJSONObject("data");
                                String weixinOffAcc = data.optString("weixinOffAcc");
                                if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                                    // An empty or missing weixinOffAcc means nothing is opened.
                                    JumpUtils.open((BaseActivity) context,weixinOffAcc,null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseActivity) context).dismissLoadingDialog();
                        // Both callbacks dismiss the loading dialog shown at the start, so it
                        // never stays on screen after a reply or error.
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 预约直播课程
     */
    public void subscribeLive(final String liveId, final int position) {
        // Sends the account's uid, session id and phone number along with the live id.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("liveId", liveId);
        map.put("mobile", App.loadAccount(context).getTel());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/zypublicclass/subscribeliveclass", "预约直播公开课", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // This endpoint reports status in "errcode", not "code" as in
                    // openFreeLiveCourse.
                    int errcode = object.optInt("errcode");
                    object.optString("errmsg");
                    if (errcode == 0) {//预订成功
                        // Marks the item reserved and adds one to its subscriber count.
                        // notifyDataSetChanged then rebinds the row into the reserved branch.
                        liveList.get(position).setIsSubscribe("1");//是否预约-0未预约 1已预约
                        liveList.get(position).setSubNum(liveList.get(position).getSubNum() + 1);
                        notifyDataSetChanged();
                        // The dialog opens whether or not the reservation succeeded.
                        showReservationDialog(liveId);
                    }else{
                        //预约过的也弹框提示
                        showReservationDialog(liveId);
                    }
                } catch (Exception e) {
                    // Any exception, including unparseable JSON, is logged, and no dialog appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure shows only a toast. No loading dialog is involved here, so none
                // needs dismissing.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
