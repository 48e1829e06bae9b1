/*
 * Shows the details of one of the user's VIP courses and offers the actions allowed by the tab it
 * was opened from: "1" for available, "2" for restudy and "3" for frozen. initViews reads the
 * course JSON and that flag from the launching intent, fills the labels and hides or greys the
 * controls the tab does not allow. Each click that needs the server sends a request through
 * requestApiWithCode with a numeric request code. onJsonSuccess dispatches the response on that
 * code, so freeze or thaw, add-hours list, dialog, order and payment form one chain. courseBean
 * and freezeFlag are set once in initViews and read by every handler afterwards.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.bean.UpdateCourse;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.MarqueeTextView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity also listens for its own clicks, so every clickable view registered in initViews
 * ends up in the onClick switch on its view id.
 */
public class MyCourseAvailableActivity extends BaseActivity implements View.OnClickListener {
    // 课程名称
    private MarqueeTextView    courseNameView;
    // 课程状态
    private TextView           courseStateView;
    // 考试时间
    private TextView           endTimeView;
    // 课程类型
    private TextView           courseTypeView;
    // 学习时长
    private TextView           studyTimeView;
    // 有效期
    private TextView           validityView;
    // 冻结课程
    private TextView           freezeView;
    // 增加学时
    private TextView           addTimeView;
    // 签署协议状态
    private TextView           agreementView;
    // 查看协议
    private TextView           contentView;
    // 标题
    private TextView           titleView;
    // 重学模式下隐藏的布局
    private RelativeLayout     restudyLayout;
    private LinearLayout       restudyLinearLayout;//提交之后的头布局
    private TextView           submitStateView;
    private TextView           submitStateContentView;
    private Button             startButton; //申请重学或者解冻课程按钮
    /**
     * Parsed once from the "vipData" extra; its agreement id, course id and category id feed every
     * request and navigation below.
     */
    private MyVIPCourseData.MyCourseListBean courseBean;
    // tab 标志 1：课程可用，2：重学中，3：冻结中
    private String             freezeFlag;
    /**
     * Kept in a field so the freeze or thaw response can dismiss the bottom sheet that triggered
     * the request.
     */
    private Dialog             freezeDialog;
    /**
     * Set from the UI-posted runnable before show(), because the list and cancel listeners close
     * this field rather than a local.
     */
    private Dialog             hoursDialog;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When the light status bar cannot be applied, the fallback colour is ARGB black with
        // alpha 0x55, roughly one third opaque.
        if (!LoginUtils.setLightStatusBar(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_available);
        initViews();
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        courseNameView = (MarqueeTextView) findViewById(R.id.act_course_available_coursename);
        courseStateView = (TextView) findViewById(R.id.act_course_available_coursestate);
        endTimeView = (TextView) findViewById(R.id.act_course_available_endtime);
        courseTypeView = (TextView) findViewById(R.id.act_course_available_coursetype);
        studyTimeView = (TextView) findViewById(R.id.act_course_available_studytime);
        validityView = (TextView) findViewById(R.id.act_course_available_validity);
        freezeView = (TextView) findViewById(R.id.act_course_available_freeze);
        freezeView.setOnClickListener(this);
        TextView mTeacherView = (TextView) findViewById(R.id.act_course_available_remaindertime);
        addTimeView = (TextView) findViewById(R.id.act_course_available_addtime);
        addTimeView.setOnClickListener(this);
        agreementView = (TextView) findViewById(R.id.act_course_available_agreement);
        contentView = (TextView) findViewById(R.id.act_course_available_content);
        contentView.setOnClickListener(this);
        startButton = (Button) findViewById(R.id.act_course_available_start);
        startButton.setOnClickListener(this);
        submitStateView = (TextView) findViewById(R.id.act_submit_restudy_submitstate);//提交后重学信息
        submitStateContentView = (TextView) findViewById(R.id.act_submit_restudy_submitstate_content);//查看重学详情
        submitStateContentView.setOnClickListener(this);
        restudyLayout = (RelativeLayout) findViewById(R.id.id_rl_one);
        restudyLinearLayout = (LinearLayout) findViewById(R.id.id_ll_one);
        titleView = (TextView) findViewById(R.id.tetle_tv);

        // The launching intent must carry both "isFreeze" and "vipData"; any flag other than "1",
        // "2" or "3" leaves the layout's defaults untouched.
        freezeFlag = getIntent().getStringExtra("isFreeze");
        courseBean = new Gson().fromJson(getIntent().getStringExtra("vipData"), MyVIPCourseData.MyCourseListBean.class);
        courseNameView.setText(courseBean.getCoursename());
        courseStateView.setText(courseBean.getCurState());
        endTimeView.setText(courseBean.getExamStartTime());
        validityView.setText(courseBean.getValidity());
        courseTypeView.setText(courseBean.getCoursetype());
        // The learning time arrives as a string of seconds and is turned into hours, minutes and
        // seconds text by formatDuration.
        studyTimeView.setText(formatDuration(courseBean.getLearningTime()));
        // An empty agreement id means no agreement is signed; the same test decides the content
        // link target, the freeze click and the restudy check.
        agreementView.setText(TextUtils.isEmpty(courseBean.getAgreementid()) ? "未签署" : "已签署");
        Drawable drawable;
        if (freezeFlag.equals("3")) {
            titleView.setText("冻结课程");
            startButton.setText("解冻课程");
            // 冻结中不能冻结和增加学时，改成灰色
            drawable = getResources().getDrawable(R.drawable.icon_list_enter_gray);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            freezeView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            freezeView.setCompoundDrawables(null, null, drawable, null);
            addTimeView.setTextColor(getResources().getColor(R.color.gb3b3b3));
            addTimeView.setCompoundDrawables(null, null, drawable, null);
            contentView.setText(!TextUtils.isEmpty(courseBean.getAgreementid()) ? "查看详情" : "签署协议");
        } else if (freezeFlag.equals("2")) {
            titleView.setText("申请重学");
            startButton.setText("申请重学");
            // Restudy mode swaps the freeze and add-hours rows for the submit-state header layout.
            restudyLayout.setVisibility(View.GONE);
            freezeView.setVisibility(View.GONE);
            addTimeView.setVisibility(View.GONE);
            restudyLinearLayout.setVisibility(View.VISIBLE);
            studyTimeView.setGravity(Gravity.END);

            if (TextUtils.isEmpty(courseBean.getAgreementid())) {
                // 未签署没有签署协议tab
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText("查看协议");
            }
            // The CX state text is later searched for "等待审核" to block a second restudy
            // application, so it is only written when the bean has one.
            if (null != courseBean.getCXState()) {
                submitStateView.setText(courseBean.getCXState());
            }
        } else if (freezeFlag.equals("1")) {
            titleView.setText("可用课程");
            contentView.setText(!TextUtils.isEmpty(courseBean.getAgreementid()) ? "查看详情" : "签署协议");
        }
    }

