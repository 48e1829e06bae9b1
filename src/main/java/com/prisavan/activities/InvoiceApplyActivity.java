/*
 * Collects an invoice request (amount, title, a taxpayer number for companies, the billed project,
 * and either an email or a mailing address) and posts it to the AddInvoice endpoint. On creation,
 * initViews binds the views, attaches the length and decimal watchers, and fires two requests: one
 * for the remaining invoiceable amount and one for the user's settings. handleResponse then routes
 * each reply by its request type code. Submission runs from onClick through validateAndSubmit to
 * submitInvoice, and a successful reply opens the success screen and closes this one. The mailing
 * address comes back through onActivityResult and is kept in fields that are read at submit time.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.StatusBarUtils;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开发票申请
 */
public class InvoiceApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * heartEdit holds the invoice title, sent as ReceiptName. moneyEdit holds the amount, sent as
     * SumPrice. email and remark feed the electronic delivery address and the note.
     */
    private EditText heartEdit, email, remark, moneyEdit;
    private RelativeLayout rlNumber;
    /**
     * false means company mode, where the taxpayer row is visible and required. true means
     * personal mode, where taxpayernumber is sent as an empty string.
     */
    private boolean isPersonal = false;
    private TextView chooseText;
    private EditText numberEdit;
    /**
     * Holds the latest project picker. showChooseDialog replaces it on each call, and the close
     * and item cases dismiss it only when it exists.
     */
    private Dialog chooseDialog;
    private RelativeLayout ll_Message;
    private TextView phone, maxMoneyTv;
    /**
     * Set only from the address screen's result and sent as zipNum for paper invoices, so it stays
     * null until an address has been picked.
     */
    private String zipCode;
    private TextView linkman, addressTv;
    /**
     * Decides two things: whether validation asks for an email or an address, and which delivery
     * fields submitInvoice sends.
     */
    private String receiptType = "1";//发票类型，0：纸质发票，1：电子发票
    /**
     * Kept as the server's string. The value "-1" means unknown or a reply without "suplus"; then
     * any positive amount, such as 50 > -1, opens the over-limit dialog instead of submitting.
     */
    private String surplusAmount = "-1";//可开发票金额
    private SetUpInfo infoSet;
    /**
     * The full recipient number sent as tel; the phone view only shows a masked form of it.
     */
    private String phoneNumber = "";

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // One handler serves both the page's buttons and the picker dialog's two views, because
        // showChooseDialog registers this activity as their listener.
        switch (v.getId()) {
            case R.id.id_enterprise://企业
                this.isPersonal = false;
                // Showing the taxpayer row goes together with isPersonal = false, which makes
                // validateAndSubmit require that field.
                rlNumber.setVisibility(View.VISIBLE);
                break;
            case R.id.id_personal://个人
                rlNumber.setVisibility(View.GONE);
                this.isPersonal = true;
                break;
            case R.id.id_commit://提交
                validateAndSubmit();
                break;
            case R.id.id_ll_message://邮寄地址
                // Request code 1. onActivityResult does not check the code; it reacts to any
                // RESULT_OK that comes back.
                startActivityForResult(new Intent(InvoiceApplyActivity.this, AddAddressActivity.class)
                        .putExtra("address", "InvoiceApply")
                        .putExtra("frompage", "InvoiceApply"), 1);
                break;
            case R.id.id_choose_tv:
                /**
                 * 点击显示开票项目对话框
                 */
                showChooseDialog();
                break;
            case R.id.id_tv_one:
                /**
                 * 选择第一项
                 */
                chooseText.setText("培训费");
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            case R.id.id_close:
                /**
                 * 关闭对话框
                 */
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            case R.id.id_invoice_records:
                //进入发票记录
                startActivity(new Intent(InvoiceApplyActivity.this, InvoiceRecordsActivity.class));
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply);
        StatusBarUtils.applyStatusBar(this);
        // initViews also starts the amount and settings requests, so both run once per creation of
        // the activity.
        initViews();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When the login check fails, the login screen is opened on top of this page.
        if (!LoginUtils.isLoggedIn(this, true)) {
            LoginUtils.openLogin(this, 0x55000000);
        }
    }

    /**
     * 发票申请按钮事件
     */
    private void validateAndSubmit() {
        // The checks run in this order and stop at the first failure, each with its own toast:
        // amount, title, taxpayer number (company only), then email for electronic or address for
        // paper.
        if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
            ToastUtils.makeText(InvoiceApplyActivity.this, "请输入开票金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(heartEdit.getText().toString())) {
            ToastUtils.makeText(InvoiceApplyActivity.this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!this.isPersonal && TextUtils.isEmpty(numberEdit.getText().toString())) {
            ToastUtils.makeText(activityContext, "请输入纳税人识别号", Toast.LENGTH_SHORT).show();
            return;
        }
        // For electronic invoices the email must be both present and pass isValidEmail. For paper
        // invoices only the address text is checked, not the name or phone.
        if (receiptType.equals("1")) {
            if (TextUtils.isEmpty(email.getText().toString())) {
                ToastUtils.makeText(activityContext, "请输入接收邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!DateStringUtils.isValidEmail(email.getText().toString())) {
                ToastUtils.makeText(activityContext, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(addressTv.getText().toString())) {
                ToastUtils.makeText(activityContext, "请选择收件人地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The amount watcher keeps at most two decimals, but a lone "." still passes the empty
        // check, so text that parseDouble cannot read is treated as a missing amount.
        Double currentMoney;
        try {
            currentMoney = Double.parseDouble(moneyEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.makeText(activityContext, "请输入开票金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // A zero or negative value such as "0.00" parses to 0.0, so the field is cleared and
        // nothing is sent.
        if (currentMoney <= 0) {
            ToastUtils.makeText(activityContext, "开票金额必须大于0", Toast.LENGTH_SHORT).show();
            moneyEdit.getText().clear();
        } else if (currentMoney > Double.parseDouble(surplusAmount)) {
            showConfirmDialog("输入开票金额超出可开票金额", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int item, View v) {
                    moneyEdit.getText().clear();
                }
            });
        } else {
            // The only path that sends a request; every other branch ends in a toast or a dialog.
            submitInvoice();
        }
    }

    private void submitInvoice() {
        HashMap<String, String> params = new HashMap<>();
        // The account is loaded again for each key; uid and sessionid identify the caller on every
        // request in this screen.
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("project", chooseText.getText().toString().trim());
        params.put("ReceiptName", heartEdit.getText().toString());//开票抬头
        params.put("remark", remark.getText().toString().trim());//备注
        params.put("receipttype", receiptType);//发票类型，0：纸质发票，1：电子发票
        // SumPrice is sent in both branches. The branch only picks the email field or the four
        // mailing fields.
        if (receiptType.equals("1")) {
            params.put("email", email.getText().toString());//邮箱
            params.put("SumPrice", moneyEdit.getText().toString().trim());//开票金额
        } else {
            params.put("address", addressTv.getText().toString());//收件人地址
            params.put("zipNum", zipCode);//邮政编码
            params.put("Addressee", linkman.getText().toString());//收件人名字
            params.put("tel", phoneNumber);//收件人电话号码
            params.put("SumPrice", moneyEdit.getText().toString().trim());//开票金额
        }
        // Personal invoices still send the taxpayernumber key, just with an empty value.
        if (this.isPersonal) {
            params.put("taxpayernumber", "");
        } else {
            params.put("taxpayernumber", numberEdit.getText().toString());
        }
        // Type 38179 routes the reply to the first case of handleResponse, which opens the success
        // screen.
        requestApiFull(App.apiHost + "/userInfo/AddInvoice", "【支付】添加发票接口", params, 38179, true, false);
    }

    /**
     * The reply comes back as type 38180, which sets surplusAmount and the maximum-amount text.
     */
    private void requestMaxInvoiceAmount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        requestApiFull(App.apiHost + "/userInfo/findInvoiceSurplus", "【支付】获取可开发票金额", params, 38180, true, false);
    }

    /**
     * 获取设置信息
     */
    private void requestSetting() {
        // 0x3E9 equals 1001, the handleResponse case that pre-fills the email from the user's
        // settings.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        requestApiFull(App.apiHost + "/setting/getSettingInfo", "【设置】获取设置界面手机号", params, 0x3E9, true, false);
    }

    /**
     * 接收选择的收件地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancel leaves the earlier address, zip code and phone in
        // place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The extra keys must match what the address screen puts in the result; a missing
                // key yields null and empty text.
                zipCode = data.getStringExtra("zipcode");//邮政编码
                addressTv.setText(data.getStringExtra("adress"));//地址
                linkman.setText(data.getStringExtra("linkman"));//联系人
                phoneNumber = data.getStringExtra("phonenumber");//联系电话
                // The view shows the masked number while phoneNumber keeps the full one for
                // submission.
                phone.setText(DateStringUtils.maskPhone(phoneNumber, 4));
            }
            // Runs even when data is null, so the visible rows always follow whatever text the
            // three views currently hold.
            updateAddressVisibility();
        }
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        chooseText = findViewById(R.id.id_choose_tv);
        maxMoneyTv = findViewById(R.id.id_max_money);
        rlNumber = findViewById(R.id.id_rl_number);
        findViewById(R.id.id_rl_email);
        ll_Message = findViewById(R.id.id_ll_message);
        moneyEdit = findViewById(R.id.id_et_money);
        heartEdit = findViewById(R.id.id_tv_heart_value);
        numberEdit = findViewById(R.id.id_tv_number_value);
        email = findViewById(R.id.id_et_email);
        remark = findViewById(R.id.id_remark);
        findViewById(R.id.id_address_view);
        linkman = findViewById(R.id.id_tv_name);
        phone = findViewById(R.id.id_tv_phone);
        addressTv = findViewById(R.id.id_tv_address_value);
        // Only warns: on each change, once the title passes 34 characters, a toast appears. The
        // text itself is not cut here.
        heartEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 34) {
                    ToastUtils.makeText(InvoiceApplyActivity.this, "最多输入35个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Checks the text before the edit is applied, so the toast appears when the field
                // already held more than 24 characters.
                if (s.toString().length() > 24) {
                    ToastUtils.makeText(InvoiceApplyActivity.this, "最多输入25个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same warning for the remark once it passes 49 characters; the text is left as
                // is.
                if (s.toString().length() > 49) {
                    ToastUtils.makeText(InvoiceApplyActivity.this, "最多输入50个字符", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Trims anything beyond two decimal places. Example: "12.345" has its dot at index 2,
            // so wei = 5 < 6 and the text becomes "12.34" with the cursor at the end. The setText
            // call fires this watcher again, but then 5 < 5 is false and it stops.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小数点后最多保留两位
                String money = s.toString();
                if (money.contains(".")) {
                    int istint = money.indexOf(".");
                    Integer wei = istint + 3;
                    if (wei < money.length()) {
                        money = money.substring(0, wei);
                        moneyEdit.setText(money);
                        moneyEdit.setSelection(money.length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        MyScrollView scrollView = findViewById(R.id.scroll_layout);
        // Hides the keyboard whenever the vertical offset goes down between scroll events.
        scrollView.setScrollViewListener((view, x, y, oldX, oldY) -> {
            //向上滚动时隐藏键盘
            if (oldY > y) {
                InputMethodHelper.hideKeyboard(activityContext);
            }
        });
        // The dialog's close and item views are not wired here; showChooseDialog wires them each
        // time it builds the dialog.
        findViewById(R.id.id_enterprise).setOnClickListener(this);//企业
        findViewById(R.id.id_personal).setOnClickListener(this);//个人
        findViewById(R.id.id_commit).setOnClickListener(this);//提交
        findViewById(R.id.id_invoice_records).setOnClickListener(this);
        ll_Message.setOnClickListener(this);//邮寄地址
        chooseText.setOnClickListener(this);
        // Both requests start as soon as the views are ready, before the user can submit. Until
        // the amount reply arrives, surplusAmount stays "-1".
        requestMaxInvoiceAmount();
        requestSetting();
    }

    //判断收件人信息是否存在
    private void updateAddressVisibility() {
        // These two views are the empty-address placeholders; the recipient rows replace them once
        // filled.
        TextView id_tv_address = (TextView) findViewById(R.id.id_tv_address);
        TextView id_et_address = (TextView) findViewById(R.id.id_et_address);
        // The state is true when any of name, phone or address is blank. All three must hold text
        // before the recipient rows show and the placeholders hide.
        boolean state = linkman.getText().toString().trim().isEmpty()
                || phone.getText().toString().trim().isEmpty()
                || addressTv.getText().toString().trim().isEmpty();
        if (!state) {
            id_et_address.setVisibility(View.GONE);
            id_tv_address.setVisibility(View.GONE);

            linkman.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            addressTv.setVisibility(View.VISIBLE);
        } else {
            id_et_address.setVisibility(View.VISIBLE);
            id_tv_address.setVisibility(View.VISIBLE);

            linkman.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            addressTv.setVisibility(View.GONE);
        }
    }

    /**
     * 弹出view
     */
    private void showChooseDialog() {
        // Inflates a new layout and builds a new Dialog on every call, so the highlight reflects
        // the current chooseText each time.
        @SuppressLint("InflateParams")
        final View dialogView = View.inflate(activityContext, R.layout.dialog_invoice_apply, null);
        // 创建对话框
        chooseDialog = new Dialog(activityContext, R.style.dialog_style);
        TextView idOne = dialogView.findViewById(R.id.id_tv_one);
        dialogView.findViewById(R.id.id_close).setOnClickListener(this);
        idOne.setOnClickListener(InvoiceApplyActivity.this);
        // Highlights the item when its label equals the chosen project, as set by the first-item
        // click.
        if (chooseText.getText().toString().equals(idOne.getText().toString().trim())) {
            idOne.setTextColor(getResources().getColor(R.color.theme_bar_title));
        }
        // 设置参数
        chooseDialog.setContentView(dialogView);
        chooseDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window is configured, so getWindow below returns the live
        // window.
        chooseDialog.show();
        final Window window = chooseDialog.getWindow();
        if (chooseDialog != null && window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Caps the dialog at 70% of screen height once measured. On a 2000px screen the cap is
            // 1400, so a 900px view keeps 900 and a 1600px view gets 1400. The listener stays
            // registered and reapplies on each pre-draw pass.
            dialogView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int height = dialogView.getMeasuredHeight();
                    dialogView.getMeasuredWidth();
                    WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    if (wm != null)
                        wm.getDefaultDisplay().getMetrics(dm);
                    //对话框高度最多为屏幕高度的70%
                    int phoneHeight = (int) (dm.heightPixels * 0.7);
                    if (height < phoneHeight) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    } else {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, phoneHeight);
                    }
                    return true;
                }
            });
            //设置背景颜色
            chooseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            // Starts at full width and wrapped height; the pre-draw listener then sets the
            // measured or capped height.
            chooseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onError2(int type) {
        super.onError2(type);
        // Clears the loading dialog on error so the page does not stay blocked.
        dismissLoadingDialog();
    }

    @Override
    protected void onRequestFailed(int type) {
        super.onRequestFailed(type);
        // Same cleanup when the request itself fails.
        dismissLoadingDialog();
    }

    @Override
    protected void handleResponse(String response, int apiType, Object params) throws Exception {
        super.handleResponse(response, apiType, params);
        dismissLoadingDialog();
        switch (apiType) {
            case 38179://【支付】添加发票接口
                // The label joins the invoice kind and the chosen project, for example "电子发票 |
                // 培训费", and the amount is passed on as typed.
                String invoiceLabel = "";
                if (receiptType.equals("1")) {
                    invoiceLabel = "电子发票 | " + chooseText.getText().toString().trim();
                } else {
                    invoiceLabel = "纸质发票 | " + chooseText.getText().toString().trim();
                }
                startActivity(new Intent(this, InvoiceApplySuccessActivity.class)
                        .putExtra("state", invoiceLabel)
                        .putExtra("money", moneyEdit.getText().toString().trim()));
                // Closes the form so Back from the success screen does not return to a filled-in
                // request.
                finish();
                break;
            case 1001://获取设置信息
                JSONObject jsonObject = new JSONObject(response);
                // Only the "info" object is mapped to SetUpInfo; the UI change is posted to the
                // main thread.
                JSONObject jsonObject1 = jsonObject.optJSONObject("info");
                infoSet = new Gson().fromJson(jsonObject1.toString(), SetUpInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The email field is overwritten only when the settings hold a non-empty
                        // email.
                        if (infoSet.getEmail() != null && !infoSet.getEmail().isEmpty()) {
                            email.setText(infoSet.getEmail());
                        }
                    }
                });
                break;
            case 38180://【支付】获取可开发票金额
                JSONObject jsonObject2 = new JSONObject(response);
                // Without the "suplus" key the limit falls back to "-1" and the maximum-amount
                // text is left unchanged.
                if (jsonObject2.has("suplus")) {
                    surplusAmount = jsonObject2.optString("suplus");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The string is parsed as a double for display with two decimals and
                            // the 元 suffix; validateAndSubmit parses it again for the comparison.
                            String maxMoney = DateStringUtils.formatTwoDecimals(Double.parseDouble(surplusAmount)) + "元";
                            maxMoneyTv.setText(maxMoney);
                        }
                    });
                } else {
                    surplusAmount = "-1";
                }
                break;
        }
    }
}
