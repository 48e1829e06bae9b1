/*
 * Binds a list of live-class entries to rows showing teacher, time slot, title and a status with
 * one action button, and handles that button. With mode "1", getView compares the current time
 * with each entry's start and end times through isBefore to choose not-started, live or ended; any
 * other mode shows every row as ended with a replay button. Row buttons call onItemAction with a
 * code. Booking fires fetchQrCode and bookClass together, and both responses store qrCodeUrl and
 * miniAddress, which showQrDialog later reads. Opening a course casts the context to BaseActivity,
 * so the adapter must be built with such an activity.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.PublicClassData;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.igexin.sdk.PushManager;

import dialog.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 直播下课程
 */
public class LiveClassAdapter extends BaseAdapter {
    /**
     * Entries shown as rows. It may be null, in which case getCount reports zero. bookClass writes
     * the booked flag back into these same objects.
     */
    private List<PublicClassData.ListBean> classList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set by successful fetchQrCode and bookClass responses and read by showQrDialog. The dialog
     * shows whatever value the most recently completed response stored, or the bundled code image
     * when this is empty.
     */
    private String qrCodeUrl;
    /**
     * Display mode: "1" derives each row's status from its times, and any other value forces the
     * ended/replay layout. Replaced by setClassData.
     */
    private String mode = "1";
    /**
     * Mini-program address opened from the dialog's official-account text; filled by the same
     * responses as qrCodeUrl.
     */
    private String miniAddress;

    public LiveClassAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ClassViewHolder {
        CircleNetworkImage ivTeacher;
        TextView tvTime, tvState, tvToState, tvContent, tvTeacher;
        ImageView ivToState,ivStart;
    }

    /**
     * Replaces the list and the mode together and redraws. A null list is accepted and shows no
     * rows.
     */
    public void setClassData(List<PublicClassData.ListBean> classList, String type) {
        this.classList = classList;
        this.mode=type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classList == null ? 0 : classList.size();
    }

