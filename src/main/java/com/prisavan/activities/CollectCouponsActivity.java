/*
 * Shows a promotion page where the user claims either a discount coupon or an exchange voucher,
 * chosen by the couponsActivityId extra. onCreate reads the id, and initViews wires the views and
 * calls requestCouponData. onJsonSuccess matches the response by its request code, parses it into
 * couponsData and hands it to bindData, which picks the visible section from the end time, type,
 * state and useState fields. Claiming goes through drawCoupon; on success a dialog appears and the
 * page data is requested again, so bindData redraws the claimed state. Listeners set later on a
 * view replace earlier ones, so the last binding decides what a tap does.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.CollectCouponsData;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyListView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import app.adapter.CouponAdapter;
import app.adapter.CouponAdapter2;
import dialog.CustomDialog;

import org.json.JSONObject;

/**
 * Uses activityContext, requestApiWithCode and the onJsonSuccess callback, which it inherits from
 * BaseActivity and does not define.
 */
public class CollectCouponsActivity extends BaseActivity {
    private CircleNetworkImage backgroundImage;
    private ScrollView dataScrollView;
    /**
     * Stays null until the claimed-coupon branch of bindData first runs. The null check there
     * creates the list and its adapter once, so a refresh after a draw reuses both.
     */
    private ListView couponListView;
    private MyListView recommendListView;
    private TextView openAllView;
    private LinearLayout endLayout;
    /**
     * True while the recommend adapter holds the list passed through setTopCoupons, false while it
     * holds the full list through setCoupons. Only bindData (for more than three items) and the
     * open-all toggle change it.
     */
    private boolean expanded;
    private CouponAdapter recommendAdapter;
    private CouponAdapter2 couponAdapter;
    /**
     * Read from the "couponsActivityId" extra in onCreate and sent as the "id" parameter by both
     * requests.
     */
    private String activityId;
    /**
     * Null until the first page-data response arrives, then replaced whole on each later one.
     * Click handlers read it at tap time, so they see the latest response.
     */
    private CollectCouponsData couponsData;


