/*
 * Binds a list of upcoming live lessons to rows that show the teacher, title, a formatted time
 * span, a booking count and a status button. The button's look and click action depend on the
 * booking flag and on the start and end times compared with the current clock. On an unbooked row,
 * the button posts a booking through subscribeLive; on success that updates the row's data,
 * refreshes the list and opens the bottom dialog built by showReservationDialog. The dialog's
 * action button calls fetchFreeLiveCourse, which needs the context to be a BaseActivity because it
 * shows and hides that activity's loading dialog and passes the returned link to JumpUtils. The
 * whole list can be replaced at any time through setLiveList.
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
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.BaseActivity;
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

public class
RecentLiveAdapter5 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Backing rows for the list. It may be null, in which case getCount reports zero.
     * subscribeLive changes its items in place after a successful booking.
     */
    private List<RecentLiveData.ListBeanX.ListBean> liveList;

    public RecentLiveAdapter5(Context context, List<RecentLiveData.ListBeanX.ListBean> lists) {
        super();
        this.context = context;
        // The inflater is taken once from the constructor's context and reused for every new row
        // view.
        inflater = LayoutInflater.from(context);
        this.liveList = lists;
    }

    @Override
    public int getCount() {
        return liveList == null ? 0 : liveList.size();
    }

    @Override
    public Object getItem(int i) {
        return liveList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an item when setLiveList swaps
        // the data.
        return i;
    }

    /**
     * Binds one row in a fixed order: reuse or build the holder, set the connector lines, fill the
     * texts, then pick one of four status states. The first three states each set the icon, text,
     * drawable, color, background and listener, so a recycled row does not keep the previous row's
     * look.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final LiveViewHolder nviewHolder;
        // A fresh row is inflated, and its child views cached in a LiveViewHolder tag, only when
        // the list passes no view to reuse. Otherwise the cached holder is read back from the tag.
        if (view == null) {
            nviewHolder = new LiveViewHolder();
            // Inflated without a parent, so the layout's root parameters are not resolved against
            // the list.
            view = inflater.inflate(R.layout.item_tfw_recent_live, null);
            nviewHolder.icon = (CircleNetworkImage) view.findViewById(R.id.live_icon);
            nviewHolder.nameText = (TextView) view.findViewById(R.id.live_name);
            nviewHolder.teacherText = (TextView) view.findViewById(R.id.live_teacher_name);
            nviewHolder.dateText = (TextView) view.findViewById(R.id.live_date);
            nviewHolder.reservationText = (TextView) view.findViewById(R.id.the_reservation_number);
            nviewHolder.statusText = (TextView) view.findViewById(R.id.reservation_status);
            LinearLayout li = view.findViewById(R.id.id_ll_top);
            nviewHolder.topLine = view.findViewById(R.id.top_line);
            nviewHolder.bottomLine = view.findViewById(R.id.bottom_line);
            nviewHolder.startIcon = (ImageView) view.findViewById(R.id.id_image_start);
            nviewHolder.startLayout = (LinearLayout) view.findViewById(R.id.id_ll_start);

            view.setTag(nviewHolder);
        } else {
            nviewHolder = (LiveViewHolder) view.getTag();
        }
        // Connector lines between rows: the first row hides its top line and the last row hides
        // its bottom line. With three rows, the middle one shows both; a single row hides both.
        if (getCount() > 1) {
            if (position == 0) {
                nviewHolder.topLine.setVisibility(View.GONE);
            } else if (position == getCount() - 1) {
                nviewHolder.topLine.setVisibility(View.VISIBLE);
            } else {
                nviewHolder.topLine.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                nviewHolder.bottomLine.setVisibility(View.VISIBLE);
            } else if (position == getCount() - 1) {
                nviewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                nviewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
        } else {
            nviewHolder.topLine.setVisibility(View.GONE);
            nviewHolder.bottomLine.setVisibility(View.GONE);
        }
        // Teacher icon and name are set only when teacher info exists; without it, a recycled row
        // keeps whatever it showed before. The "老师" text is stripped wherever it occurs in the
        // name.
        if (liveList.get(position).getTeacherInfo() != null) {
            nviewHolder.icon.setImageUrl(liveList.get(position).getTeacherInfo().getTeachericon(), App.imageLoader);
            nviewHolder.teacherText.setText(liveList.get(position).getTeacherInfo().getTeachername().replace("老师", ""));
        }
        nviewHolder.nameText.setText(liveList.get(position).getTitle());
        // theDay selects the today or tomorrow label inside formatLiveTime.
        nviewHolder.dateText.setText(formatLiveTime(liveList.get(position).getTheDay(), liveList.get(position).getStarttime(), liveList.get(position).getEndtime()));
        // The shown count adds the local subNum, which subscribeLive raises after a booking, to
        // the server's subscribeNumber string; for example 12 and "30" give "42人预约".
        // Integer.parseInt throws NumberFormatException when that string is not a plain integer.
        nviewHolder.reservationText.setText((liveList.get(position).getSubNum() + Integer.parseInt(liveList.get(position).getSubscribeNumber())) + "人预约");
        // Row state: "0" with the start still ahead means bookable; "1" with the start ahead means
        // booked; otherwise the row shows live until the end time passes. After the end, the
        // status, background and click listener are cleared.
        if ("0".equals(liveList.get(position).getIsSubscribe()) && !isTimePassed(liveList.get(position).getStarttime())) {
            // Bookable state: no live icon, white text and the highlighted background. A tap books
            // this row's lesson.
            nviewHolder.startIcon.setVisibility(View.GONE);
            //未预约
            nviewHolder.statusText.setText("立即预约");
            nviewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nviewHolder.statusText.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            nviewHolder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            nviewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured per bind, and every bind replaces the listener, so a
                    // recycled view always acts on the row it currently shows.
                    subscribeLive(liveList.get(position).getId(), position);
                }
            });
        } else if ("1".equals(liveList.get(position).getIsSubscribe()) && !isTimePassed(liveList.get(position).getStarttime())) {
            // Booked state: a check-mark drawable on the left, accent-colored text and the plain
            // background. A tap only reopens the dialog and does not book again.
            nviewHolder.startIcon.setVisibility(View.GONE);
            //已预约
            nviewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.recent_live_gou), null, null, null);
            nviewHolder.statusText.setText("已预约");
            nviewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gfa752b));
            nviewHolder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bg));
            nviewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReservationDialog(liveList.get(position).getId());
                }
            });
        } else if (!isTimePassed(liveList.get(position).getEndtime())) {//时间没过就继续显示直播中

            // Live state: reached once the start time has passed, or when the flag is neither "0"
            // nor "1", while the end time is still ahead. The live icon is loaded through Glide,
            // and a tap opens LiveDetailsActivity.
            nviewHolder.startIcon.setVisibility(View.VISIBLE);
            nviewHolder.statusText.setText("直播中");
            nviewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            Glide.with(context).load(R.drawable.icon_living_new_white).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(nviewHolder.startIcon);
            nviewHolder.statusText.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            nviewHolder.startLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_recent_live_bgshape_recent_living));
            nviewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details screen receives the live id, the item's attr value and the fixed
                    // state label "直播中".
                    Intent intent = new Intent(context, LiveDetailsActivity.class);
                    intent.putExtra("liveId", liveList.get(position).getId());
                    intent.putExtra("attr", liveList.get(position).getAttr());
                    intent.putExtra("liveState", "直播中");
                    context.startActivity(intent);
                }
            });
        } else {
            // Ended state: icon, text, drawable, background and listener are cleared, so the row
            // shows no status and ignores taps. Text color is not reset here.
            nviewHolder.startIcon.setVisibility(View.GONE);
            nviewHolder.statusText.setText("");
            nviewHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nviewHolder.startLayout.setBackground(null);
            nviewHolder.statusText.setOnClickListener(null);
        }
        return view;
    }

    /**
     * Returns true when the given time is at or before the current time, so a time equal to now,
     * to the second, counts as passed. A string that fails to parse is logged and treated as not
     * passed, which keeps the row in a pre-start or live state.
     */
    private boolean isTimePassed(String endTimeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The current time comes from DateStringUtils as a string and is parsed with the same
            // pattern, so both sides compare at second precision.
            Date now = sdf.parse(DateStringUtils.currentDateTime());
            Date futureDate = sdf.parse(endTimeString);
            if (futureDate.getTime() < now.getTime()) {
                return true;
            } else if (futureDate.getTime() == now.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cached child views for one row, stored as the row view's tag.
     */
    class LiveViewHolder {
        CircleNetworkImage icon;
        TextView nameText, teacherText, dateText, reservationText, statusText;
        View topLine, bottomLine;
        LinearLayout startLayout;
        ImageView startIcon;
    }

    /**
     * Replaces the backing list and triggers a rebind of every visible row; passing null empties
     * the list.
     */
    public void setLiveList(List<RecentLiveData.ListBeanX.ListBean> liveList) {
        this.liveList = liveList;
        this.notifyDataSetChanged();
    }

    // 格式化直播时间
    private String formatLiveTime(int theDay, String startTime, String endTime) {
        // A missing or empty start or end gives an empty label. So does any value without a space
        // between its date and time parts.
        if (startTime == null || startTime.isEmpty() || endTime == null || endTime.isEmpty()) return "";
        // 判断直播时间
        if (startTime.contains(" ") && endTime.contains(" ")) {
            String[] startTimes = startTime.split(" ");
            String[] endTimes = endTime.split(" ");
            // Same day: each time part drops its last three characters, so "09:30:00" becomes
            // "09:30". The result is prefixed with "今天" for theDay 1 or "明天" for theDay 2.
            // Otherwise the prefix is the date part minus its first five characters, which removes
            // the year and dash of a yyyy-MM-dd value.
            if (startTimes[0].equals(endTimes[0])) {
                startTime = startTimes[1].substring(0, startTimes[1].length() - 3);
                endTime = endTimes[1].substring(0, endTimes[1].length() - 3);
                if (theDay == 1) return "今天 " + startTime + "-" + endTime;
                if (theDay == 2) return "明天 " + startTime + "-" + endTime;
                return startTimes[0].substring(5) + " " + startTime + "-" + endTime;
            } else {
                // Different days: each full value loses its first five and last three characters.
                // For yyyy-MM-dd HH:mm:ss input this gives "MM-dd HH:mm" pieces, joined by a dash.
                return startTime.substring(5, startTime.length() - 3) + "-" + endTime.substring(5, endTime.length() - 3);
            }
        }
        return "";
    }

    // 预约直播公开课
    public void subscribeLive(String liveId, int position) {
        // The account is loaded separately for the uid, the session id and the phone number.
        // loadAccount has to return an account here, or the getters fail.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("liveId", liveId);
        map.put("mobile", App.loadAccount(context).getTel());
        // Along with the URL and form map, the request carries the context's simple class name and
        // a description label. The two listeners below receive either the response string or the
        // Volley error.
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/zypublicclass/subscribeliveclass",
                "预约直播公开课", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                try {
                    JSONObject response = new JSONObject(jsonString);
                    int errcode = response.optInt("errcode");
                    String response_msg = response.optString("errmsg");
                    // Only errcode 0 changes local data: the row becomes booked ("1"), its subNum
                    // grows by one, and the list rebinds before the dialog opens. A response
                    // without errcode reads as 0 through optInt and counts as success. Any other
                    // errcode still opens the dialog but leaves the row unbooked.
                    if (errcode == 0) {
                        liveList.get(position).setIsSubscribe("1");
                        liveList.get(position).setSubNum(liveList.get(position).getSubNum()+1);
                        notifyDataSetChanged();
                        showReservationDialog(liveId);
                    } else {
                        showReservationDialog(liveId);
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged: no dialog opens and the row is unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures show a toast and leave the row unchanged.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取免费直播课程
    private void fetchFreeLiveCourse(String liveId) {
        ((BaseActivity)context).showLoading(true);
        // Sends the live id, the app's channel name and the user's uid. The loading dialog shown
        // just above is dismissed first in both listeners, so it closes on success, on a
        // server-side failure and on a network error.
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("market", App.channelName);
        map.put("uid", App.loadAccount(context).getUid());
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/zypublicclass/getlivedclass",
                "获取免费直播课程", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                ((BaseActivity)context).dismissLoadingDialog();
                try {
                    JSONObject response = new JSONObject(jsonString);
                    // This endpoint signals success with "code" rather than "errcode". A missing
                    // "data" object throws JSONException, which is logged after the loading dialog
                    // has already closed.
                    if (response.optInt("code") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        String url = data.optString("weixinOffAcc");
                        // optString returns an empty string for a missing key, so an absent or
                        // empty weixinOffAcc ends handling without any navigation.
                        if (url == null || url.isEmpty()) return;
                        // 打开微信公众号
                        JumpUtils.jump((BaseActivity)context, url, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity)context).dismissLoadingDialog();
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showReservationDialog(String liveId) {
        // Each call inflates a new dialog. Its close button dismisses it, and its action button
        // requests the free course for the same liveId.
        View root = View.inflate(context, R.layout.home_reservation_dialog, null);
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        root.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View attention_applet_btn = root.findViewById(R.id.attention_applet_btn);
        attention_applet_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取免费直播课程
                fetchFreeLiveCourse(liveId);
            }
        });

        // Touching outside the dialog also dismisses it.
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.show();
        // Window settings are applied after show(). The dialog sits at the bottom, spans the
        // default display's full width and gets a solid gray background in place of the style's.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            lp.width = display.getWidth(); // 设置宽度
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));// 设置背景色
        }
    }
}
