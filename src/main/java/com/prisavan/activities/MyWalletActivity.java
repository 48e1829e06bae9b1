/*
 * Runs the wallet screen: the user's coin balance, a three-column grid of recharge options from
 * the server, and a field for a custom amount, with the choice sent on to SafePaymentActivity.
 * reload clears the field and fires request 1568 for the balance and 1552 for the options.
 * onJsonSuccess stores the results in account and rechargeCoins and posts a message, and
 * onHandlerMessage then updates the views. selectedRechargeId holds a preset's id, or "-1" for a
 * typed amount, and the recharge button branches on it. The header fades in as the page scrolls,
 * and a successful payment triggers reload again.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.SoftKeyboardResizer;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan.view.ToastHelper;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.WalletRechargeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends BaseActivity {


    /**
     * Null until the first non-empty 1552 response; each such response replaces it with a new list
     * that leaves out the item titled 0.01学币.
     */
    private List<RechargeCoin> rechargeCoins;
    /**
     * The grid cell last marked selected; it is cleared visually when another cell is chosen or
     * the amount field gains focus.
     */
    private View selectedView;
    /**
     * The chosen preset's id, or "-1" once the amount field gains focus or its text changes; null
     * before any list has been shown.
     */
    private String selectedRechargeId;
    private Context context;
    private RecyclerView recyclerView;
    private WalletRechargeAdapter adapter;
    private StatusBarHeightView statusBarView;
    private LinearLayout detailedLayout, chooseCourseLayout;
    private TextView titleView, amountView, learnCoinView, rechargeView, explainView;//标题,金额（ 元）,可用学币数,立即充值,说明
    private ImageView backIcon;
    private RelativeLayout titleLayout;//标题布局
    private MyScrollView scrollView;
    private EditText amountInput;
    /**
     * Loaded in onCreate; requestBalance reads its uid and session id, and the 1568 response
     * writes level and balance back into it.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_layout);
        SoftKeyboardResizer.attach(findViewById(android.R.id.content));// 输入法解决方案
        account = App.loadAccount(this);
        context = this;
        // Views must be bound before reload, because reload clears amountInput and the responses
        // later fill the labels.
        initViews();
        reload();
    }


    // 请求充值学币列表
    private void requestRechargeList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.channelName);
        // Id 1552 routes the response to the matching case in onJsonSuccess.
        requestApiWithCode(App.apiHost + "/order/rechargeNumList", "【支付】获取充值学币列表", map, 1552);
    }

    // 设置充值学币的列表
    private void setupCoinList() {
        // This runs only from the 1552 message, which is posted only when rechargeCoins is
        // non-empty, so index 0 exists; the first preset becomes the selection and its price fills
        // the amount label.
        selectedRechargeId = rechargeCoins.get(0).getId();//默认选中第一项
        adapter = new WalletRechargeAdapter(rechargeCoins);
        amountView.setText(String.format(getString(R.string.set_money),
                DateStringUtils.formatNumber(rechargeCoins.get(0).getPrice())));//设置金额
        recyclerView.setAdapter(adapter);

        //一进来就设置第一项为选中
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        // Grid cells exist only after layout, so marking the first one waits for a global layout
        // pass and then removes the listener so it runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getLayoutManager().findViewByPosition(0).setSelected(true);
                selectedView = recyclerView.getLayoutManager().findViewByPosition(0);
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        adapter.setItemListener(new WalletRechargeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Because the previous cell is cleared first, tapping the cell that is already
                // selected lands in the else branch and selects it again.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    // Clearing the field fires the TextWatcher, which sets selectedRechargeId to
                    // "-1" and rewrites the amount label, so the id and label must be assigned
                    // after this line, as they are below.
                    amountInput.setText("");
                    // Once the field is non-focusable again, the next tap on it goes through its
                    // click listener, which restores focus and the keyboard.
                    amountInput.setFocusable(false);
                    InputMethodHelper.hideKeyboard(activityContext);
                    view.setSelected(true);
                    selectedRechargeId = rechargeCoins.get(position).getId();

                    amountView.setText(String.format(getString(R.string.set_money),
                            DateStringUtils.formatNumber(rechargeCoins.get(position).getPrice())));//设置金额
                    selectedView = view;
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
    }


    // 初始化当前页面的布局
    private void initViews() {
        setBackgroundByTheme();

        //明细
        detailedLayout = (LinearLayout) findViewById(R.id.detailed_ll);

        detailedLayout.setOnClickListener(clickListener);

        titleView = findViewById(R.id.title_tv);
        amountView = findViewById(R.id.amount_of_money_tv);
        rechargeView = findViewById(R.id.immediate_recharge_tv);
        rechargeView.setOnClickListener(clickListener);
        learnCoinView = findViewById(R.id.my_wallet_tv_learn_coin);
        backIcon = findViewById(R.id.gobcak_iv);
        chooseCourseLayout = findViewById(R.id.my_wallet_btn_choose_course);
        chooseCourseLayout.setOnClickListener(clickListener);
        titleLayout = findViewById(R.id.my_wallet_title_ll);
        statusBarView = findViewById(R.id.statu_background);
        recyclerView = findViewById(R.id.my_wallet_rv);
        scrollView = findViewById(R.id.my_wallet_msv);
        // With three columns, presets fill the grid in rows of three.
        GridLayoutManager manager = new GridLayoutManager(activityContext, 3);
        recyclerView.setLayoutManager(manager);
        // The header and status bar start fully transparent; mutate gives each view its own
        // drawable state, so the alpha change does not reach other users of the same drawable.
        titleLayout.getBackground().mutate().setAlpha(0);
        statusBarView.getBackground().mutate().setAlpha(0);

        //设置标题栏文字颜色、返回按钮图标
        Resources resources = getResources();
        int toolbar_title_color = resources.getColor(R.color.theme_bar_other_title_text);
        // The title color is split into its red, green and blue bytes so the scroll listener can
        // rebuild it with a varying alpha; for 0xFF336699 this gives 0x33, 0x66 and 0x99.
        int mRed = (toolbar_title_color & 0xff0000) >> 16;
        int mGreen = (toolbar_title_color & 0x00ff00) >> 8;
        int mBlue = (toolbar_title_color & 0x0000ff);
        backIcon.setImageResource(R.mipmap.goback_white);

        // Scroll position falls into three bands: up to 10 px, a transparent header with a white
        // title; up to the header height plus 60, a proportional fade; beyond that, an opaque
        // header. titleShown is flipped only when moving between the first two bands.
        scrollView.setOnScrollChangeListener((scrollY) -> {
            int scrollTop = scrollY;
            int maxHeight = titleLayout.getHeight() + 60;
            if (scrollTop <= 10) {//头部背景改变
                titleLayout.getBackground().mutate().setAlpha(0);
                statusBarView.getBackground().mutate().setAlpha(0);
                titleView.setTextColor(getResources().getColor(R.color.gffffff));
                backIcon.setImageResource(R.mipmap.goback_white);
                if (titleShown) {
                    setTitleShown(false);
                }
            } else if (scrollTop <= maxHeight) {
                // For a 120 px header, maxHeight is 180, and scrollY 90 gives alpha 90 / 180 * 255
                // = 127, applied to both backgrounds and the title text.
                int alpha = (int) (((float) scrollTop) / maxHeight * 255);
                titleLayout.getBackground().mutate().setAlpha(alpha);
                statusBarView.getBackground().mutate().setAlpha(alpha);
                titleView.setTextColor(Color.argb(alpha, mRed, mGreen, mBlue));
                backIcon.setImageResource(R.mipmap.toback);
                if (!titleShown) {
                    setTitleShown(true);
                }

            } else {
                titleLayout.getBackground().mutate().setAlpha(255);
                statusBarView.getBackground().mutate().setAlpha(255);
                titleView.setTextColor(toolbar_title_color);
                backIcon.setImageResource(R.mipmap.toback);
            }
        });
        //设置 充值说明 加超链接

        explainView = (TextView) findViewById(R.id.explain_tv);
        try {
            // The span offsets index this exact string: 41 to 46 covers the trailing 联系客服 plus its
            // space, and 41 to 45 covers the four characters alone, so changing the text means
            // recounting them.
            SpannableString s = new SpannableString("1、充值后，如遇账号余额没有增加，请退出APP重新打开，如还有异常请联系客服解决。联系客服 ");
            // Tapping the linked words opens the call dialog.
            s.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    new CallDialogHelper().showCallDialog(MyWalletActivity.this);
                }
            }, 41, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This span paints the clickable range white with no underline; the color and
            // underline spans added next cover only the four characters, leaving the trailing
            // space without them.
            s.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.gffffff));
                    ds.setUnderlineText(false);
                }
            }, 41, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activityContext, R.color.theme_home_button_end)), 41
                    , 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new UnderlineSpan(), 41, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            explainView.setText(s);

            // A ClickableSpan receives taps only when the TextView uses a link movement method.
            explainView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        amountInput = (EditText) findViewById(R.id.id_txt_number);
        // Starting non-focusable keeps the keyboard closed when the screen opens; the click
        // listener below grants focus on the first tap and shows the keyboard.
        amountInput.setFocusable(false);
        amountInput.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                amountInput.setFocusable(true);
                amountInput.setFocusableInTouchMode(true);
                amountInput.requestFocus();
                amountInput.findFocus();
                InputMethodHelper.showKeyboard(activityContext, amountInput);
            }
        });
        // The filter parses the text as it would read after the edit and rejects the edit if the
        // result is not a number between 0 and 100000.
        amountInput.setFilters(new InputFilter[]{new MoneyRangeFilter(0, 100000)});//学币充值金额输入范围

        //输入框FocusChange事件
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the grid selection is dropped and the custom path chosen; the
                // amount label shows the typed value, or the hint parsed as a number when nothing
                // is typed.
                if (hasFocus) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }

                    selectedRechargeId = "-1";//初始为-1
                    //金额
                    if (amountInput.getText().toString().trim().isEmpty()) {
                        amountView.setText(String.format(getString(R.string.set_money),
                                DateStringUtils.formatNumber(Double.valueOf(Double.parseDouble(amountInput.getHint().toString())))));
                    } else {
                        amountView.setText(String.format(getString(R.string.set_money),
                                DateStringUtils.formatNumber(Double.valueOf(Double.parseDouble(amountInput.getText().toString().trim())))));
                    }
                }
            }
        });
        //输入框的TextChanged事件
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if (!TextUtils.isEmpty(temp) && temp.contains(".")) {

                    // The text is cut to two decimal places: for 12.345 the dot is at 2, and 2 + 3
                    // = 5 is below the length 6, so the text becomes 12.34 and the cursor moves to
                    // its end. setText re-enters this watcher with the shorter text, which passes
                    // the check.
                    int posDot = temp.indexOf(".");
                    if (posDot + 3 < temp.length()) {
                        temp = temp.substring(0, posDot + 3);
                        amountInput.setText(temp);
                        amountInput.setSelection(temp.length());//调整光标位置到末尾
                    }
                }

                // Every change, including the setText("") calls from reload and the preset click,
                // marks the custom path.
                selectedRechargeId = "-1";//初始为-1
                //金额
                if (amountInput.getText().toString().trim().isEmpty()) {
                    amountView.setText(String.format(getString(R.string.set_money),
                            DateStringUtils.formatNumber(Double.valueOf(Double.parseDouble(amountInput.getHint().toString())))));
                } else {
                    // Here the typed text goes into the label as it stands, while the focus
                    // listener formats it through formatNumber.
                    amountView.setText(String.format(getString(R.string.set_money),
                            amountInput.getText().toString().trim()));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard is hidden whenever the scroll position decreases.
        scrollView.setScrollViewListener((iMyScrollView, l, scrollY, oldl, oldScrollY) -> {
            if (oldScrollY > scrollY) {
                InputMethodHelper.hideKeyboard(activityContext);
            }
        });
    }

    /**
     * Shared by the details row, the recharge button and the choose-course button, with clicks
     * passed through ThrottledClickListener.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.detailed_ll://明细
                    intent = new Intent(context, ConsumptionDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.immediate_recharge_tv://马上充值
                    // While App.isPaused is set, the recharge button only shows a notice.
                    if (App.isPaused) {
                        LoginGuard.showPausedNotice(activityContext);
                    } else {
                        // 自定义金额
                        if (selectedRechargeId != null && selectedRechargeId.equals("-1")) {
                            // An empty field, or one ending with a dot such as 12., is rejected
                            // and cleared.
                            if (amountInput.getText().toString().trim().isEmpty()
                                    || (amountInput.getText().toString().trim()).indexOf(".") == (amountInput.getText().toString().trim()).length() - 1) {
                                ToastHelper.makeText(MyWalletActivity.this, "请输入正确的金额", Toast.LENGTH_LONG).show();
                                amountInput.setText("");
                            } else if (Double.parseDouble(amountInput.getText().toString().trim()) <= 0) {
                                ToastHelper.makeText(MyWalletActivity.this, "请输入或选择正确的金额", Toast.LENGTH_LONG).show();
                                amountInput.setText("");
                            } else {
                                // The custom path sends rechargeid "-1" with the typed text as
                                // orderOtherPrice; request code 1 brings the result back to
                                // onActivityResult.
                                intent = new Intent(context, SafePaymentActivity.class);
                                intent.putExtra("accountRecharge", true);
                                intent.putExtra("rechargeid", selectedRechargeId);
                                intent.putExtra("orderOtherPrice", amountInput.getText().toString().trim());
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            //充值项id
                            if (rechargeCoins != null && rechargeCoins.size() > 0) {
                                intent = new Intent(context, SafePaymentActivity.class);
                                intent.putExtra("accountRecharge", true);
                                intent.putExtra("rechargeid", selectedRechargeId);
                                startActivityForResult(intent, 1);
                            } else {
                                reload();//请求充值学币列表
                            }
                        }
                    }
                    break;
                case R.id.my_wallet_btn_choose_course: // 选择课程
                    // MainActivity is opened with showtag 4 only when a network is available.
                    if (NetworkUtils.isNetworkAvailable(activityContext)) {//有网络
                        intent = new Intent(activityContext, MainActivity.class);
                        intent.putExtra("showtag", 4);
                        startActivity(intent);
                    } else {//没网络
                        showNetworkError();
                    }
                    break;
            }
        }
    };

    /**
     * Records the last state passed to setTitleShown, so the scroll listener calls it only on a
     * change between its first two bands.
     */
    private boolean titleShown = false;

    /**
     * @param flag :是否显示标题栏
     */
    public void setTitleShown(boolean flag) {
        LoginUtils.setStatusBarFontDark(this,false);
        LoginUtils.setTransparentStatusBar(this);
        titleShown = flag;
    }

    // 通知服务器开始请求数据
    private void reload() {
        amountInput.setText("");
        requestBalance();
        requestRechargeList();
    }

    @Override
    public void setupStatusBar() {
        // Applies dark status bar text off and a transparent status bar, the same settings
        // setTitleShown applies.
        LoginUtils.setStatusBarFontDark(this,false);
        LoginUtils.setTransparentStatusBar(this);
    }

    public void requestBalance() {
        HashMap<String, String> map = new HashMap<>();
        // Id 1568 routes the response to the balance case in onJsonSuccess; account must already
        // be loaded.
        map.put("uid", account.getUid());
        map.put("sessionid", account.getSessionid());
        requestApiWithCode(App.apiHost + "/userInfo/myBalance", "【支付】获取用户余额", map, 1568);
    }

    // 设置我的钱包页面的背景
    private void setBackgroundByTheme() {
        ImageView mImageBg = (ImageView) findViewById(R.id.id_image_bg);
        // A background is picked by package; when no check matches, the image keeps whatever the
        // layout gives it.
        if (MainActivity.isSupportedPackage()) {
            mImageBg.setBackgroundResource(R.mipmap.small_change_bktk);

        } else if (MainActivity.isHealthPackageU()) {

            mImageBg.setBackgroundResource(R.mipmap.small_change_yun);

        } else if (MainActivity.isHealthPackageS()) {
            mImageBg.setBackgroundResource(R.mipmap.small_change_tfw);

        }

    }

    /**
     * 设置输入金额范围
     */
    class MoneyRangeFilter implements InputFilter {

        /**
         * Inclusive bounds, which inRange accepts in either order.
         */
        float minValue, maxValue;

        MoneyRangeFilter(float min, float max) {

            this.minValue = min;
            this.maxValue = max;

        }

        /**
         * Returning null accepts the input as typed, and returning "" drops it; an edit whose
         * result is out of range keeps the text it would replace or delete. Text that is not a
         * number, such as a lone ".", is also dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {

                // The text as it would read after the edit, at the cursor position.
                float inputValue = Float.parseFloat(dest.subSequence(0, dstart)
                        + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                // With bounds 0 and 100000, typing 9 after 99 gives 999, which is accepted. Typing
                // 9 after 100000 gives 1000009, so the empty replaced range is returned and
                // nothing is inserted.
                if (inRange(minValue, maxValue, inputValue))
                    return null;
                return dest.subSequence(dstart, dend);

            } catch (NumberFormatException nfe) {
            }
            // Clearing the whole field parses an empty string and fails, but the returned ""
            // equals the deletion's own empty replacement, so the field can still be emptied.
            return "";
        }

        // 判断范围

        private boolean inRange(float a, float b, float c) {

            // inRange(0, 100000, 100000) is true; with the bounds swapped, inRange(100000, 0, 5)
            // takes the second test and is also true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;

        }

    }

    @Override
    protected void onJsonSuccess(JSONObject resp, int reqId) {
        super.onJsonSuccess(resp, reqId);
        JSONArray jsonArray;
        switch (reqId) {
            case 1568://用户钱包信息
                account.setLevel(resp.optString("group"));
                // optDouble yields NaN when balance is missing or not numeric, and NaN >= 0 is
                // false, so such a response leaves the stored balance and the label unchanged.
                Double yue = resp.optDouble("balance");
                if (yue >= 0) {
                    account.setBalance(yue);
                    uiHandler.obtainMessage(1568).sendToTarget();
                }
                break;
            case 1552:
                // Items are parsed one by one with Gson, and the one titled 0.01学币 is left out.
                jsonArray = resp.optJSONArray("list");// 学币充值数组
                if (jsonArray != null && jsonArray.length() > 0) {
                    rechargeCoins = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RechargeCoin e = new Gson().fromJson(jsonArray.opt(i).toString(), RechargeCoin.class);
                        if (!"0.01学币".equals(e.getTitle())) {
                            rechargeCoins.add(e);
                        }
                    }
                }
                // When the new list is empty or missing, rechargeCoins keeps its earlier value,
                // and a non-empty earlier list is shown again.
                if (rechargeCoins != null && rechargeCoins.size() > 0) {
                    uiHandler.obtainMessage(1552).sendToTarget();
                }
                break;
        }
    }

    @Override
    protected void onError2(int reqId) {
        // Any failed request resets the amount label and shows the balance already stored in
        // account.
        amountView.setText(getString(R.string.init_pay));
        learnCoinView.setText(DateStringUtils.formatNumber(Double.valueOf(account.getBalance())));
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1552:
                // setupCoinList runs from here, after the response has been stored in
                // rechargeCoins.
                setupCoinList();
                break;
            case 1568:
                learnCoinView.setText(DateStringUtils.formatNumber(Double.valueOf(account.getBalance())));
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful payment, reload refreshes the balance and options and empties the
        // field; other results change nothing.
        if (resultCode == RESULT_OK) {
            reload();
        }
    }
}
