/*
 * Feeds a ListView of live classes drawn as a timeline, in which the last row shows a marker image
 * and the other rows show a connecting line. Each row's status button depends on the subscribe
 * flag and on comparing the start and end times with the current time. It offers a subscribe
 * action, a subscribed state that reopens the reservation dialog, a live state that opens the
 * details screen, or no action at all. Subscribing posts to the server and, on success, marks the
 * item subscribed, raises its count and redraws the list. Either answer then shows the bottom
 * reservation dialog, whose button asks the server for an official-account id and opens it.
 * Today's and tomorrow's MM-dd strings are computed once in the constructor and label the start
 * dates.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三角形样式数据
 */
public class RecentLiveAdapter4 extends BaseAdapter {
    /**
     * Cast to BaseActivity for the loading dialog and for opening the official account, so this
     * adapter expects an activity of that type as its context.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<RecentLiveData.ListBeanX.ListBean> liveList;
    /**
     * Set once in the constructor and never recomputed while the adapter lives.
     */
    private String todayDate;
    private String tomorrowDate;

    public RecentLiveAdapter4(Context context, List<RecentLiveData.ListBeanX.ListBean> liveList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.liveList = liveList;
        todayDate = formatDateOffset(0);
        tomorrowDate = formatDateOffset(1);
    }