    @Override
    public Object getItem(int position) {
        return classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder;
        SimpleDateFormat sdfClass = null;
        Date curDate = null;
        // Inflates only for a new row; a recycled convertView reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ClassViewHolder();
            convertView = inflater.inflate(R.layout.adapter_public_class, null);
            holder.ivTeacher = convertView.findViewById(R.id.id_image);
            holder.tvTime = convertView.findViewById(R.id.id_tv_time);
            holder.tvState = convertView.findViewById(R.id.id_tv_state);
            holder.ivToState = convertView.findViewById(R.id.id_to_state_image);
            holder.tvToState = convertView.findViewById(R.id.id_to_state_tv);
            holder.tvContent = convertView.findViewById(R.id.id_tv_content);
            holder.tvTeacher = convertView.findViewById(R.id.id_tv_teacher);
            holder.ivStart=convertView.findViewById(R.id.id_image_start);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        // The error image is set before any URL so a failed teacher-icon load falls back to the
        // default icon. The URL is only set when the icon string is non-empty.
        holder.ivTeacher.setErrorImageResId(R.mipmap.main_icon_my_normal);
        if (classList.get(position).getTeachericon() != null && !classList.get(position).getTeachericon().isEmpty()) {
            holder.ivTeacher.setImageUrl(classList.get(position).getTeachericon(), App.imageLoader);
        }
        // Time text is only written when both the day and the duration are present, and the two
        // are joined with a single space.
        if (classList.get(position).getLiveday() != null && !classList.get(position).getLiveday().isEmpty() && classList.get(position).getLiveDuration() != null && !classList.get(position).getLiveDuration().isEmpty()) {
            String times = classList.get(position).getLiveday() + " " + classList.get(position).getLiveDuration();
            holder.tvTime.setText(times);
        }
        //老师信息
        if (classList.get(position).getTeacher() != null && !classList.get(position).getTeacher().isEmpty()) {
            String teacher = "讲师:" + classList.get(position).getTeacher();
            holder.tvTeacher.setText(teacher);
        }
        //主题
        if (classList.get(position).getTitle() != null && !classList.get(position).getTitle().isEmpty()) {
            holder.tvContent.setText(classList.get(position).getTitle());
        }
        // Formats the current time to a string so it can be passed to isBefore alongside the
        // entry's start and end strings.
        sdfClass = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        curDate = new Date(System.currentTimeMillis());
        // Status is derived only in mode "1", and only when both start and end times are
        // non-empty.
        if (mode.equals("1")) {
            //直播状态
            if (classList.get(position).getStartTime() != null && !classList.get(position).getStartTime().isEmpty() && classList.get(position).getEndTime() != null && !classList.get(position).getEndTime().isEmpty()) {
                //未开始
                if (isBefore(sdfClass.format(curDate), classList.get(position).getStartTime())) {
                    // With a null or empty booking flag this branch sets nothing. A flag of "1"
                    // shows the booked label, and any other value shows the booking icon.
                    if (classList.get(position).getIsBook() != null && !classList.get(position).getIsBook().isEmpty()) {
                        holder.ivStart.setVisibility(View.GONE);
                        holder.tvState.setText("预约中");
                        holder.tvState.setTextColor(context.getResources().getColor(R.color.gef584f));
                        Drawable draw = context.getResources().getDrawable(R.mipmap.class_time);
                        holder.tvState.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
                        if (classList.get(position).getIsBook().equals("1")) {
                            holder.ivStart.setVisibility(View.GONE);
                            holder.ivToState.setVisibility(View.GONE);
                            holder.tvToState.setVisibility(View.VISIBLE);
                            holder.tvToState.setText("已预约");
                            holder.tvToState.setTextColor(context.getResources().getColor(R.color.gef584f));
                            holder.tvToState.setBackground(context.getResources().getDrawable(R.drawable.shape_class_bg));
                            // Listeners are reassigned on every bind, so a recycled view's button
                            // always acts on the position it currently shows. Code "2" only shows
                            // an already-booked toast.
                            holder.tvToState.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View v) {
                                    onItemAction("2", position);
                                }
                            });
                        } else {
                            holder.ivStart.setVisibility(View.GONE);
                            holder.tvToState.setVisibility(View.GONE);
                            holder.ivToState.setVisibility(View.VISIBLE);
                            holder.ivToState.setImageResource(R.mipmap.class_tip);
                            // Code "1" requests the group QR code and submits the booking.
                            holder.ivToState.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onThrottledClick(View v) {
                                    onItemAction("1", position);
                                }
                            });
                        }
                    }
                } else if (!isBefore(sdfClass.format(curDate), classList.get(position).getStartTime()) && isBefore(sdfClass.format(curDate), classList.get(position).getEndTime())) {
                    holder.ivStart.setVisibility(View.VISIBLE);
                    holder.tvToState.setVisibility(View.GONE);
                    holder.ivToState.setVisibility(View.VISIBLE);
                    holder.ivToState.setImageResource(R.mipmap.class_away);
                    holder.tvState.setText("直播中");
                    holder.tvState.setTextColor(context.getResources().getColor(R.color.gfec834));
                    holder.ivStart.setVisibility(View.VISIBLE);
                    holder.tvState.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
                    // Loads the live indicator resource into ivStart through Glide, caching the
                    // decoded resource on disk.
                    Glide.with(context).load(R.drawable.icon_living_new_yellow).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into( holder.ivStart);
                    // Code "3" opens the room through CourseOpener.
                    holder.ivToState.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            onItemAction("3", position);
                        }
                    });
                } else {
                    holder.ivStart.setVisibility(View.GONE);
                    holder.tvState.setText("已结束");
                    holder.tvState.setTextColor(context.getResources().getColor(R.color.gef584f));
                    Drawable drawC = context.getResources().getDrawable(R.mipmap.class_end);
                    holder.tvState.setCompoundDrawablesWithIntrinsicBounds(drawC, null, null, null);
                    holder.ivToState.setVisibility(View.GONE);
                    holder.tvToState.setVisibility(View.VISIBLE);
                    holder.tvToState.setText("观看回放");
                    holder.tvToState.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
                    holder.tvToState.setBackground(context.getResources().getDrawable(R.drawable.shape_class_replay));
                    // Replay uses the same code "3" path as the live button.
                    holder.tvToState.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            onItemAction("3", position);
                        }
                    });
                }
            }
        }else {
            holder.tvState.setText("已结束");
            holder.tvState.setTextColor(context.getResources().getColor(R.color.gef584f));
            Drawable drawC = context.getResources().getDrawable(R.mipmap.class_end);
            holder.tvState.setCompoundDrawablesWithIntrinsicBounds(drawC, null, null, null);
            holder.ivToState.setVisibility(View.GONE);
            holder.tvToState.setVisibility(View.VISIBLE);
            holder.tvToState.setText("观看回放");
            holder.tvToState.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
            holder.tvToState.setBackground(context.getResources().getDrawable(R.drawable.shape_class_replay));
            holder.tvToState.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    onItemAction("3", position);
                }
            });

        }
        return convertView;
    }

    /**
     * Dispatches a row button code. When App.isPaused is true, nothing in the switch runs and the
     * context goes to LoginGuard.handle instead. Codes other than "1", "2" and "3" do nothing.
     */
    private void onItemAction(String type, int position) {
        if (!App.isPaused) {
            switch (type) {
                case "1":
                    // Both requests start at once and do not wait for each other. Each success
                    // overwrites qrCodeUrl and miniAddress, and the dialog opened from bookClass's
                    // response reads whatever values are stored at that moment.
                    fetchQrCode(classList.get(position).getChannelNumber());
                    //预约
                    bookClass(classList.get(position).getChannelNumber(), position);
                    break;
                case "2":
                    ToastUtils.makeText(context, "您已预约过此课程", Toast.LENGTH_SHORT).show();
                    break;
                case "3":
                    //观看直播或回放
                    CourseOpener couseOpener=new CourseOpener((BaseActivity) context,classList.get(position).getChannelNumber(),classList.get(position).getType(),classList.get(position).getCourseId(),classList.get(position).getTitle());
                    couseOpener.open();
                    break;
            }
        } else {
            LoginGuard.handle(context);
        }
    }

    //时间比较
    public boolean isBefore(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(startTime).before(format.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 直播预约
    private void bookClass(String channelNumber, int position) {
        // Session and user come from the stored account. categoryId is sent empty when no home
        // course is loaded.
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("uid", App.loadAccount(context).getUid());
        param.put("categoryId", (App.getInstance().homeCourses != null) ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : "");
        // Sends the push client id when one exists, and otherwise sends the app package name in
        // its place.
        if (PushManager.getInstance().getClientid(context) != null) {
            param.put("cid", PushManager.getInstance().getClientid(context));
        } else {
            param.put("packageName", "com.prisavan_health");
        }
        param.put("market", App.channelName);
        param.put("channelNumber", channelNumber);
        param.put("from", "androidapp");
        HttpRequestUtil.request(context, LiveClassAdapter.class.getSimpleName(),
                App.apiHost + "/index/addLiveBooking", "添加直播预约", param,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        String errmsg = "";
                        if (json.has("errmsg")) {
                            errmsg = json.optString("errmsg");
                        }
                        String state = "0";
                        if (json.has("state")) {
                            state = json.optString("state");
                        }
                        // On errcode 0 the entry is marked booked and the list is redrawn, so its
                        // row switches from the booking icon to the booked label.
                        if (errcode == 0) {
                            if (errmsg.isEmpty()) {
                                errmsg = "预约成功";
                            }
                            classList.get(position).setIsBook("1");
                            notifyDataSetChanged();
                            String title = "";
                            if (json.has("title")) {
                                title = json.optString("title");
                            }
                            if (json.has("qrCodeUrl")) {
                                qrCodeUrl = json.optString("qrCodeUrl");
                            }
                            if (json.has("miniAddress")) {
                                miniAddress = json.optString("miniAddress");
                            }
                            // The state picks the dialog layout: "0" and "1" show the QR area, "2"
                            // shows the official-account area, and any other value shows no
                            // dialog. A response without a state defaults to "0".
                            if (state.equals("0")) {
                                showQrDialog("1");
                            } else if (state.equals("1")) {
                                showQrDialog(state);
                            } else if (state.equals("2")) {
                                showQrDialog(state);
                            }
                        } else {
                            if (errmsg.isEmpty()) {
                                errmsg = "预约失败";
                            }
                        }
                        // Shows the server message, or a default success or failure text when
                        // errmsg is empty or absent. A JSON parse error jumps past this toast.
                        ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows the generic network error; the booked flag
                        // stays unchanged.
                        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 显示预约二维码弹窗
     *
     * @param type 为"2"时显示公众号区域，否则显示二维码区域
     */
    private void showQrDialog(final String type) {
        // The layout is inflated on each call, so every call builds a new dialog with fresh
        // listeners.
        View view = inflater.inflate(R.layout.dialog_public_class, null);
        RelativeLayout rlQr = view.findViewById(R.id.id_rl);
        LinearLayout llPublicQr = view.findViewById(R.id.id_ll);
        TextView tvKnow = view.findViewById(R.id.text_know);
        TextView tvPublicNumber = view.findViewById(R.id.id_public_number);
        NetworkImageView ivQr = view.findViewById(R.id.id_code);
        // The bundled code image stays when qrCodeUrl is null or empty.
        ivQr.setDefaultImageResId(R.mipmap.public_code);
        if (qrCodeUrl != null && !qrCodeUrl.isEmpty()) {
            ivQr.setImageUrl(qrCodeUrl, App.imageLoader);
        }
        if (type.equals("2")) {
            rlQr.setVisibility(View.GONE);
            llPublicQr.setVisibility(View.VISIBLE);
        } else {
            rlQr.setVisibility(View.VISIBLE);
            llPublicQr.setVisibility(View.GONE);
        }
        // The dialog is shown before its listeners are attached. The close, acknowledge and
        // official-account buttons all dismiss it.
        CustomDialog dialog = new CustomDialog(context, 0, 0, view,
                R.style.MyDialogStyle);
        dialog.show();
        view.findViewById(R.id.id_close).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dialog.dismiss();
            }
        });
        tvKnow.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dialog.dismiss();
            }
        });
        tvPublicNumber.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Opens the mini program only when an address was received; the dialog is
                // dismissed either way.
                if (miniAddress != null && !miniAddress.isEmpty()) {
                    JumpUtils.openMiniProgram((BaseActivity) context, miniAddress, null);
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * 获取直播群二维码
     *
     * @param channelNumber 直播间ID
     */
    private void fetchQrCode(String channelNumber) {
        // Unlike bookClass, no session or user is sent here.
        HashMap<String, String> param = new HashMap<>();
        param.put("categoryId", (App.getInstance().homeCourses != null) ? String.valueOf(App.getInstance().homeCourses.getCategoryId()) : "");
        param.put("market", App.channelName);
        param.put("channelNumber", channelNumber);
        param.put("type", "2");
        HttpRequestUtil.request(context, LiveClassAdapter.class.getSimpleName(),
                App.apiHost + "/fanli/getQrCode", "【推荐有礼】app获取免费领课二维码", param,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errcode = json.optInt("errcode");
                        // Only a zero errcode updates qrCodeUrl and miniAddress. A non-zero code
                        // leaves the previous values in place and shows nothing.
                        if (errcode == 0) {
                            String title = "";
                            if (json.has("title")) {
                                title = json.optString("title");
                            }
                            if (json.has("qrCodeUrl")) {
                                qrCodeUrl = json.optString("qrCodeUrl");
                            }
                            if (json.has("miniAddress")) {
                                miniAddress = json.optString("miniAddress");
                            }
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
