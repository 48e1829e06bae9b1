/*
 * Binds public live class cards in a RecyclerView and handles their booking and viewing actions.
 * onBindViewHolder fills each card from its ListBean and adjusts the padding at the edges. It then
 * compares the current time with the class start and end to pick one of three states: booking
 * before start, live, or ended with replay. Taps on the state controls go through
 * handleStateClick, which books the class, shows a notice or opens the course. Booking also
 * fetches a QR code; both replies store qrCodeUrl and miniAddress in shared fields, which
 * showQrCodeDialog reads later.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.PublicClassData;
import com.prisavan.utils.JumpUtils;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.HttpRequestUtil;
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
 * 公开课adapter
 */
public class PublicClassAdapter extends RecyclerView.Adapter<PublicClassAdapter.PublicClassViewHolder> {
    /**
     * Used for resources, requests, toasts and dialogs; handleStateClick and the dialog's number
     * button cast it to BaseActivity, so it must be one for those paths.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by position in binds and click handlers. A successful booking changes an item in place.
     * getItemCount treats null as empty.
     */
    private List<PublicClassData.ListBean> classList;

    //二维码地址
    private String qrCodeUrl;
    //小程序地址
    private String miniAddress;

    /**
     * inflater is used only to build the QR dialog; rows are inflated in onCreateViewHolder.
     */
    public PublicClassAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public PublicClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent twice.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_public_class_home, parent, false);
        return new PublicClassViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return classList != null ? classList.size() : 0;
    }

    /**
     * Only replaces the reference and does not notify the adapter, so the caller has to trigger
     * the refresh.
     */
    public void setClassList(List<PublicClassData.ListBean> classList) {
        this.classList = classList;
    }

    @Override
    public void onBindViewHolder(PublicClassViewHolder holder, final int position) {
        // 直播信息
        PublicClassData.ListBean bean = classList.get(position);
        // Each field is applied only when present; a null or empty value leaves that view as it
        // was.
        if (bean.getTeachericon() != null && !bean.getTeachericon().isEmpty()) {
            holder.image.setErrorImageResId(R.mipmap.main_icon_my_normal);
            holder.image.setImageUrl(bean.getTeachericon(), App.imageLoader);
        }
        // The time line is written only when both the day and the duration are present, joined by
        // one space.
        if (bean.getLiveday() != null && !bean.getLiveday().isEmpty() && bean.getLiveDuration() != null && !bean.getLiveDuration().isEmpty()) {
            String live = bean.getLiveday() + " " + bean.getLiveDuration();
            holder.timeView.setText(live);
        }
        if (bean.getTeacher() != null && !bean.getTeacher().isEmpty()) {
            String teach = "讲师:" + bean.getTeacher();
            holder.teacherView.setText(teach);
        }
        if (bean.getTitle() != null && !bean.getTitle().isEmpty()) {
            holder.contentView.setText(bean.getTitle());
        }

        //处理RecyclerView中第一项的左边距和最后一项的右边距
        if (getItemCount() == 1) {
            // A single card stretches to full width and gets extra left padding. The new left
            // padding is the current bottom padding plus 22, and right and bottom both take the
            // bottom padding: with top 8 and bottom 10, the result is left 32, top 8, right 10,
            // bottom 10.
            ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.contentLayout.setLayoutParams(layoutParams);
            holder.contentLayout.setPadding(holder.contentLayout.getPaddingBottom() + 22, holder.contentLayout.getPaddingTop(),
                    holder.contentLayout.getPaddingBottom(), holder.contentLayout.getPaddingBottom());
        } else if (getItemCount() > 1) {
            // With several cards only the first gets the extra left space and only the last the
            // extra right space, so the row's outer edges are inset while inner cards keep their
            // padding.
            if (position == 0) {
                holder.contentLayout.setPadding(holder.contentLayout.getPaddingBottom() + 22, holder.contentLayout.getPaddingTop(),
                        holder.contentLayout.getPaddingBottom(), holder.contentLayout.getPaddingBottom());

            }
            if (position == getItemCount() - 1) {
                holder.contentLayout.setPadding(holder.contentLayout.getPaddingBottom(), holder.contentLayout.getPaddingTop(),
                        holder.contentLayout.getPaddingBottom() + 22, holder.contentLayout.getPaddingBottom());

            }
        }


        //设置直播状态
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        // The current time is formatted here and parsed again inside isBefore, so it can be
        // compared with the start and end strings from the server.
        Date date = new Date(System.currentTimeMillis());
        // The whole state block is skipped when the start or end time is missing, which leaves the
        // state views untouched.
        if (bean.getStartTime() != null && !bean.getStartTime().isEmpty() && bean.getEndTime() != null && !bean.getEndTime().isEmpty()) {
            //当前时间在直播前
            if (isBefore(simpleDateFormat.format(date), bean.getStartTime())) {
                // Before start. A null or empty booking flag is handled in the else branch below,
                // the same way as "not booked".
                if (bean.getIsBook() != null && !bean.getIsBook().isEmpty()) {
                    holder.startImage.setVisibility(View.GONE);
                    holder.stateView.setText("预约中");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gef584f));
                    holder.stateView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.class_time), null, null, null);
                    //已预约
                    if (bean.getIsBook().equals("1")) {
                        holder.stateImage.setVisibility(View.GONE);
                        holder.stateButton.setVisibility(View.VISIBLE);
                        holder.stateButton.setText("已预约");
                        holder.stateButton.setTextColor(context.getResources().getColor(R.color.gef584f));
                        holder.stateButton.setBackground(context.getResources().getDrawable(R.drawable.shape_class_bg));
                        holder.stateButton.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View v) {
                                //判断是否是游客  游客切换账号登录
                                if (!App.isPaused) {
                                    handleStateClick("2", position);
                                } else {
                                    LoginGuard.checkLogin(context);
                                }
                            }
                        });
                    } else {  //未预约
                        // A card that is not booked shows the tip image; tapping it runs action 1,
                        // which fetches the QR code and submits the booking.
                        holder.stateButton.setVisibility(View.GONE);
                        holder.stateImage.setVisibility(View.VISIBLE);
                        holder.stateImage.setImageResource(R.mipmap.class_tip);
                        holder.stateImage.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onThrottledClick(View view) {
                                //判断是否是游客  游客切换账号登录
                                if (!App.isPaused) {
                                    handleStateClick("1", position);
                                } else {
                                    LoginGuard.checkLogin(context);
                                }
                            }
                        });
                    }
                } else {
                    // No booking flag: same look and action as an unbooked card.
                    holder.startImage.setVisibility(View.GONE);
                    holder.stateView.setText("预约中");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gef584f));
                    holder.stateView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.class_time), null, null, null);
                    holder.stateButton.setVisibility(View.GONE);
                    holder.stateImage.setVisibility(View.VISIBLE);
                    holder.stateImage.setImageResource(R.mipmap.class_tip);
                    holder.stateImage.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View view) {
                            //判断是否是游客  游客切换账号登录
                            if (!App.isPaused) {
                                handleStateClick("1", position);
                            } else {
                                LoginGuard.checkLogin(context);
                            }
                        }
                    });

                }


            } else if (!isBefore(simpleDateFormat.format(date), bean.getStartTime()) && isBefore(simpleDateFormat.format(date), bean.getEndTime())) {  //直播时间中
                // Live state: now is not before the start and is before the end. The start image
                // plays an animated icon loaded through Glide, cached on disk as a decoded
                // resource. The state image opens the course (action 3).
                holder.stateView.setText("直播中");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gfec834));
                holder.startImage.setVisibility(View.VISIBLE);
                holder.stateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                Glide.with(context).load(R.drawable.icon_living_new_yellow).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(holder.startImage);

                holder.stateButton.setVisibility(View.GONE);
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.stateImage.setImageResource(R.mipmap.class_away);
                holder.stateImage.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        //判断是否是游客  游客切换账号登录
                        if (!App.isPaused) {
                            handleStateClick("3", position);
                        } else {
                            LoginGuard.checkLogin(context);
                        }
                    }
                });


            } else {  //直播结束后
                // Ended state: reached when now is not before the end. It is also reached when
                // isBefore fails to parse, since a failure counts as false. The replay button
                // opens the course just like the live state.
                holder.startImage.setVisibility(View.GONE);
                holder.stateView.setText("已结束");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.gef584f));
                holder.stateView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.class_end), null, null, null);

                holder.stateImage.setVisibility(View.GONE);
                holder.stateButton.setVisibility(View.VISIBLE);
                holder.stateButton.setText("观看回放");
                holder.stateButton.setTextColor(context.getResources().getColor(com.baijiayun.blive.R.color.white));
                holder.stateButton.setBackground(context.getResources().getDrawable(R.drawable.shape_class_replay));
                holder.stateButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View view) {
                        //判断是否是游客  游客切换账号登录
                        if (!App.isPaused) {
                            handleStateClick("3", position);
                        } else {
                            LoginGuard.checkLogin(context);
                        }
                    }
                });

            }

        }
    }

    //处理状态按钮点击  1:预约  2:已预约  3:观看
    private void handleStateClick(String action, int position) {
        // Action codes come from the listeners set in onBindViewHolder, and unknown codes do
        // nothing. position must still index classList when the tap arrives.
        switch (action) {
            case "1":
                // The QR code request and the booking request are sent one after the other without
                // waiting. Either reply may be the last to write qrCodeUrl and miniAddress.
                fetchQrCode(classList.get(position).getChannelNumber());
                submitBooking(classList.get(position).getChannelNumber(), position);
                break;
            case "2":
                ToastUtils.makeText(context, "您已预约过此课程", Toast.LENGTH_SHORT).show();
                break;
            case "3":
                // CourseOpener gets the channel, type, course id and title of the tapped item;
                // context must be a BaseActivity here.
                new CourseOpener((BaseActivity) context, classList.get(position).getChannelNumber(),
                        classList.get(position).getType(), classList.get(position).getCourseId(), classList.get(position).getTitle()).open();
                break;
            default:
                break;
        }
    }

    //判断date1是否早于date2
    public boolean isBefore(String date1, String date2) {
        // Both strings are parsed with a single space between date and time. The comparison is
        // strict, so equal times return false, and a parse failure is logged and also returns
        // false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (dateFormat.parse(date1).before(dateFormat.parse(date2))) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    //添加公开课预约
    private void submitBooking(String channelNumber, int position) {
        // Sends the current user's session and uid, plus the selected category id, or an empty
        // string when no category is selected.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        map.put("categoryId", App.getInstance().selectedCategory != null ? String.valueOf(App.getInstance().selectedCategory.getCategoryId()) : "");
        // When the push SDK has no client id yet, the package name is sent instead of cid.
        if (PushManager.getInstance().getClientid(context) != null) {
            map.put("cid", PushManager.getInstance().getClientid(context));
        } else {
            map.put("packageName", "com.prisavan_health");
        }
        map.put("market", App.market);
        map.put("channelNumber", channelNumber);
        map.put("from", "androidapp");
        HttpRequestUtil.sendRequest(context, PublicClassAdapter.class.getSimpleName(), App.baseUrl + "/index/addLiveBooking", "添加直播预约", map,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 when errcode is missing, so a reply without it counts as
                        // success.
                        int errcode = jsonObject.optInt("errcode");
                        String errmsg;
                        if (jsonObject.has("errmsg")) {
                            errmsg = jsonObject.optString("errmsg");
                        } else {
                            errmsg = "";
                        }
                        String state;
                        if (jsonObject.has("state")) {
                            state = jsonObject.optString("state");
                        } else {
                            // A missing state is handled as "0".
                            state = "0";
                        }
                        if (errcode == 0) {
                            if (errmsg.isEmpty()) {
                                errmsg = "预约成功";
                            }
                            //更改状态
                            classList.get(position).setIsBook("1");
                            notifyDataSetChanged();

                            //二维码
                            if (jsonObject.has("title")) {
                                String title = jsonObject.optString("title");
                            }
                            if (jsonObject.has("qrCodeUrl")) {
                                qrCodeUrl = jsonObject.optString("qrCodeUrl");
                            }
                            if (jsonObject.has("miniAddress")) {
                                miniAddress = jsonObject.optString("miniAddress");
                            }

                            //弹框
                            if (state.equals("0")) {
                                showQrCodeDialog("1");
                            } else if (state.equals("1")) {
                                showQrCodeDialog(state);
                            } else if (state.equals("2")) {
                                showQrCodeDialog(state);
                            }
                        } else {
                            if (errmsg.isEmpty()) {
                                errmsg = "预约失败";
                            }
                        }
                        // The toast shows the server message, or a default success or failure text
                        // when that message is empty. It is skipped only when the reply is not
                        // valid JSON.
                        ToastUtils.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a toast; the item keeps its unbooked state.
                        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Looks up each card view once so binds don't search the layout again.
     */
    public class PublicClassViewHolder extends RecyclerView.ViewHolder {

        CircleNetworkImage image;
        TextView timeView;
        TextView stateView;
        ImageView stateImage;
        ImageView startImage;
        TextView stateButton;
        TextView contentView;
        TextView teacherView;
        LinearLayout contentLayout;

        public PublicClassViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.id_image);
            timeView = itemView.findViewById(R.id.id_tv_time);
            stateView = itemView.findViewById(R.id.id_tv_state);
            stateImage = itemView.findViewById(R.id.id_to_state_image);
            startImage = itemView.findViewById(R.id.id_image_start);
            stateButton = itemView.findViewById(R.id.id_to_state_tv);
            contentView = itemView.findViewById(R.id.id_tv_content);
            teacherView = itemView.findViewById(R.id.id_tv_teacher);
            contentLayout = itemView.findViewById(R.id.id_content_rl);
        }
    }


    /*二维码弹出框*/
    private void showQrCodeDialog(String state) {
        // The layout is inflated without a parent and handed to CustomDialog as its content.
        View layout = inflater.inflate(R.layout.dialog_public_class, null);
        RelativeLayout layout1 = layout.findViewById(R.id.id_rl);
        LinearLayout layout2 = layout.findViewById(R.id.id_ll);
        TextView knowButton = layout.findViewById(R.id.text_know);
        TextView nubmerButton = layout.findViewById(R.id.id_public_number);
        NetworkImageView codeImage = layout.findViewById(R.id.id_code);

        // The bundled code image is the default; a remote QR image is requested only when a URL
        // has been stored.
        codeImage.setDefaultImageResId(R.mipmap.public_code);     //默认图片
        if (qrCodeUrl != null && !qrCodeUrl.isEmpty()) {
            codeImage.setImageUrl(qrCodeUrl, App.imageLoader);
        }

        // "2" shows the second panel; any other value shows the first.
        if (state.equals("2")) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        }

        CustomDialog customDialog = new CustomDialog(context, 0, 0, layout, R.style.MyDialogStyle);
        customDialog.show();

        //关闭
        layout.findViewById(R.id.id_close).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Closing only dismisses the dialog; the stored QR fields stay for the next
                // dialog.
                customDialog.dismiss();
            }
        });

        knowButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                customDialog.dismiss();
            }
        });

        nubmerButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Opens miniAddress only when one was received, and dismisses the dialog either
                // way.
                if (miniAddress != null && !miniAddress.isEmpty()) {
                    JumpUtils.openUrl((BaseActivity) context, miniAddress, null);
                }
                customDialog.dismiss();
            }
        });
    }


    //获取二维码
    private void fetchQrCode(String channelNumber) {
        HashMap<String, String> map = new HashMap<>();
        map.put("categoryId", App.getInstance().selectedCategory != null ? String.valueOf(App.getInstance().selectedCategory.getCategoryId()) : "");
        map.put("market", App.market);
        map.put("channelNumber", channelNumber);
        // Sent without session or uid; type is fixed at "2".
        map.put("type", "2");
        HttpRequestUtil.sendRequest(context, PublicClassAdapter.class.getSimpleName(), App.baseUrl + "/fanli/getQrCode", "【推荐有礼】app获取免费领课二维码", map,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A non-zero errcode leaves the stored QR fields unchanged and shows
                        // nothing; only a network failure shows a toast.
                        int errcode = jsonObject.optInt("errcode", 0);
                        if (errcode == 0) {
                            if (jsonObject.has("title")) {
                                String title = jsonObject.optString("title");
                            }
                            if (jsonObject.has("qrCodeUrl")) {
                                qrCodeUrl = jsonObject.optString("qrCodeUrl");
                            }
                            if (jsonObject.has("miniAddress")) {
                                miniAddress = jsonObject.optString("miniAddress");
                            }
                        }

                    } catch (JSONException e) {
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
