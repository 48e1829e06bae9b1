/*
 * Shows recent live classes as cards with teacher, title, a start time relabelled as today or
 * tomorrow, and a status button whose label and click action depend on the subscription flag and
 * on the start and end times compared with now. setData replaces the list and redraws it. The
 * reserve button calls subscribeLive; on a reply it updates the item locally and opens a bottom
 * dialog, and that dialog's button calls requestFreeCourse, which may open an official account.
 * context is taken from the parent in onCreateViewHolder, so the request and dialog methods need
 * at least one holder created first, and requestFreeCourse needs that context to be a
 * BaseActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.bean.RecentLiveData;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.OfficialAccountHelper;
import com.prisavan.utils.TimeUtils;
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

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveHolder> {
    private List<RecentLiveData.ListBeanX.ListBean> liveList;
    /**
     * Assigned in onCreateViewHolder, not in a constructor, and used by every later click handler,
     * dialog and request.
     */
    private Context context;
    /**
     * today and tomorrow are computed once, when the adapter is created, as MM-dd strings that
     * formatStartTime compares against.
     */
    private String today = getDateByOffset(0);
    private String tomorrow = getDateByOffset(1);


    /**
     * Caches one card's views so binding skips repeated findViewById calls.
     */
    class LiveHolder extends RecyclerView.ViewHolder {
        private CircleNetworkImage cover;
        TextView title, teacherName;
        TextView reservationStatus;
        LinearLayout topLayout;
        TextView dateText;
        LinearLayout startLayout;
        ImageView startIcon;

        public LiveHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.live_icon);
            title = view.findViewById(R.id.live_name);
            teacherName = view.findViewById(R.id.live_teacher_name);
            reservationStatus = view.findViewById(R.id.reservation_status);
            topLayout = view.findViewById(R.id.id_ll_top);
            dateText = view.findViewById(R.id.id_tv_date);
            startLayout = view.findViewById(R.id.id_ll_start);
            startIcon = view.findViewById(R.id.id_image_start);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards, so the adapter is safe to attach before setData is called.
        return liveList == null ? 0 : liveList.size();
    }

    @Override
    public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent's context for the dialog, resources and Intents used while binding and
        // on clicks.
        context = parent.getContext();
        LiveHolder liveHolder = new LiveHolder(LayoutInflater.from(context).inflate(R.layout.adapter_study_home_live, parent, false));
        return liveHolder;
    }

    /*
       判断给定时间是否不晚于当前时间
    */
    private boolean isBeforeNow(String time) {
        // Both the current time and the argument must match this pattern, for example a time part
        // of "19:30:00".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // 当前时间
            Date nowTime = df.parse(TimeUtils.getCurrentTime());
            // 待比较的时间
            Date endTime = df.parse(time);
            // The two comparisons together mean "earlier or equal", which is what the branch order
            // in onBindViewHolder relies on.
            if (endTime.getTime() < nowTime.getTime()) {
                return true;
            } else if (endTime.getTime() == nowTime.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, so an unparseable time counts as not yet reached.
        return false;
    }

    public void setData(List<RecentLiveData.ListBeanX.ListBean> list) {
        // The given list is stored as is; subscribeLive later writes its subscription changes into
        // this same list.
        this.liveList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LiveHolder holder, int position) {
        final RecentLiveData.ListBeanX.ListBean item = liveList.get(position);
        // Cover and teacher name, with every "老师" removed, are set only when teacher info exists.
        if (item.getTeacherInfo() != null) {
            holder.cover.setImageUrl(item.getTeacherInfo().getTeachericon(), App.imageLoader);
            holder.teacherName.setText(item.getTeacherInfo().getTeachername().replace("老师", ""));
        }
        holder.dateText.setText(formatStartTime(item.getStarttime()));
        holder.title.setText(item.getTitle());
        // With more than one card, the top area gets a fixed width of 780 px.
        if (liveList.size() > 1) {
            ViewGroup.LayoutParams param = holder.topLayout.getLayoutParams();
            param.width = 780;
            holder.topLayout.setLayoutParams(param);
        }
        // The branches are tested in order. An unstarted class that is not subscribed can be
        // reserved. An unstarted class that is subscribed shows "已预约". Otherwise, if the end time
        // has not passed, the class is live. A class that has already ended gets an empty status
        // with no click action.
        if ("0".equals(item.getIsSubscribe()) && !isBeforeNow(item.getStarttime())) {
            // Unstarted and not subscribed: the button offers a reservation.
            holder.startIcon.setVisibility(View.GONE);
            holder.reservationStatus.setText("立即预约");
            holder.reservationStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.reservationStatus.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            holder.reservationStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured here tells subscribeLive which list entry to mark as
                    // subscribed.
                    subscribeLive(item.getId(), position);
                }
            });

        } else if ("1".equals(item.getIsSubscribe()) && !isBeforeNow(item.getStarttime())) {
            holder.startIcon.setVisibility(View.GONE);
            Drawable drawable = context.getResources().getDrawable(R.mipmap.recent_live_gou);
            holder.reservationStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.reservationStatus.setText("已预约");
            holder.reservationStatus.setTextColor(context.getResources().getColor(R.color.gfa752b));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
            holder.reservationStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an existing reservation shows the same dialog that a successful
                    // reservation shows.
                    showReservationDialog(item.getId());
                }
            });
        } else if (!isBeforeNow(item.getEndtime())) {
            holder.startIcon.setVisibility(View.VISIBLE);
            holder.reservationStatus.setText("直播中");
            holder.reservationStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The live indicator icon is loaded through Glide, with the decoded resource cached on
            // disk.
            Glide.with(context).load(R.drawable.icon_living_new_white).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(holder.startIcon);
            holder.reservationStatus.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            holder.reservationStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    // The id and attr are read from the list at click time, using the position
                    // captured at bind time.
                    intent.putExtra("liveId", liveList.get(position).getId());
                    intent.putExtra("attr", liveList.get(position).getAttr());
                    intent.putExtra("liveState", "直播中");
                    context.startActivity(intent);
                }
            });
        } else {
            holder.startIcon.setVisibility(View.GONE);
            // An ended class clears the label, icon, background and click action, so a recycled
            // card keeps nothing from an earlier state.
            holder.reservationStatus.setText("");
            holder.reservationStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.startLayout.setBackground(null);
            holder.reservationStatus.setOnClickListener(null);
        }
        // Tapping the card body always opens the details screen with the "直播中" state, whatever the
        // button shows.
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveDetailsActivity.class);
                intent.putExtra("liveId", liveList.get(position).getId());
                intent.putExtra("attr", liveList.get(position).getAttr());
                intent.putExtra("liveState", "直播中");
                context.startActivity(intent);
            }
        });
    }


    /**
     * Returns today's date moved by offset days as MM-dd, or an empty string if formatting throws.
     */
    public String getDateByOffset(int offset) {
        Date nowDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        Calendar calendar = new GregorianCalendar();
        String dateString = "";
        try {
            calendar.setTime(nowDate);
            // Calendar.add rolls over month and year, so an offset of 1 on a month's last day
            // gives the next month's first day.
            calendar.add(Calendar.DATE, offset);
            dateString = simpleDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }


    /*
     * 预约直播公开课
     * */
    public void subscribeLive(String liveId, int position) {
        // The request carries the signed-in account's uid, session id and phone number along with
        // the class id.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("liveId", liveId);
        map.put("mobile", App.loadAccount(context).getTel());
        // The context's class name is passed as the request tag and the Chinese text as a
        // description of the call.
        NetworkUtils.sendRequest(context, context.getClass().getSimpleName(), App.serverUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errcode = jsonObject.optInt("errcode");
                    String msg = jsonObject.optString("errmsg");
                    // Only errcode 0 marks the item subscribed, adds one to its subscriber count
                    // and redraws; any other code still shows the dialog.
                    if (errcode == 0) {
                        liveList.get(position).setIsSubscribe("1");
                        int subNum = liveList.get(position).getSubNum();
                        liveList.get(position).setSubNum(subNum + 1);
                        notifyDataSetChanged();
                        showReservationDialog(liveId);
                    } else {
                        showReservationDialog(liveId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed network call shows a toast and leaves the item unchanged.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showReservationDialog(String liveId) {
        // Builds a dialog with a close button and a button that requests the free course for this
        // class.
        final View view = View.inflate(context, R.layout.home_reservation_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        view.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFreeCourse(liveId);
            }
        });

        dialog.setContentView(view);
        // Touching outside the dialog also dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        // The window is adjusted after show(): it is pinned to the bottom, its width is set to the
        // display width in pixels, and it gets a grey background.
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            //设置Window的显示位置
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();//（获得当前的LayoutParams）
            //设置位置
            layoutParams.gravity = Gravity.BOTTOM;
            //宽度铺满屏幕
            layoutParams.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    /**
     * 获取免费直播课程
     */
    private void requestFreeCourse(String liveId) {
        ((BaseActivity) context).showLoading(true);
        // Before this, the loading indicator was shown through a cast of context to BaseActivity;
        // both reply listeners dismiss it before handling the result.
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("market", App.market);
        map.put("uid", App.loadAccount(context).getUid());
        NetworkUtils.sendRequest(context, context.getClass().getSimpleName(), App.serverUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ((BaseActivity) context).dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // This call reads "code", not the "errcode" used by subscribeLive; a missing
                    // "data" object throws JSONException, which is caught below.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String weixinOffAcc = data.optString("weixinOffAcc");
                        // The official account is opened only when the reply names a non-empty
                        // account.
                        if (weixinOffAcc != null && !weixinOffAcc.isEmpty()) {
                            OfficialAccountHelper.open((BaseActivity) context, weixinOffAcc, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((BaseActivity) context).dismissLoadingDialog();
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /*
     * 修改时间格式
     *
     * */
    private String formatStartTime(String time) {
        // Expects "date time" separated by one space; input without a space throws
        // ArrayIndexOutOfBoundsException.
        String[] startTime = time.split(" ");
        // Drops the last three characters, the seconds, so "19:30:00" becomes "19:30".
        String newTime = startTime[1].substring(0, startTime[1].length() - 3);
        // substring(5) skips the "yyyy-" prefix, leaving MM-dd for comparison with today and
        // tomorrow.
        if (startTime[0].substring(5).equals(today)) {
            return "今天 " + newTime;
        } else if (startTime[0].substring(5).equals(tomorrow)) {
            // Unlike the "今天 " case, no space is put between "明天" and the time.
            return "明天" + newTime;
        } else {
            // Any other day shows as MM-dd followed by a space and the time.
            return startTime[0].substring(5) + " " + newTime;
        }

    }
}
