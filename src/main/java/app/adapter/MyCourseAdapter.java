/*
 * Lists a user's courses, with one action button per row whose label and click depend on the type
 * given to the constructor. Type 1 offers signing an agreement or freezing the course, type 2
 * opens a re-study request screen, and type 3 asks for confirmation and then thaws the course.
 * Freezing and thawing both go through sendFreezeRequest, which posts the ids to one endpoint and
 * shows the server's message in a dialog. The context must be a BaseActivity, since the loading
 * and message dialogs are shown through it. freezeDialog is shared state: the freeze click builds
 * and stores it, and the dialog buttons and request callbacks dismiss it.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MyCourseAvailableActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.fragments.AvailableCoursesFragment;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseAdapter extends BaseAdapter {
    /**
     * The freeze sheet most recently opened; it is replaced on each freeze click and stays null
     * until the first one.
     */
    private Dialog freezeDialog;
    private List<MyVIPCourseData.MyCourseListBean> courses;
    /**
     * 1, 2 or 3 selects the button behaviour; any other value leaves the pay button as inflated or
     * as an earlier bind left it.
     */
    private int type = 1;

    public MyCourseAdapter(Context context, int type, AvailableCoursesFragment fragment) {
        this.context = context;
        this.type = type;
        this.fragment=fragment;
    }
    AvailableCoursesFragment fragment;

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    private Context context;

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseViewHolder courseViewHolder;
        if (convertView == null) {
            courseViewHolder = new CourseViewHolder();
            // Inflating with the parent and false keeps the row XML's layout params without
            // attaching the view to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false);
            TextView itemTitle = convertView.findViewById(R.id.itemTitle);
            TextView itemType = convertView.findViewById(R.id.itemType);


            courseViewHolder.coverImage = (CircleNetworkImage) convertView.findViewById(R.id.order_image_niv);
            courseViewHolder.validityText = (TextView) convertView.findViewById(R.id.term_of_validity_tv);
            courseViewHolder.titleText = (TextView) convertView.findViewById(R.id.order_course_title);
            courseViewHolder.payButton = (TextView) convertView.findViewById(R.id.immediate_payment_tv);
            courseViewHolder.stateText = (TextView) convertView.findViewById(R.id.id_first_success);
            courseViewHolder.studyButton = convertView.findViewById(R.id.id_tv_right_study);

            convertView.setTag(courseViewHolder);
        } else {
            courseViewHolder = (CourseViewHolder) convertView.getTag();
        }

        String title;

        // A non-empty course type is added after a dash, e.g. name X and type Y give "X-Y"; a null
        // or empty type leaves the name alone.
        if (courses.get(position).getCoursetype()!=null && !courses.get(position).getCoursetype().isEmpty()){
            title = courses.get(position).getCoursename()+"-"+courses.get(position).getCoursetype();
        }else{
            title = courses.get(position).getCoursename();
        }
        courseViewHolder.titleText.setText(title);
        courseViewHolder.validityText.setText(courses.get(position).getExamStartTime());


        loadCover(courseViewHolder.coverImage, courses.get(position).getCover(), courses.get(position).getCoursename());

        // Each listener captures the final position, so a click acts on the course at the position
        // the row was bound to; binding a reused row again replaces the listener.
        if (type == 1) {
            courseViewHolder.payButton.setVisibility(View.VISIBLE);
            // With no agreement id the study button is hidden and the button opens the signing
            // screen, passing the course id and from=false.
            if (TextUtils.isEmpty(courses.get(position).getAgreementid())) {
                courseViewHolder.studyButton.setVisibility(View.GONE);
                courseViewHolder.payButton.setText("签署协议");
                courseViewHolder.payButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courses.get(position).getCourseid()).putExtra("from",false));
                    }
                });
            } else {
                // With an agreement id the button builds a new freeze sheet for this course and
                // stores it in freezeDialog so the sheet's buttons and the request callbacks can
                // dismiss it.
                courseViewHolder.payButton.setText("冻结课程");
                // 冻结
                courseViewHolder.payButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        freezeDialog = createFreezeDialog(courses.get(position).getId(), courses.get(position).getCourseid());
                        freezeDialog.show();
                    }
                });
            }
        } else if (type == 2) {
            courseViewHolder.studyButton.setVisibility(View.GONE);
            courseViewHolder.payButton.setVisibility(View.VISIBLE);
            courseViewHolder.payButton.setText("申请重学");
            // 申请重学
            courseViewHolder.payButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The whole course bean is sent as JSON under vipData, with isFreeze set to
                    // "2".
                    context.startActivity(new Intent(context, MyCourseAvailableActivity.class)
                            .putExtra("vipData", new Gson().toJson(courses.get(position)))
                            .putExtra("isFreeze", "2"));
                }
            });
        } else if (type == 3) {
            courseViewHolder.studyButton.setVisibility(View.GONE);
            courseViewHolder.payButton.setVisibility(View.VISIBLE);
            courseViewHolder.payButton.setText("解冻课程");
            // 解冻
            courseViewHolder.payButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ((BaseActivity)context).showTwoButtonDialog("提示", "确认解冻课程么？", "确认",
                            new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int i, View view) {
                                    sendFreezeRequest(courses.get(position).getId(), courses.get(position).getCourseid());
                                }
                            }, "取消", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int i, View view) {

                                }
                            });
                }
            });
        }
        // The current-state text shows only when non-empty and is hidden otherwise, so a reused
        // row does not keep old text.
        if (courses.get(position).getCurState()!=null && !courses.get(position).getCurState().isEmpty()){
            courseViewHolder.stateText.setVisibility(View.VISIBLE);
            courseViewHolder.stateText.setText(courses.get(position).getCurState());
        }else{
            courseViewHolder.stateText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The request carries no freeze-or-thaw flag, only the stored account's uid and session id
     * plus the row's id and course id.
     */
    private void sendFreezeRequest(String articleId, String courseId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("id", articleId);
        params.put("courseid", courseId);
        ((BaseActivity) context).showLoading(true);
        HttpRequestUtil.sendRequest(context, context.getClass().getName(), App.apiHost + "/myStudyCenter/freezeOrThawCourse", "【我的课程】冻结或者解冻课程", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ((BaseActivity) context).dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt reads a missing errcode as 0, which counts as success.
                    int errCode = jsonObject.optInt("errcode");
                    // The freeze sheet closes on any response that parses, whether it succeeded or
                    // not.
                    if (freezeDialog != null && freezeDialog.isShowing()) {
                        freezeDialog.dismiss();
                    }
                    // Success shows errmsg in a confirm dialog whose click handler is a
                    // RefreshClickAdapter built on this adapter; a failure shows errmsg only when
                    // that key exists, and otherwise shows nothing.
                    if (errCode == 0) {
                        ((BaseActivity) context).showConfirmDialog(jsonObject.optString("errmsg"), new RefreshClickAdapter(MyCourseAdapter.this));
                    } else if (jsonObject.has("errmsg")) {
                        ((BaseActivity) context).showMessageDialog(jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    // Text that is not JSON is only logged; the loading dialog is already gone,
                    // but the freeze sheet stays open because the dismiss step was never reached.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the sheet and the loading dialog close, and a short toast
                // reports the error.
                if (freezeDialog != null && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
                ((BaseActivity) context).dismissLoadingDialog();
                ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setCourses(List<MyVIPCourseData.MyCourseListBean> courses) {
        // Replaces the list and redraws; null is allowed and shows no rows.
        this.courses = courses;
        notifyDataSetChanged();
    }


    class CourseViewHolder {
        private CircleNetworkImage coverImage;
        private TextView validityText;
        private TextView titleText;
        private TextView payButton;
        private TextView stateText;
        private TextView studyButton;
    }

    /**
     * A non-empty URL is loaded through the shared image loader. Otherwise the URL is set to the
     * text "error" and then a local banner is picked by keywords in the title, tested in order
     * with the first match winning. The three high-frequency keywords share one banner, and a
     * title with none of the keywords keeps whatever the view already shows.
     */
    private void loadCover(CircleNetworkImage networkImageView, String imageURL, String title) {
        if (imageURL != null && imageURL.length() > 0) {
            networkImageView.setImageUrl(imageURL, App.imageLoader);
        } else {
            networkImageView.setImageUrl("error", App.imageLoader);
            if (title.contains("章节课")) {
                networkImageView.setImageResource(R.mipmap.chapter_banner);
            } else if (title.contains("升级题库")) {
                networkImageView.setImageResource(R.mipmap.upgrade_banner);
            } else if (title.contains("考前押题")) {
                networkImageView.setImageResource(R.mipmap.preexam_banner);
            } else if (title.contains("高频题库")) {
                networkImageView.setImageResource(R.mipmap.high_banner);
            } else if (title.contains("高频易错")) {
                networkImageView.setImageResource(R.mipmap.high_banner);
            }else if (title.contains("高频考点")){
                networkImageView.setImageResource(R.mipmap.high_banner);
            }
        }
    }

    /**
     * 创建冻结课程对话框
     */
    private Dialog createFreezeDialog(String articleId, String courseId) {
        // The sheet sits at the bottom of the screen, fills the full width, wraps its content in
        // height, and has no title and no decor padding.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.freeze_course_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Window features must be requested before setContentView, which happens at the end of
        // this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView cancelCourseTextView = dialogView.findViewById(R.id.freeze_btn_cancel_course);
        // The close icon and the cancel button only dismiss; they reach the dialog through
        // freezeDialog, which holds this dialog once the calling click has stored it.
        dialogView.findViewById(R.id.id_image_colse).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (freezeDialog != null && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
            }
        });
        cancelCourseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freezeDialog != null && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
            }
        });
        TextView freezeCourseTextView = dialogView.findViewById(R.id.freeze_btn_course);
        freezeCourseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The freeze request is sent only if a network is present; otherwise ensureNetwork
                // shows its settings prompt and this sheet stays open.
                if (ensureNetwork()) {
                    sendFreezeRequest(articleId, courseId);
                }
            }
        });
        dialog.setContentView(dialogView);
        return dialog;
    }

    /**
     * Returns whether a network is available. When none is, it shows a dialog whose confirm button
     * opens the system settings, and returns false at once without waiting for the user.
     */
    private boolean ensureNetwork() {
        boolean connected = true;
        // 无网络时提示打开设置
        if (!NetworkUtils.isNetworkAvailable(context)) {
            connected = false;
            ((BaseActivity) context).showTwoButtonDialog(context.getString(R.string.app_alert), context.getString(R.string.app_no_network), context.getString(R.string.app_confirm), new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int index, View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            }, context.getString(R.string.app_cancel), new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int index, View v) {
                }
            });
        }
        return connected;
    }
}