    // 接口请求成功回调
    @Override
    protected void onJsonSuccess(JSONObject jsonObject, int requestCode) {
        super.onJsonSuccess(jsonObject, requestCode);
        switch (requestCode) {
            // 冻结或者解冻vip课程
            case 103721: {
                // A missing errcode reads as 0 through optInt, which is taken as success.
                int errorCode = jsonObject.optInt("errcode");
                // When thawing from the start button no freeze sheet was opened, so the field may
                // be null or already hidden.
                if (null != freezeDialog && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
                if (errorCode == 0) {
                    // On success the server's message is shown and confirming it closes this
                    // screen, so the caller sees the changed state.
                    showConfirmDialog(jsonObject.optString("errmsg"), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int buttonIndex, View view) {
                            finish();
                        }
                    });
                } else if (jsonObject.has("errmsg")) {
                    // An error is only reported when the response has an errmsg key.
                    showProgress(jsonObject.optString("errmsg"));
                }
                break;
            }
            // 获取增加学时列表
            case 38195: {
                final JSONArray jsonArray = jsonObject.optJSONArray("list");
                final ArrayList<UpdateCourse> courses = new ArrayList<>();
                // An empty list still leads to an empty hours dialog, since the dialog is built
                // after the loop regardless.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UpdateCourse course = new UpdateCourse();
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // Each option takes course id, name and type from courseBean and only
                        // typeid, price and title from its JSON item.
                        course.setCourseid(String.valueOf(courseBean.getCourseid()));
                        course.setCoursename(courseBean.getCoursename());
                        course.setCoursetype(courseBean.getCoursetype());
                        course.setTypeid(obj.optString("typeid"));
                        course.setPrice(obj.optString("price"));
                        course.setUpdatetitle(obj.optString("updatetitle"));
                        courses.add(course);
                    }
                }
                // Building and showing the dialog is deferred through uiHandler; the result is
                // stored in hoursDialog before show() so its listeners can close it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 增加学时弹框选项
                        hoursDialog = createHoursDialog(courses);
                        hoursDialog.show();
                    }
                });
                break;
            }
            // 生成增加学时订单
            case 38197: {
                int errorCode = jsonObject.optInt("errcode");
                // On success the response's orderguid is what the payment screen needs; on failure
                // errmsg is passed to showProgress.
                if (errorCode == 0) {
                    // 开始支付流程
                    if (App.isPaused) {
                        LoginGuard.check(activityContext);
                    } else {
                        if (App.isLoading) {
                            showMessageDialog("离线模式暂不支持");
                        } else {
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("orderguid", jsonObject.optString("orderguid"));
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", courseBean.getCommodityId());
                            intent.putExtra("isMyVipCourse", true);
                            startActivity(intent);
                            // Finishing here means leaving the payment screen does not return to
                            // this course page.
                            finish();
                        }
                    }
                } else {
                    showProgress(jsonObject.optString("errmsg"));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any child that returns RESULT_OK, such
        // as the restudy form started with code 0, closes this activity as well.
        switch (resultCode) {
            case Activity.RESULT_OK:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 签署或查看协议
            case R.id.act_course_available_content: {
                // checkNetwork shows its settings prompt and returns false when offline, so
                // nothing is opened then.
                if (checkNetwork()) {
                    ToastUtils.makeText(this, "正在获取，请稍侯", Toast.LENGTH_SHORT).show();
                    if (TextUtils.isEmpty(courseBean.getAgreementid())) {
                        activityContext.startActivity(new Intent(activityContext,
                                SignAnAgreementActivity.class)
                                .putExtra("courseId", courseBean.getCourseid()).putExtra("from",false));
                    } else {
                        activityContext.startActivity(new Intent(activityContext,
                                SignAgreementDetailsActivity.class)
                                .putExtra("Agreementid", courseBean.getAgreementid()));
                    }
                }
                break;
            }
            // 冻结课程
            case R.id.act_course_available_freeze: {
                // Without a signed agreement the freeze row does nothing at all, not even a
                // message.
                if (TextUtils.isEmpty(courseBean.getAgreementid())) {
                    return;
                }
                if (freezeFlag.equals("3")) {
                    showMessageDialog("请先解冻课程");
                } else {
                    freezeDialog = createFreezeDialog();
                    freezeDialog.show();
                }
                break;
            }
            // 解冻课程、申请重学或开始学习
            case R.id.act_course_available_start: {
                if (freezeFlag.equals("3")) {
                    // Only the confirm button sends the thaw request; the cancel callback is
                    // empty.
                    showTwoButtonDialog("提示", "确认解冻课程么？", "确认", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int buttonIndex, View view) {
                            freezeOrThawCourse();
                        }
                    }, "取消", new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int buttonIndex, View view) {

                        }
                    });
                } else if ("2".equals(freezeFlag)) {//申请重学
                    // A pending application is detected from the submit-state label filled in
                    // initViews.
                    if (TextUtils.isEmpty(courseBean.getAgreementid())) {
                        ToastUtils.makeText(activityContext, "未签署协议无法申请重学，\n如有疑问请联系班主任", Toast.LENGTH_LONG).show();
                    } else {
                        // A pending review is detected by "等待审核" appearing in the submit-state
                        // text, not in a field of courseBean.
                        if (submitStateView.getText().toString().trim().contains("等待审核")) {
                            showDialog("温馨提示", "您的申请正在审核，请耐心等待！", "确定", null);
                        } else {
                            if (courseBean != null) {
                                // The result comes back through onActivityResult, where RESULT_OK
                                // closes this screen too.
                                startActivityForResult(new Intent(activityContext, SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseBean.getCourseid())
                                        .putExtra("coursetype", courseBean.getCoursetype())
                                        .putExtra("coursename", courseBean.getCoursename())
                                        .putExtra("validity", courseBean.getValidity())
                                        .putExtra("id", courseBean.getId())
                                        .putExtra("CategoryID", courseBean.getCategoryId())
                                        , 0x00);
                            }
                        }
                    }
                } else if ("1".equals(freezeFlag)) { //  VIP课程 可用课程
                    // The available-course path sends no request: it writes the course into static
                    // App fields and returns RESULT_OK to whoever started this activity.
                    App.lastTabIndex = 9527;
                    BuyedCategory.ListBean category = new BuyedCategory.ListBean();
                    category.setTitle(courseBean.getCoursename());
                    category.setCategoryId(courseBean.getCategoryId());
                    category.setVipCourseId(courseBean.getCourseid());
                    // selectedCourse is replaced with a fresh bean holding only the course id and
                    // name.
                    App.getInstance().selectedCourse = new HomeSelectCourse.CourseListBean();
                    App.getInstance().selectedCourse.setId(courseBean.getCourseid());
                    App.getInstance().selectedCourse.setTitle(courseBean.getCoursename());
                    App.selectedCategory = category;
                    App.lastMessageTitle = courseBean.getCoursename();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            }
            // 查看提交重学信息详情
            case R.id.act_submit_restudy_submitstate_content: {
                // The detail screen is opened with the course id alone.
                startActivity(new Intent(this, SubmitRestudyContentActivity.class).putExtra("courseId", courseBean.getCourseid()));
                break;
            }
            // 增加学时
            case R.id.act_course_available_addtime: {
                // While frozen the add-hours row stays clickable but only shows this message;
                // otherwise the list request runs and its response opens the dialog.
                if (freezeFlag.equals("3")) {
                    showMessageDialog("请先解冻课程");
                } else {
                    requestAddTimeList();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 检查连网状态，未连网时提示去设置
     */
    private boolean checkNetwork() {
        // Returns true when connected; when offline the confirm button opens the system settings
        // screen and cancel does nothing.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showTwoButtonDialog(getString(R.string.app_alert), getString(R.string.app_no_network),
                getString(R.string.app_confirm), new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int buttonIndex, View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }, getString(R.string.app_cancel), new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int buttonIndex, View view) {
                    }
                });
            return false;
        } else {
            return true;
        }
    }

    /**
     * 初始化冻结弹框
     */
    private Dialog createFreezeDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View dialogRoot = LayoutInflater.from(this).inflate(R.layout.freeze_course_dialog, null);
        Window dialogWindow = dialog.getWindow();
        // The sheet sits at the bottom with full width and its height wrapped to the inflated
        // layout, with the decor padding removed so it reaches the screen edges.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // requestWindowFeature must come before content is added, which is why setContentView is
        // called only at the end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // 取消按钮
        TextView cancle = (TextView) dialogRoot.findViewById(R.id.freeze_btn_cancel_course);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // 冻结课程按钮
        TextView confirm = (TextView) dialogRoot.findViewById(R.id.freeze_btn_course);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet stays open while the request runs; the response handler for code
                // 103721 dismisses it.
                if (checkNetwork()) {
                    freezeOrThawCourse();
                }
            }
        });

        dialog.setContentView(dialogRoot);
        return dialog;
    }

    /**
     * 解冻或者冻结课程
     */
    private void freezeOrThawCourse() {
        HashMap<String, String> params = new HashMap<String, String>();
        // uid and sessionid come from the stored account; the same pair is sent with every request
        // in this activity.
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("id", courseBean.getId());
        // The server's "courseid" key is filled with the category id, while "id" carries the entry
        // id of this course.
        params.put("courseid", courseBean.getCategoryId());
        showLoading(true);
        // The same endpoint serves both freeze and thaw, and the response is routed back through
        // request code 103721.
        requestApiWithCode(App.apiHost + "/myStudyCenter/freezeOrThawCourse", "【我的课程】冻结或者解冻课程", params, 103721);
    }

    // 获取增加学时列表接口
    private void requestAddTimeList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseId", courseBean.getCourseid());
        // The response is routed through code 38195, where the options are built and the hours
        // dialog is shown.
        requestApiWithCode(App.apiHost + "/myStudyCenter/addRemainderLists", "【我的课程】获取增加学时列表",
                params, 38195);
    }

    // 创建增加学时弹框
    private Dialog createHoursDialog(ArrayList<UpdateCourse> courses) {
        // This uses the same bottom sheet setup as createFreezeDialog. Its cancel and item listeners
        // close the hoursDialog field, not this local dialog, so the result must be stored in
        // hoursDialog before it is shown.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View dialogRoot = LayoutInflater.from(this).inflate(R.layout.hours_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // 课程时长列表
        ListView list = (ListView) dialogRoot.findViewById(R.id.listView_act_course_type);
        // The adapter holds the options built in onJsonSuccess; each row's item is read back
        // through parent.getItemAtPosition when clicked.
        CourseTimeAdapter adapter = new CourseTimeAdapter(this, courses);
        list.setAdapter(adapter);
        // 取消按钮
        dialogRoot.findViewById(R.id.button_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != hoursDialog && hoursDialog.isShowing()) {
                    hoursDialog.dismiss();
                }
            }
        });
        // 时长选项
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is closed before the order request, so a second tap cannot arrive
                // while the order is being created.
                ToastUtils.makeText(activityContext, "正在生成订单", Toast.LENGTH_LONG).show();
                if (null != hoursDialog && hoursDialog.isShowing()) {
                    hoursDialog.dismiss();
                }
                UpdateCourse item = (UpdateCourse) parent.getItemAtPosition(position);
                createAddTimeOrder(item);
            }
        });

        dialog.setContentView(dialogRoot);
        return dialog;
    }

    /**
     * 创建增加学时订单
     */
    private void createAddTimeOrder(UpdateCourse item) {
        // 生成增加学时课程订单
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseId", courseBean.getCourseid());
        // The price and typeid sent here are the strings the add-hours list returned, unchanged.
        params.put("price", item.getPrice());
        params.put("typeid", item.getTypeid());
        // The response is routed through code 38197, which starts payment on success.
        requestApiWithCode(App.apiHost + "/order/buyAdded", "【支付】生成vip课购买学时订单接口", params,
                38197);
    }

    public class CourseTimeAdapter extends ArrayAdapter<UpdateCourse> {

        public CourseTimeAdapter(Context context, ArrayList<UpdateCourse> courses) {
            // The resource id 0 is never used, because getView inflates its own row layout.
            super(context, 0, courses);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view gets its holder stored as its tag, and a reused view
            // reads that holder back instead of searching views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_addtime, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.priceView = (TextView) convertView.findViewById(R.id.itemType);
                // A minimum width lines up the price column across rows.
                holder.priceView.setGravity(Gravity.LEFT);
                holder.priceView.setMinWidth(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_60_dip));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text and colours are bound on every call, new or recycled, so a recycled row never
            // keeps another item's values.
            bindItem(holder, position);
            return convertView;
        }

        protected void bindItem(ViewHolder holder, int position) {
            UpdateCourse course = getItem(position);
            holder.titleView.setText(course.getUpdatetitle());
            // The price string is inserted as returned, so "12.5" shows as "￥ 12.5元".
            holder.priceView.setText(String.format("￥ %s元", course.getPrice()));
            // A failure while loading colours is only printed, and the row keeps its default text
            // colours.
            try {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.g333333));
                holder.priceView.setTextColor(getContext().getResources().getColor(R.color.gff7700));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class ViewHolder {
            TextView titleView;
            TextView priceView;
        }
    }

    /**
     * 格式化学习时长
     *
     * @param seconds 以秒为单位的时长
     */
    private String formatDuration(String seconds) {
        // Expects a whole number of seconds as text; null, empty, zero or negative values all give
        // "0秒".
        String format = "0秒";
        if (null == seconds || "".equals(seconds)) {
            return format;
        } else {
            int data = Integer.parseInt(seconds);
            if (data > 0 && data < 60) {
                // Below one minute the original string is echoed, so "45" gives "45秒".
                String second = seconds;
                format = String.format("%s秒", second);
            } else if (data >= 60 && data < 3600) {
                // From one minute up to an hour, for example 125 gives 2 minutes and 5 seconds,
                // "2分5秒", and 120 drops the seconds to "2分".
                int minutes = Integer.parseInt(seconds) / 60;
                int surplusSecond = Integer.parseInt(seconds) % 60;
                if (surplusSecond == 0) {
                    format = String.format("%s分", minutes);
                } else {
                    format = String.format("%s分%s秒", minutes, surplusSecond);
                }
            } else if (data >= 3600) {
                int hours = Integer.parseInt(seconds) / 3600;
                // For an hour or more, 3725 splits into 1 hour, 3725 % 3600 / 60 = 2 minutes and
                // 3725 % 60 = 5 seconds.
                int minutes = Integer.parseInt(seconds) % 3600 / 60;
                int surplusSecond = Integer.parseInt(seconds) % 60;
                // A zero part is left out: 3660 gives "1小时1分", 3605 gives "1小时5秒" and 3600 gives
                // "1小时"; only when both parts are non-zero, as for 3725, are all three units
                // shown.
                if (minutes == 0 || surplusSecond == 0) {
                    if (minutes != 0 && surplusSecond == 0) {
                        format = String.format("%s小时%s分", hours, minutes);
                    } else if (minutes == 0 && surplusSecond != 0) {
                        format = String.format("%s小时%s秒", hours, surplusSecond);
                    } else if (minutes == 0 && surplusSecond == 0) {
                        format = String.format("%s小时", hours);
                    }
                } else {
                    format = String.format("%s小时%s分%s秒", hours, minutes, surplusSecond);
                }
            }
        }
        return format;
    }

}
