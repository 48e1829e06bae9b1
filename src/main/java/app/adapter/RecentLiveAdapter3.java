/*
 * Binds a list of live-class entries to list rows, showing the teacher, title, time range,
 * reservation count and a status button whose look and click action depend on the subscription
 * flag and on whether the start and end times have passed. getView reuses row views through
 * ViewHolder, picks one of two layouts by layoutType, and runs isBeforeNow and formatTimeRange on
 * each entry's time strings. Tapping an upcoming class that is not subscribed calls subscribeLive,
 * which on success updates the entry in place, refreshes the list and opens the reservation
 * dialog. That dialog's button calls loadLiveApplet, which requests an account link and jumps to
 * it. The context is cast to BaseActivity for loading indicators and jumps, so it must be one.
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
import android.view.View.OnClickListener;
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
 * 直播预约课程的adapter
 */
public class RecentLiveAdapter3 extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied; subscribeLive writes into its entries and setData
     * swaps it out.
     */
    private List<RecentLiveData.ListBeanX.ListBean> liveList;
    private LayoutInflater inflater;
    /**
     * Value 1 selects the alternate row layout and strips "老师" from teacher names; any other value
     * uses the default layout.
     */
    private int layoutType=0;//界面布局类型
    /**
     * Leaves layoutType at 0, so rows use the default layout.
     */
    public RecentLiveAdapter3(Context context, List<RecentLiveData.ListBeanX.ListBean> list) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        liveList=list;
    }

    public RecentLiveAdapter3(Context context, List<RecentLiveData.ListBeanX.ListBean> list, int type) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        liveList=list;
        layoutType=type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return liveList == null ? 0 : liveList.size();
    }

    @Override
    public Object getItem(int i) {
        return liveList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A fresh row is inflated only when there is no recycled view; otherwise the holder cached
        // in its tag is reused, so both layouts must define every id looked up below.
        if (convertView == null){
            holder = new ViewHolder();
            if (layoutType==1){
                convertView = inflater.inflate(R.layout.adapter_recent_live_second_two,null);
            }else {
                convertView = inflater.inflate(R.layout.adapter_recent_live_second,null);
            }
            holder.icon = (CircleNetworkImage) convertView.findViewById(R.id.live_icon);
            holder.name = (TextView) convertView.findViewById(R.id.live_name);
            holder.teacherName = (TextView) convertView.findViewById(R.id.live_teacher_name);

            holder.date = (TextView) convertView.findViewById(R.id.live_date);
            holder.reservationNum = (TextView) convertView.findViewById(R.id.the_reservation_number);
            holder.status = (TextView) convertView.findViewById(R.id.reservation_status);
            // This lookup is not kept in the holder and has no effect on binding.
            LinearLayout idLlTop = (LinearLayout) convertView.findViewById(R.id.id_ll_top);

            holder.startImage =(ImageView) convertView.findViewById(R.id.id_image_start);
            holder.startLayout =(LinearLayout) convertView.findViewById(R.id.id_ll_start);
            // The holder is stored as the tag so later binds skip the findViewById calls.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // With no teacher info, the icon and teacher name are left as they are.
        if (liveList.get(position).getTeacherInfo()!=null){
            holder.icon.setImageUrl(liveList.get(position).getTeacherInfo().getTeachericon(), App.imageLoader);
            if (layoutType==1){
                // In layout type 1, a name ending in "老师" is shown without it.
                holder.teacherName.setText(liveList.get(position).getTeacherInfo().getTeachername().replace("老师",""));
            }else {
                holder.teacherName.setText(liveList.get(position).getTeacherInfo().getTeachername());
            }
        }
        holder.name.setText(liveList.get(position).getTitle());

        holder.date.setText(formatTimeRange(liveList.get(position).getTheDay(),liveList.get(position).getStarttime(),liveList.get(position).getEndtime()));
        // A null or non-numeric subscribeNumber makes parseInt throw NumberFormatException. The
        // server count is added to the local subNum, which subscribeLive increments. For example,
        // "120" plus 1 shows "121人预约".
        int subNum = Integer.parseInt(liveList.get(position).getSubscribeNumber());
        holder.reservationNum.setText((subNum + liveList.get(position).getSubNum()) + "人预约");

        // The three branches are checked in order: not subscribed and not started, subscribed and
        // not started, then started but not yet ended. A live that has ended matches none of them
        // and has its status text, drawable, background and click listener cleared.
        if ("0".equals(liveList.get(position).getIsSubscribe()) && !isBeforeNow(liveList.get(position).getStarttime())) {
            holder.startImage.setVisibility(View.GONE);
            holder.status.setText("立即预约");
            holder.status.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            holder.status.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            // A new listener is set on every bind because recycled views would otherwise keep
            // another row's position.
            holder.status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the position lets the success callback update this same entry.
                    subscribeLive(liveList.get(position).getId(), position);
                }
            });
        } else if ("1".equals(liveList.get(position).getIsSubscribe()) && !isBeforeNow(liveList.get(position).getStarttime())) {
            holder.startImage.setVisibility(View.GONE);
            Drawable drawable = context.getResources().getDrawable(R.mipmap.recent_live_gou);
            holder.status.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            holder.status.setText("已预约");
            holder.status.setTextColor(context.getResources().getColor(R.color.gfa752b));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
            holder.status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An already subscribed class skips the request and reopens the dialog.
                    showReservationDialog(liveList.get(position).getId());
                }
            });
        }  else if (!isBeforeNow(liveList.get(position).getEndtime())) {
            holder.startImage.setVisibility(View.VISIBLE);
            holder.status.setText("直播中");
            holder.status.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            // RESOURCE caches the decoded image on disk, so rebinding live rows does not decode
            // the drawable again.
            Glide.with(context).load(R.drawable.icon_living_new_white).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(holder.startImage);

            holder.status.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            holder.status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the id, the attr value and a fixed "直播中" state
                    // string.
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveList.get(position).getId());
                    intent.putExtra("attr", liveList.get(position).getAttr());
                    intent.putExtra("liveState", "直播中");
                    context.startActivity(intent);
                }
            });
        } else {
            holder.startImage.setVisibility(View.GONE);
            holder.status.setText("");
            holder.status.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            holder.startLayout.setBackground(null);
            // The listener is cleared because a recycled view could still hold a previous row's
            // reservation or live action.
            holder.status.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Returns true when the given time is at or before the current time. A string that does not
     * parse returns false, so an unparsable start time counts as not started. The current time is
     * parsed with the same pattern, so its format must match "yyyy-MM-dd HH:mm:ss".
     */
    private boolean isBeforeNow(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parsing both values with one pattern compares them at second precision, which is why
            // equal times are possible.
            Date dateNow = dateFormat.parse(DateStringUtils.currentDateTime());
            Date date = dateFormat.parse(dateStr);
            if (date.getTime() < dateNow.getTime()) {
                return true; // 给定的时间在当前时间之前
            } else if (date.getTime() == dateNow.getTime()) {
                return true; // 给定的时间与当前时间相同
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Caches the row's views once per inflated row; startLayout and startImage belong to the
     * status button area.
     */
    class ViewHolder{
        CircleNetworkImage icon;
        TextView name;
        TextView teacherName;
        TextView date;
        TextView reservationNum;
        TextView status;

        LinearLayout startLayout;
        ImageView startImage;
    }

    /**
     * Replaces the list reference and redraws all rows; passing null shows an empty list.
     */
    public void setData(List<RecentLiveData.ListBeanX.ListBean> list){
        liveList = list;
        notifyDataSetChanged();
    }

    /**
     * Builds the row's time label from two "yyyy-MM-dd HH:mm:ss" strings. It returns "" when
     * either string is null or empty, or when either one lacks a space. theday selects the prefix:
     * 1 gives "今天", 2 gives "明天", and any other value gives the month and day.
     */
    private String  formatTimeRange(int theday,String timeMs,String timeMs2){

        if (timeMs==null || timeMs.isEmpty()) {
            return "";
        }
        if (timeMs2==null || timeMs2.isEmpty()) {
            return "";
        }

        if (timeMs.contains(" ")
                && timeMs2.contains(" ")) {
            String[] split = timeMs.split(" ");
            String[] split2 = timeMs2.split(" ");
            if (split[0].equals(split2[0])){
                // Dropping the last three characters removes ":ss". With times "19:30:00" and
                // "20:30:00" and theday 1, the result is "今天 19:30-20:30".
                String substring = split[1].substring(0, split[1].length() - 3);
                String substring2 = split2[1].substring(0, split2[1].length() - 3);

                if (theday==1){
                    return "今天" + " " + substring + "-" + substring2;
                }else if (theday==2){
                    return "明天" + " " + substring + "-" + substring2;
                }else {
                    // substring(5) removes "yyyy-", leaving "MM-dd" as the prefix.
                    String substring3 = split[0].substring(5);
                    return substring3 + " " + substring + "-" + substring2;
                }
            }else {
                // For a range that spans two days, each side keeps "MM-dd HH:mm": the year is cut
                // from the front and the seconds from the end, and the two sides are joined with
                // "-".
                String substring = timeMs.substring(5,timeMs.length() - 3);
                String substring2 = timeMs2.substring(5, timeMs2.length() - 3);
                return substring + "-" + substring2;
            }
        }

        return "";
    }

        /**
         * 获取关注公众号的信息并跳转
         */
    private void loadLiveApplet(String liveId) {
        ((BaseActivity) context).showLoading(true);
        // The request needs the live id, the channel name and the logged-in user's uid;
        // loadAccount must return an account or getUid fails.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("liveId",liveId);
        hashMap.put("market", App.channelName);
        hashMap.put("uid", App.loadAccount(context).getUid());

        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/zypublicclass/getlivedclass"
                , "获取免费直播课程", hashMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ((BaseActivity) context).dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // This endpoint reports success in "code", unlike subscribeliveclass,
                            // which uses "errcode".
                            int errcode = jsonObject.optInt("code");
                            if (errcode == 0) {
                                JSONObject js = jsonObject.getJSONObject("data");
                                String weixinOffAcc = js.optString("weixinOffAcc");
                                // The jump runs only for a non-empty link; any other code or a
                                // missing field does nothing after the loading dialog closes.
                                if(weixinOffAcc!= null && !weixinOffAcc.isEmpty()) {
                                    JumpUtils.jump((BaseActivity) context, weixinOffAcc, null);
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
                        // Both callbacks dismiss the loading dialog first, so it never stays open
                        // after a reply or an error.
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the reservation with the user's uid, session id and phone number from the stored
     * account.
     */
    public void subscribeLive(String liveid, final int pos) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", App.loadAccount(context).getUid());
        hashMap.put("sessionid", App.loadAccount(context).getSessionid());
        hashMap.put("liveId", liveid);
        hashMap.put("mobile", App.loadAccount(context).getTel());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/zypublicclass/subscribeliveclass"
                , "预约直播公开课", hashMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // errmsg is read but not shown; success is judged on errcode alone.
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                // The entry is marked subscribed and its local count raised before
                                // the refresh, so the rebind shows "已预约" and the new total without
                                // a reload.
                                liveList.get(pos).setIsSubscribe("1");
                                liveList.get(pos).setSubNum(liveList.get(pos).getSubNum() + 1);
                                notifyDataSetChanged();
                                showReservationDialog(liveid);
                            }else {
                                // A non-zero errcode still opens the dialog, but the entry is left
                                // unchanged.
                                showReservationDialog(liveid);
                            }

                        } catch (Exception e) {
                            // A malformed response is only logged; the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors leave the entry unchanged and only show a toast.
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showReservationDialog(String liveId) {
        View contentView = View.inflate(context, R.layout.home_reservation_dialog, null);
        // The dialog is local and captured by the close listener; each call creates a new one.
        Dialog dialog = new Dialog(context, R.style.dialog_style);

        contentView.findViewById(R.id.home_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.attention_applet_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open while loadLiveApplet runs its request.
                loadLiveApplet(liveId);
            }
        });

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        // Window attributes are changed after show(), once the window has been created.
        dialog.show();
        //设置窗口大小及显示位置
        Window window = dialog.getWindow();
        // getWindow can return null, so the sizing is skipped rather than failing.
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;//窗口显示在底部
            // The width is set to the full display width so the bottom-anchored dialog spans the
            // screen.
            lp.width = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();// 设置宽度
            window.setAttributes(lp);
            // The earlier null background is replaced here with a solid gray fill.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));

        }
    }
}
