/*
 * Pay page for one deposit-campaign order, found by the orderGuid extra. requestOrderDetail
 * fetches the order and maps zyState "0" to state 3, the deposit page, and "1" to state 4, the
 * balance page. setPayState then inflates the matching layout into the container and creates its
 * holder, and showOrderDetail binds the order into that holder, so these two calls must run in
 * that order. Both pages' pay buttons open SafePaymentActivity with request code 0, and a result
 * code of 40055 is passed on to the caller and closes this page. A Handler loop ticking every 10
 * ms counts countdownMillis down from ten minutes, and only the deposit page displays it.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.DepositOrderDetail;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositOrderPayActivity extends BaseActivity {
    private LinearLayout container;
    /**
     * 600000 ms is 10 minutes. The handler and updateCountdown share this value, and it is never
     * reset, so a second page inflation continues from where the count stood.
     */
    private Integer countdownMillis = 600000;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 1000=1s, 10=10毫秒
                sendEmptyMessageDelayed(0, 10);
                updateCountdown();
                countdownMillis = countdownMillis - 10;
                if (countdownMillis < 0)
                    removeMessages(0);
            }
        }
    };
    private String orderGuid;
    private DepositOrderDetail orderDetail;
    /**
     * This starts at 0, which matches neither page, until the order detail reply sets it.
     */
    private int state; // 3 定金页面，4 尾款页面
    /**
     * This defaults to true when the launching intent has no isShowGif extra. It decides whether
     * each page's play overlay starts visible, and it is forwarded to the payment screen.
     */
    private boolean showGif;
    private DepositViewHolder depositHolder;
    private RetainageViewHolder retainageHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        orderGuid = getIntent().getStringExtra("orderGuid");
        String commodityId = getIntent().getStringExtra("commodityId");
        showGif = getIntent().getBooleanExtra("isShowGif", true);
        initViews();
        requestOrderDetail();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        // Both page layouts are added into this container.
        container = (LinearLayout) findViewById(R.id.view_box);
    }

    /**
     * The deposit layout is appended to the container without clearing it, so it is filled to
     * match the parent.
     */
    private void showDepositView() {
        View view = LinearLayout.inflate(this, R.layout.order_pay_deposit, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        depositHolder = new DepositViewHolder(view);
        container.addView(view);
        // The first tick runs at once, and the loop then keeps itself going.
        handler.sendEmptyMessage(0);
    }

    /**
     * This also starts the tick loop, but updateCountdown writes nothing while state is 4, so the
     * count runs without being shown.
     */
    private void showRetainageView() {
        View view = LinearLayout.inflate(this, R.layout.order_pay_retainage, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        retainageHolder = new RetainageViewHolder(view);
        container.addView(view);
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("DefaultLocale")
    private void updateCountdown() {
        // With 125430 ms left, this gives 2 minutes, 5 seconds and 430 ms, and the last field is
        // shown as "43", which is hundredths of a second.
        Integer minute = countdownMillis / 1000 / 60;
        Integer seconds = countdownMillis / 1000 % 60;
        Integer millisecond = countdownMillis % 1000;

        // Only state 3 has a depositHolder, so this check keeps ticks in any other state from
        // touching a null holder.
        if (state == 3) { // 定金页面
            depositHolder.minuteView.setText(String.format("%02d", minute));
            depositHolder.secondsView.setText(String.format("%02d", seconds));
            depositHolder.millisecondView.setText(String.format("%02d", millisecond / 10));
        }
    }

    /**
     * 设置卓优状态
     *
     * @param state 3 显示定金页面，4 显示尾款页面
     */
    public void setPayState(int state) {
        // Any value other than 3 or 4 is stored, but no page is inflated.
        this.state = state;
        switch (state) {
            case 3:
                showDepositView();
                break;
            case 4:
                showRetainageView();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        // A white status bar with dark icons.
        LoginUtils.setStatusBarColor(this, getResources().getColor(com.baijiayun.blive.R.color.white));
        LoginUtils.setLightStatusBar(this, true);
    }

    /**
     * This is sent once from onCreate. A successful reply picks the page and binds it; a server
     * error is only logged, and a network failure shows the shared error toast.
     */
    public void requestOrderDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderguid", orderGuid);
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        HttpRequestUtil.sendRequest(this, DepositOrderPayActivity.class.getSimpleName(), App.apiHost + "/order/getOrderDetail", "【我的订单】订单详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errcode") == 0) {
                        Gson gson = new Gson();
                        orderDetail = gson.fromJson(response, DepositOrderDetail.class);
                        // A zyState other than "0" or "1" leaves state at its previous value,
                        // which is 0 on the first load, so nothing is inflated or bound.
                        if ("0".equals(orderDetail.getZyState())) {
                            state = 3;
                        } else if ("1".equals(orderDetail.getZyState())) {
                            state = 4;
                        }
                        // The page must be inflated before binding, because setPayState creates
                        // the holder that showOrderDetail writes into.
                        setPayState(state);
                        showOrderDetail(orderDetail);
                    } else {
                        AppLogger.logInfo("VolleyHttpUtil", jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity.showNetworkErrorToast(activityContext);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 40055 is handled: that code is passed up and the
        // page closes.
        if (resultCode == 40055 && requestCode == 0) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the loop stops updating views once the activity is gone.
        handler.removeMessages(0);
    }

    public void showOrderDetail(DepositOrderDetail depositOrderDetail) {
        // state has already been set by requestOrderDetail, so the holder used here is the one
        // setPayState just created.
        switch (state) {
            case 3:
                depositHolder.bind(depositOrderDetail);
                break;
            case 4:
                retainageHolder.bind(depositOrderDetail);
                break;
        }
    }

    /**
     * 定金支付页面
     */
    class DepositViewHolder {
        TextView minuteView, secondsView, millisecondView, titleView, surePriceView, payBtn, priceView;

        public DepositViewHolder(View view) {
            minuteView = (TextView) view.findViewById(R.id.minute);
            secondsView = (TextView) view.findViewById(R.id.seconds);
            millisecondView = (TextView) view.findViewById(R.id.millisecond);
            titleView = (TextView) view.findViewById(R.id.commodity_title);
            TextView purposeView = (TextView) view.findViewById(R.id.purpose);
            surePriceView = (TextView) view.findViewById(R.id.sure_price);
            payBtn = (TextView) view.findViewById(R.id.pay_btn);
            // This opens the payment screen with the order guid and the deposit and gif flags;
            // request code 0 matches the check in onActivityResult.
            payBtn.setOnClickListener(v -> {
                Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("isDingjin", true);
                intent.putExtra("isShowGif", showGif);
                startActivityForResult(intent, 0);
            });
            priceView = (TextView) view.findViewById(R.id.price);

            RelativeLayout playLayout = view.findViewById(R.id.layout_play);
            ImageView playGifView = view.findViewById(R.id.iv_play_gif);
            ImageView playCloseView = view.findViewById(R.id.iv_play_close);

            // The overlay's starting visibility follows showGif; the close icon can still hide it
            // later.
            if (showGif == false) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
            }

            ImageLoader.withContext(activityContext).loadResource(R.drawable.play_gif).into(playGifView);
            playCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLayout.setVisibility(View.GONE);
                }
            });
            playGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the animated image ends this page with RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        public void bind(DepositOrderDetail depositOrderDetail) {
            // The later write in this method replaces this text, so surePriceView ends up showing
            // the deposit, not the amount due.
            surePriceView.setText("￥" + depositOrderDetail.getAmountdue());
            // The title comes from the first course only, and it is left unchanged when the course
            // list is null or empty.
            if (depositOrderDetail.getCourselist() != null && depositOrderDetail.getCourselist().size() > 0) {
                titleView.setText(depositOrderDetail.getCourselist().get(0).getCommodity_title());
            }

            priceView.setText("￥" + depositOrderDetail.getZyDingjin());
            surePriceView.setText("￥" + depositOrderDetail.getZyDingjin());
        }
    }

    /**
     * 补齐尾款
     */
    class RetainageViewHolder {
        RoundAnyImageView imageView;
        TextView titleView, retainageView, depositView, surePriceView, payBtn;

        /**
         * Built the same way as the deposit holder, but for the balance layout, which also has a
         * cover image.
         */
        public RetainageViewHolder(View view) {
            imageView = (RoundAnyImageView) view.findViewById(R.id.img);
            titleView = (TextView) view.findViewById(R.id.commodity_title);
            depositView = (TextView) view.findViewById(R.id.deposit);
            retainageView = (TextView) view.findViewById(R.id.retainage);
            surePriceView = (TextView) view.findViewById(R.id.sure_price);
            payBtn = (TextView) view.findViewById(R.id.pay_btn);

            payBtn.setOnClickListener(v -> {
                Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("isDingjin", true);
                intent.putExtra("isShowGif", showGif);
                startActivityForResult(intent, 0);
            });

            RelativeLayout playLayout = view.findViewById(R.id.layout_play);
            ImageView playGifView = view.findViewById(R.id.iv_play_gif);
            ImageView playCloseView = view.findViewById(R.id.iv_play_close);

            if (showGif == false) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
            }

            ImageLoader.withContext(activityContext).loadResource(R.drawable.play_gif).into(playGifView);
            playCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLayout.setVisibility(View.GONE);
                }
            });
            playGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        public void bind(DepositOrderDetail depositOrderDetail) {
            // The order's cover image is loaded from its URL into the rounded image view.
            ImageLoader.with(DepositOrderPayActivity.this).loadUrl(depositOrderDetail.getCover()).into(imageView);
            retainageView.setText("￥" + depositOrderDetail.getZyRest());
            if (depositOrderDetail.getCourselist() != null && depositOrderDetail.getCourselist().size() > 0) {
                titleView.setText(depositOrderDetail.getCourselist().get(0).getCommodity_title());
            }
            depositView.setText("￥" + depositOrderDetail.getZyDingjin());
            // On the balance page both the balance line and the amount to confirm show the
            // remaining amount, zyRest.
            surePriceView.setText("￥" + depositOrderDetail.getZyRest());
            // This replaces the constructor's listener with one that starts the same payment
            // intent.
            payBtn.setOnClickListener(v -> {
                Intent intent = new Intent(DepositOrderPayActivity.this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("isDingjin", true);
                intent.putExtra("isShowGif", showGif);
                startActivityForResult(intent, 0);
            });
        }
    }
}