    /**
     * One instance serves several views and dispatches on view id. It is attached in initViews,
     * bindData and showCouponStatus.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                // Reached only when showCouponStatus attached this listener for an expired or
                // exhausted coupon. The claimed-coupon branch of bindData puts its own listener on
                // the same view, which opens MyCouponActivity instead.
                case R.id.id_image_coupon_tip:
                    finish();
                    break;
                // Reached only after bindData attaches this listener for an unclaimed coupon.
                // Before that, the button carries the initViews listener, which only shows the
                // success dialog.
                case R.id.id_get_coupons:
                    drawCoupon();
                    break;
                case R.id.id_to_kf:
                case R.id.id_to_kf_one:
                    //联系客服
                    contactService();
                    break;
                case R.id.id_tv_open_all_class:
                    // Trace with 5 recommended items: bindData sets the top list and
                    // expanded=true. The first tap switches to the full list with "收起" and the
                    // pull-up icon, and the second tap returns to the top list.
                    if (expanded) {
                        expanded = false;
                        recommendAdapter.setCoupons(couponsData.getRecommendList());
                        openAllView.setText("收起");
                        openAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, activityContext.getResources().getDrawable(R.mipmap.icon_list_pullup), null);
                    } else {
                        expanded = true;
                        recommendAdapter.setTopCoupons(couponsData.getRecommendList());
                        openAllView.setText("展开更多课程");
                        openAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, activityContext.getResources().getDrawable(R.mipmap.icon_list_pulldown), null);
                    }
                    break;
            }
        }
    };

    /**
     * The result arrives in onJsonSuccess with code 1578793. Called from the coupon button through
     * clickListener and from the voucher claim image.
     */
    private void drawCoupon() {
        HashMap<String, String> params = new HashMap<>();
        // Each loadAccount call reads the account separately; the session id and uid travel
        // together so the server can match the user.
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("id", activityId);
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost + "/coupon/drawCouponByBatchId", "领取兑换券或优惠券", params, 1578793);
    }

    /**
     * Sends the same four parameters as drawCoupon to the page-data endpoint. It runs at the end
     * of initViews and again after each successful draw.
     */
    private void requestCouponData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("id", activityId);
        params.put("market", App.channelName);
        params.put("uid", App.loadAccount(activityContext).getUid());
        requestApiWithCode(App.apiHost + "/index/getCouponData", "领取兑换券或优惠券页面数据", params, 1578069);
    }

    private void initViews() {
        backgroundImage = findViewById(R.id.id_image_collect_bg);
        dataScrollView = findViewById(R.id.id_scroll_have_data);
        endLayout = findViewById(R.id.id_ll_activity_end);
        openAllView = findViewById(R.id.id_tv_open_all_class);
        recommendListView = findViewById(R.id.id_my_list_view);
        recommendAdapter = new CouponAdapter(this);
        recommendListView.setAdapter(recommendAdapter);
        // Position i is used directly as an index into getRecommendList() of the current
        // couponsData, and that entry's id and courseId are passed on.
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CollectCouponsActivity.this, CommodityDetailsActivity.class);
                intent.putExtra("id", couponsData.getRecommendList().get(i).getId());
                intent.putExtra("courseId", couponsData.getRecommendList().get(i).getCourseId());
                startActivity(intent);
            }
        });

        // This first listener only opens the success dialog and sends no request. bindData
        // replaces it with clickListener when an unclaimed coupon is shown.
        findViewById(R.id.id_get_coupons).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showGetSuccessDialog();
            }
        });

        findViewById(R.id.id_to_kf).setOnClickListener(clickListener);
        findViewById(R.id.id_to_kf_one).setOnClickListener(clickListener);
        // Fired last so that every view and adapter used by bindData exists before the response
        // can arrive.
        requestCouponData();
    }

    //领取成功弹窗
    private void showGetSuccessDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_collect_coupons, null);
        TextView getSuccess = view.findViewById(R.id.id_get_success);
        // A new dialog is built on each call, so each successful draw or tap shows its own
        // instance.
        CustomDialog myDialog = new CustomDialog(activityContext, 0, 0, view, R.style.MyDialogStyle);
        getSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // Either a tap outside the dialog or a tap on the id_get_success text closes it.
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
    }

    //绑定领取兑换券或优惠券页面数据
    private void bindData() {
        // Runs once per page-data response. A null parse result leaves every view as it was.
        if (couponsData != null) {
            loadBackground(backgroundImage, couponsData.getBackgroundUrl());
            if (couponsData.getRecommendList() != null && couponsData.getRecommendList().size() > 0) {
                // With three items or fewer, the toggle is hidden and never gets a listener. With
                // more, the top list is shown and the toggle becomes active.
                if (couponsData.getRecommendList().size() <= 3) {
                    openAllView.setVisibility(View.GONE);
                    recommendAdapter.setCoupons(couponsData.getRecommendList());
                } else {
                    recommendAdapter.setTopCoupons(couponsData.getRecommendList());
                    expanded = true;
                    openAllView.setOnClickListener(clickListener);
                }
            }
            // With no notice, the notice view keeps whatever text the layout gives it.
            if (couponsData.getNotice() != null && !couponsData.getNotice().isEmpty()) {
                TextView textView = findViewById(R.id.id_tv_notice);
                textView.setText(couponsData.getNotice());
            }
            // With a null or empty end time, no coupon or voucher section is bound at all. The
            // scroll view and the ended layout keep their layout visibility.
            if (couponsData.getEndTime() != null && !couponsData.getEndTime().isEmpty()) {
                long between = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), couponsData.getEndTime());
                // Zero counts as still open, because only a negative result switches to the ended
                // layout.
                if (between<0) {
                    //截止时间小于当前时间,（当前时间 > 截止时间）
                    endLayout.setVisibility(View.VISIBLE);
                    dataScrollView.setVisibility(View.GONE);
                    // On the ended page, the "look at others" button just closes this screen.
                    findViewById(R.id.id_tv_look_other).setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            finish();
                        }
                    });
                }else {
                    // Both visibilities are set explicitly because bindData runs again after a
                    // draw.
                    dataScrollView.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.GONE);
                    // Type "1" takes the coupon path. Any other non-empty type takes the voucher
                    // path, and a null or empty type shows neither.
                    if (couponsData.getType() != null && !couponsData.getType().isEmpty()) {
                        //type=1表示优惠劵
                        if (couponsData.getType().equals("1")) {
                            // State "1" means claimable. Any other non-empty state goes to
                            // showCouponStatus, and a null or empty state shows nothing.
                            if (couponsData.getState() != null && !couponsData.getState().isEmpty()) {
                                if (couponsData.getState().equals("1")) {
                                    // useState "-1" means unclaimed. Any other non-empty value is
                                    // drawn as claimed.
                                    if (couponsData.getUseState() != null && !couponsData.getUseState().isEmpty()) {
                                        //优惠券未领取
                                        if (couponsData.getUseState().equals("-1")) {
                                            ((RelativeLayout) findViewById(R.id.id_rl_coupon_one)).setVisibility(View.VISIBLE);
                                            // Replaces the dialog-only listener from initViews, so
                                            // a tap now calls drawCoupon.
                                            findViewById(R.id.id_get_coupons).setOnClickListener(clickListener);
                                        } else {
                                            //优惠券领取成功
                                            ((RelativeLayout) findViewById(R.id.id_rl_coupon_one)).setVisibility(View.GONE);
                                            ((RelativeLayout) findViewById(R.id.id_rl_coupon_two)).setVisibility(View.VISIBLE);
                                            if (couponListView == null) {
                                                couponListView = findViewById(R.id.id_three_list);
                                                couponListView.setVisibility(View.VISIBLE);
                                                couponAdapter = new CouponAdapter2(this);
                                                couponListView.setAdapter(couponAdapter);
                                            }
                                            // Overrides the clickListener binding for this view
                                            // id, so in the claimed state the image opens the
                                            // user's coupon list instead of closing the page.
                                            findViewById(R.id.id_image_coupon_tip).setOnClickListener(new ThrottledClickListener() {
                                                @Override
                                                public void onThrottledClick(View v) {
                                                    Intent intent = new Intent(CollectCouponsActivity.this, MyCouponActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                            // A null or empty coupon list leaves the adapter's
                                            // contents unchanged.
                                            if (couponsData.getCouponList() != null && couponsData.getCouponList().size() > 0) {
                                                couponAdapter.setCoupons(couponsData.getCouponList());
                                                // Only a list with more than one coupon gets the
                                                // touch handler that lets it scroll inside the page.
                                                if (couponsData.getCouponList().size() > 1) {
                                                    couponListView.setOnTouchListener(new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                                            switch (motionEvent.getAction()) {
                                                                case MotionEvent.ACTION_DOWN:
                                                                    // Stops the outer scroll view from intercepting, so
                                                                    // a drag that starts on the list scrolls the list
                                                                    // rather than the page.
                                                                    dataScrollView.requestDisallowInterceptTouchEvent(true);
                                                                    break;
                                                                case MotionEvent.ACTION_MOVE:
                                                                    break;
                                                                case MotionEvent.ACTION_CANCEL:
                                                                    // A cancelled gesture hands interception back to the
                                                                    // scroll view.
                                                                    dataScrollView.requestDisallowInterceptTouchEvent(false);
                                                                    break;
                                                            }
                                                            // Returning false leaves the list's own touch
                                                            // handling in place, so it still scrolls and takes
                                                            // taps.
                                                            return false;
                                                        }
                                                    });
                                                } else {
                                                    // With a single coupon, the scroll view keeps
                                                    // intercepting as usual.
                                                    dataScrollView.requestDisallowInterceptTouchEvent(false);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    //优惠券已过期或领完
                                    showCouponStatus("1", couponsData.getState());
                                }
                            }

                        } else {
                            // As on the coupon path, state "1" is claimable, and any other
                            // non-empty state goes to showCouponStatus with type "2".
                            if (couponsData.getState() != null && !couponsData.getState().isEmpty()) {
                                if (couponsData.getState().equals("1")) {
                                    //兑换券
                                    // A voucher whose invite list is null or empty shows no course details.
                                    boolean hasInvite = couponsData.getInviteList() != null && !couponsData.getInviteList().isEmpty();
                                    // Both useState branches show id_ll_ex_one and id_rl_one and
                                    // fill the course card from the first invite entry. They
                                    // differ in tip text, title and the action image.
                                    if (couponsData.getUseState() != null && !couponsData.getUseState().isEmpty()) {
                                        if (couponsData.getUseState().equals("-1")) {
                                            ((LinearLayout) findViewById(R.id.id_ll_ex_one)).setVisibility(View.VISIBLE);
                                            TextView textView = findViewById(R.id.id_tv_ex_tip_one);
                                            textView.setText("恭喜您获得一张兑换券");
                                            textView.setVisibility(View.VISIBLE);
                                            TextView ex_title_one = findViewById(R.id.id_ex_title_one);
                                            // Only the unclaimed branch fills id_ex_title_one,
                                            // using the voucher's top-level title.
                                            ex_title_one.setText(couponsData.getTitle());
                                            ex_title_one.setVisibility(View.VISIBLE);
                                            ((RelativeLayout) findViewById(R.id.id_rl_one)).setVisibility(View.VISIBLE);
                                            // Both voucher branches read the first invite entry
                                            // only when there is one.
                                            if (hasInvite && couponsData.getInviteList().get(0).getCover() != null &&
                                                    !couponsData.getInviteList().get(0).getCover().isEmpty()) {
                                                CircleNetworkImage imageView = findViewById(R.id.head_portrait_cnwi);
                                                imageView.setImageUrl(couponsData.getInviteList().get(0).getCover(), App.imageLoader);
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getTitle() != null &&
                                                    !couponsData.getInviteList().get(0).getTitle().isEmpty()) {
                                                TextView ex_title = findViewById(R.id.id_ex_title);
                                                ex_title.setText(couponsData.getInviteList().get(0).getTitle());
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getDescription() != null &&
                                                    !couponsData.getInviteList().get(0).getDescription().isEmpty()) {
                                                TextView ex_content = findViewById(R.id.id_ex_content);
                                                ex_content.setText(couponsData.getInviteList().get(0).getDescription());
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getCostPrice() != null &&
                                                    !couponsData.getInviteList().get(0).getCostPrice().isEmpty()) {
                                                TextView ex_price = findViewById(R.id.id_ex_price);
                                                ex_price.setText(couponsData.getInviteList().get(0).getCostPrice());
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getSalesVolume() != null &&
                                                    !couponsData.getInviteList().get(0).getSalesVolume().isEmpty()) {
                                                TextView ex_number = findViewById(R.id.id_ex_number);
                                                // The sales volume string gets the "人已听课" suffix, so
                                                // "120" shows as "120人已听课".
                                                ex_number.setText(couponsData.getInviteList().get(0).getSalesVolume() + "人已听课");
                                            }
                                            if (couponsData.getEndTime() != null &&
                                                    !couponsData.getEndTime().isEmpty()) {
                                                TextView time = findViewById(R.id.id_tv_ex_time_one);
                                                time.setVisibility(View.VISIBLE);
                                                // The raw end-time string is shown after the "有效期至："
                                                // prefix with no reformatting.
                                                time.setText("有效期至：" + couponsData.getEndTime());
                                            }
                                            // In the unclaimed state the claim image is visible
                                            // even without an invite entry, and tapping it calls
                                            // drawCoupon.
                                            ImageView imageView = findViewById(R.id.id_ex_image_btn);
                                            imageView.setImageResource(R.mipmap.collect_other_right_on_get);
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setOnClickListener(new ThrottledClickListener() {
                                                @Override
                                                public void onThrottledClick(View v) {
                                                    drawCoupon();
                                                }
                                            });
                                        } else {
                                            //兑换券领取成功
                                            ((LinearLayout) findViewById(R.id.id_ll_ex_one)).setVisibility(View.VISIBLE);
                                            TextView textView = findViewById(R.id.id_tv_ex_tip_one);
                                            // After a draw, the reload lands here, and the tip
                                            // text changes to the success message.
                                            textView.setText("领取成功，快去学习吧～");
                                            textView.setVisibility(View.VISIBLE);
                                            ((RelativeLayout) findViewById(R.id.id_rl_one)).setVisibility(View.VISIBLE);
                                            if (hasInvite && couponsData.getInviteList().get(0).getCover() != null &&
                                                    !couponsData.getInviteList().get(0).getCover().isEmpty()) {
                                                CircleNetworkImage imageView = findViewById(R.id.head_portrait_cnwi);
                                                imageView.setImageUrl(couponsData.getInviteList().get(0).getCover(), App.imageLoader);
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getTitle() != null &&
                                                    !couponsData.getInviteList().get(0).getTitle().isEmpty()) {
                                                TextView ex_title = findViewById(R.id.id_ex_title);
                                                ex_title.setText(couponsData.getInviteList().get(0).getTitle());
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getDescription() != null &&
                                                    !couponsData.getInviteList().get(0).getDescription().isEmpty()) {
                                                TextView ex_content = findViewById(R.id.id_ex_content);
                                                ex_content.setText(couponsData.getInviteList().get(0).getDescription());
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getCostPrice() != null &&
                                                    !couponsData.getInviteList().get(0).getCostPrice().isEmpty()) {
                                                TextView ex_price = findViewById(R.id.id_ex_price);
                                                ex_price.setText(couponsData.getInviteList().get(0).getCostPrice());
                                            }
                                            if (hasInvite && couponsData.getInviteList().get(0).getSalesVolume() != null &&
                                                    !couponsData.getInviteList().get(0).getSalesVolume().isEmpty()) {
                                                TextView ex_number = findViewById(R.id.id_ex_number);
                                                ex_number.setText(couponsData.getInviteList().get(0).getSalesVolume() + "人已听课");
                                            }
                                            if (couponsData.getEndTime() != null &&
                                                    !couponsData.getEndTime().isEmpty()) {
                                                TextView time = findViewById(R.id.id_tv_ex_time_one);
                                                time.setVisibility(View.VISIBLE);
                                                time.setText("有效期至：" + couponsData.getEndTime());
                                            }
                                            ImageView imageView = findViewById(R.id.id_ex_image_btn);
                                            imageView.setImageResource(R.mipmap.collect_to_study);
                                            // Hidden when there is no invite entry, so the handler
                                            // that reads get(0) can't be tapped with an empty
                                            // list.
                                            imageView.setVisibility(hasInvite ? View.VISIBLE : View.GONE);
                                            imageView.setOnClickListener(new ThrottledClickListener() {
                                                @Override
                                                public void onThrottledClick(View v) {
                                                    Intent intent = new Intent(CollectCouponsActivity.this, CommodityDetailsActivity.class);
                                                    // Passes the invite's memberSysId as "id", while the
                                                    // recommend-list click passes getId() under the same
                                                    // key.
                                                    intent.putExtra("id", couponsData.getInviteList().get(0).getMemberSysId());
                                                    intent.putExtra("courseId", couponsData.getInviteList().get(0).getCourseId());
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // For the voucher path, showCouponStatus sets only the tip
                                    // text and adds no button.
                                    showCouponStatus("2", couponsData.getState());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //联系客服
    private void contactService() {
        // A new helper is created on each tap. Both support views route here through
        // clickListener.
        CallDialogHelper callDialogHelper = new CallDialogHelper();
        callDialogHelper.showCallDialog(this);
    }

    @Override
    public void setupStatusBar() {
        // Only delegates to the base implementation.
        super.setupStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_coupons);
        if (getIntent() != null) {
            // The extra key must match what the launching screen puts in the intent, or activityId
            // stays null.
            activityId = getIntent().getStringExtra("couponsActivityId");
        }
        if (activityId == null || activityId.isEmpty()) {
            // A null or empty id shows a long toast and asks the activity to finish.
            ToastUtils.makeText(this, "无效活动id", Toast.LENGTH_LONG).show();
            finish();
        }
        initViews();
    }

    @Override
    protected void onJsonSuccess(JSONObject rootData, int flag) {
        // The base handler runs before this class routes the response.
        super.onJsonSuccess(rootData, flag);
        // Request codes tie each response to its call: 1578069 answers requestCouponData (page
        // data), 1578793 answers drawCoupon. Any new request needs its own code here.
        if (flag == 1578069) {
            //1578069返回领取兑换券或优惠券页面数据成功回调
            couponsData = new Gson().fromJson(rootData.toString(), CollectCouponsData.class);
            bindData();
            // Returning here keeps a page-data response from reaching the draw check below.
            return;
        }
        if (flag == 1578793) {
            //1578793返回领取兑换券或优惠券页面成功回调
            showGetSuccessDialog();
            requestCouponData();
        }
    }

    //显示优惠券状态
    private void showCouponStatus(String type, String state) {
        // Type "1" is a coupon and anything else a voucher. State "2" reads as expired; any other
        // value it receives reads as all claimed.
        if (type.equals("1")) {
            ((RelativeLayout) findViewById(R.id.id_rl_coupon_two)).setVisibility(View.VISIBLE);
            TextView tip = findViewById(R.id.id_tv_coupon_tip_one);
            tip.setVisibility(View.VISIBLE);
            ImageView imageView = findViewById(R.id.id_image_coupon_tip);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.collect_look_other);
            // clickListener maps this view id to finish, so "look at others" closes the page.
            imageView.setOnClickListener(clickListener);
            if (state.equals("2")) {
                tip.setText("很遗憾～优惠劵已过有效期");
            } else {
                tip.setText("很遗憾～优惠劵已被领完");
            }
        } else {
            ((LinearLayout) findViewById(R.id.id_ll_ex_one)).setVisibility(View.VISIBLE);
            TextView tip = findViewById(R.id.id_exchange_tip);
            if (state.equals("2")) {
                tip.setText("已过有效期～");
            } else {
                tip.setText("已被领空了～");
            }
        }
    }

    //设置背景图
    private void loadBackground(CircleNetworkImage background, String coverUrl) {
        // A non-empty URL loads through App.imageLoader. A null or empty URL sets the bundled
        // default background instead.
        if (coverUrl != null && coverUrl.length() > 0) {
            background.setImageUrl(coverUrl, App.imageLoader);
        } else {
            background.setDefaultImageResId(R.mipmap.collect_top_bg);
        }
    }
}