    /**
     * Shows the loading dialog, then requests the class's official-account id. Both the success
     * and error callbacks dismiss the dialog before doing anything else.
     */
    private void showWeixinOffAcc(String liveId) {
        ((BaseActivity) context).showLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(context).getUid());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/zypublicclass/getlivedclass", "获取免费直播课程", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ((BaseActivity) context).dismissLoadingDialog();
                try {
                    JSONObject job = new JSONObject(response);
                    // A non-zero code ends handling without any message, after the loading dialog
                    // has already been dismissed.
                    if (!(job.optInt("code") == 0))
                        return;
                    JSONObject data = job.getJSONObject("data");
                    String weixinOffAcc = data.optString("weixinOffAcc");
                    // optString gives an empty string for a missing key, so the empty check also
                    // covers an absent field.
                    if (weixinOffAcc == null || weixinOffAcc.isEmpty())
                        return;
                    JumpUtils.openWeixinOffAcc((BaseActivity) context, weixinOffAcc, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity) context).dismissLoadingDialog();
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * 格式化时间
     */
    private String formatStartTime(String inStr) {
        // Expects the "yyyy-MM-dd HH:mm:ss" form. From index 5, the date part is MM-dd, which is
        // compared with today and tomorrow; any other day is shown as MM-dd.
        String[] split = inStr.split(" ");
        // Dropping the last three characters removes the seconds, so a time part of 19:30:00
        // becomes 19:30.
        String time = split[1].substring(0, split[1].length() - 3);
        if (split[0].substring(5).equals(todayDate)) {
            return "今天" + " " + time;
        } else if (split[0].substring(5).equals(tomorrowDate)) {
            return "明天" + " " + time;
        } else {
            return split[0].substring(5) + " " + time;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing.
        return liveList == null ? 0 : liveList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecentLiveViewHolder holder;
        // Views are looked up only when a new row is inflated. The holder is stored as the view's
        // tag so a recycled convertView can skip findViewById.
        if (convertView == null) {
            holder = new RecentLiveViewHolder();
            // Inflated with a null root, so the layout's root params are not resolved against the
            // ListView.
            convertView = inflater.inflate(R.layout.adapter_recent_live_second_three, null);
            //老师/主持头像
            holder.icon = (CircleNetworkImage) convertView.findViewById(R.id.live_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.live_name);
            holder.teacherNameView = (TextView) convertView.findViewById(R.id.live_teacher_name);
            holder.reservationStatusView = (TextView) convertView.findViewById(R.id.reservation_status);

            holder.dateView = (TextView) convertView.findViewById(R.id.id_tv_date);
            holder.rioImage = (ImageView) convertView.findViewById(R.id.id_image_rio);
            holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.id_rl_line);
            holder.startImage = (ImageView) convertView.findViewById(R.id.id_image_start);
            holder.startLayout = (LinearLayout) convertView.findViewById(R.id.id_ll_start);
            convertView.setTag(holder);
        } else {
            holder = (RecentLiveViewHolder) convertView.getTag();
        }
        //处理三角的显示
        if (position == liveList.size() - 1) {
            //是最后一个图标需要三角
            holder.rioImage.setVisibility(View.VISIBLE);
            // Both views are set in each branch because a recycled row may come from the other
            // case. On the last row, removing the line ends the timeline at the marker.
            holder.lineLayout.setVisibility(View.GONE);
        } else {
            holder.rioImage.setVisibility(View.INVISIBLE);
            holder.lineLayout.setVisibility(View.VISIBLE);
        }
        final RecentLiveData.ListBeanX.ListBean live = liveList.get(position);
        // The avatar and teacher name are written only when teacher info is present.
        if (live.getTeacherInfo() != null) {
            holder.icon.setImageUrl(live.getTeacherInfo().getTeachericon(),
                    App.imageLoader);
            // The word "老师" is removed from the teacher's name before it is shown.
            holder.teacherNameView.setText(live.getTeacherInfo().getTeachername().replace("老师", ""));
        }
        // Relies on the format rules of formatStartTime, so the start time must include a
        // space-separated time part.
        holder.dateView.setText(formatStartTime(live.getStarttime()));
        holder.nameView.setText(live.getTitle());
        // The state order matters: not subscribed and not started, then subscribed and not
        // started, then started but not ended. A row past its end time has its status text,
        // drawable, background and click listener cleared.
        if ("0".equals(live.getIsSubscribe()) && !isTimeReached(live.getStarttime())) {   //未到开始时间且未预约
            // A subscribe flag other than 0 or 1 skips the first two branches and goes straight to
            // the end-time test, even before the class has started.
            holder.startImage.setVisibility(View.GONE);
            holder.reservationStatusView.setText("立即预约");
            holder.reservationStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.reservationStatusView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            holder.reservationStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is later used by the request callback to update this
                    // same list item.
                    subscribeLive(live.getId(), position);
                }
            });
        } else if ("1".equals(live.getIsSubscribe()) && !isTimeReached(live.getStarttime())) { //预约状态(1=已预约)
            //去除动画
            holder.startImage.setVisibility(View.GONE);
            //显示已预约的状态，变暗背景
            Drawable drawable = this.context.getResources().getDrawable(R.mipmap.recent_live_gou);
            //此为左边绘制图片，对应的有上下左右，效果为在左边绘制一个图片
            holder.reservationStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.reservationStatusView.setText("已预约");
            holder.reservationStatusView.setTextColor(context.getResources().getColor(R.color.gfa752b));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
            holder.reservationStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an already subscribed row only reopens the dialog; no request is
                    // sent.
                    showReservationDialog(live.getId());
                }
            });

        } else if (!isTimeReached(live.getEndtime())) {
            // Reached once the start time has passed, or the flag is neither 0 nor 1, while the
            // end time has not. The animated indicator is shown only in this state.
            holder.startImage.setVisibility(View.VISIBLE);
            holder.reservationStatusView.setText("直播中");
            holder.reservationStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Glide loads the local animated drawable, and RESOURCE caching keeps the decoded
            // resource on disk for later rows.
            Glide.with(context).load(R.drawable.icon_living_new_white)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(holder.startImage);
            //直播中
            holder.reservationStatusView.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            holder.reservationStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item from liveList at click time rather than from the captured
                    // live object. It passes the item's id and attribute, plus a fixed live-state
                    // string.
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveList.get(position).getId());
                    intent.putExtra("attr", liveList.get(position).getAttr());
                    intent.putExtra("liveState", "直播中");
                    context.startActivity(intent);
                }
            });
        } else {
            // Every visual and the listener are cleared here, because a recycled row would
            // otherwise keep the previous row's button and action.
            holder.startImage.setVisibility(View.GONE);
            holder.reservationStatusView.setText("");
            holder.reservationStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.startLayout.setBackground(null);
            holder.reservationStatusView.setOnClickListener(null);
        }
        return convertView;
    }

    /***
     * 判断给定时间是否已到（早于或等于当前时间）
     */
    private boolean isTimeReached(String startTime) {
        // The current time string and the argument are parsed with the same pattern, so they are
        // compared at one-second precision. Despite their names, dateFuture holds the current time
        // and dateNow holds the given time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateFuture = simpleDateFormat.parse(DateStringUtils.currentDateTime());
            Date dateNow = simpleDateFormat.parse(startTime);
            // A given time one second before now returns true, and one second after now falls
            // through to false.
            if (dateNow.getTime() < dateFuture.getTime()) {
                //已到相应时间
                return true;
            } else if (dateNow.getTime() == dateFuture.getTime()) {
                //到了
                return true;
            }
        } catch (ParseException e) {
            // An unparsable time falls through to false, which is treated as not yet reached.
            e.printStackTrace();
        }
        return false;
    }

    class RecentLiveViewHolder {
        private CircleNetworkImage icon;
        TextView nameView, teacherNameView, reservationStatusView;
        TextView dateView;
        private ImageView rioImage;
        private RelativeLayout lineLayout;
        private ImageView startImage;
        private LinearLayout startLayout;
    }

    /**
     * @param offset 当前日期 偏移 天数
     * @return eg:02-01
     */
    public String formatDateOffset(int offset) {
        // Adding to DAY_OF_MONTH rolls over month and year ends. An offset of 1 on a month's last
        // day therefore yields the next month's first day in MM-dd form.
        Date dat = new Date();
        SimpleDateFormat data_format1 = new SimpleDateFormat("MM-dd");
        GregorianCalendar gcLast = new GregorianCalendar();
        gcLast.setTime(dat);
        // This empty default is returned only if adding or formatting throws.
        String defaultStartDate = "";
        try {
            gcLast.add(Calendar.DAY_OF_MONTH, offset);
            defaultStartDate = data_format1.format(gcLast.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultStartDate;
    }

    /***
     * 预约直播公开课
     * @param liveId 直播ID
     * @param position 列表位置
     */
    public void subscribeLive(String liveId, int position) {
        // Uid, session id and phone number come from the stored account, which is loaded again for
        // each field.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("liveId", liveId);
        params.put("mobile", App.loadAccount(context).getTel());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/zypublicclass/subscribeliveclass", "预约直播公开课",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // This endpoint signals success through errcode, while
                            // showWeixinOffAcc checks a code field instead.
                            int errcode = object.optInt("errcode");
                            object.optString("errmsg");
                            if (errcode == 0) {
                                // Updating the local item lets the redraw show the subscribed
                                // state and the raised count without reloading the list.
                                liveList.get(position).setIsSubscribe("1");
                                liveList.get(position).setSubNum(liveList.get(position).getSubNum()+1);
                                notifyDataSetChanged();
                                showReservationDialog(liveId);
                            } else {
                                // A refused subscription still shows the same reservation dialog,
                                // and the item stays unsubscribed.
                                showReservationDialog(liveId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a toast; no dialog appears and the item is
                        // unchanged.
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showReservationDialog(String liveId) {
        // A new layout and dialog are built on every call. The close button dismisses the dialog,
        // and the other button starts the official-account request.
        View itemLayout = View.inflate(context, R.layout.home_reservation_dialog, null); //得到加载view
        Dialog dialog = new Dialog(context, R.style.dialog_style); //创建dialog
        itemLayout.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        itemLayout.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeixinOffAcc(liveId);
            }
        });
        dialog.setContentView(itemLayout); //設置内容
        dialog.setCanceledOnTouchOutside(true); //設置可撤銷
        // The window attributes are changed after show(). Bottom gravity combined with the display
        // width places the dialog along the screen's bottom edge.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;  //底部顯示
            // The width is the default display's width in pixels, read through WindowManager.
            params.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();// 寬度充满
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }
}
