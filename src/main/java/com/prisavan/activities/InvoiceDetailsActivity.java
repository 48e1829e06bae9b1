/*
 * Shows one invoice's details. The "id" extra drives a findInvoiceDetail request, and a successful
 * reply is parsed into InvoiceDetailsData and bound on the UI thread. bindData switches between
 * the electronic and paper sections by receipt type, maps the state code to a label, and treats an
 * empty taxpayer number as a personal invoice. A nonzero errcode is shown in a message dialog
 * instead.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.InvoiceDetailsData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开发票详情
 */
public class InvoiceDetailsActivity extends BaseActivity {

    private TextView typeTv, stateTv, property, upTv,
            taxpayerTv,//纳税人识别号
            projectTv, moneyTv, emailTv,//邮箱
            remarkTv,//备注
            recipientTv,//收件人
            recipientPhoneTv,//收件人手机号码
            recipientAddressTv,//收件人地址
            postcodeTaxpayerTv,//邮政编码
            recipientRemarkTv,//收件人备注
            courierCompanyTv,//快递公司
            courierNumberTv;//快递单号
    /**
     * The electronic block is shown by itself for type "1"; the recipient and express blocks are
     * shown together for type "0".
     */
    private LinearLayout ll_Electronic, ll_Recipient_Info, ll_Express_Delivery;
    private RelativeLayout rl_Number;
    /**
     * Null until a reply with errcode 0 arrives. bindData is only posted after this field has been
     * assigned.
     */
    private InvoiceDetailsData dataPOJO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);
        initViews();
        requestDetailFromIntent();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.isLoggedIn(this, true)) {
            LoginUtils.openLogin(this, 0x55000000);
        }
    }

    private void requestDetailFromIntent() {
        if (getIntent() != null) {
            String id = getIntent().getStringExtra("id");
            // With a missing or empty id no request is made, and the views keep their layout
            // defaults.
            if (id != null && id.length() > 0) {
                requestDetail(id);
            }
        }
    }

    private void initViews() {
        ll_Electronic = findViewById(R.id.id_electronic_ll);
        ll_Recipient_Info = findViewById(R.id.id_recipient_info_ll);
        ll_Express_Delivery = findViewById(R.id.id_express_delivery_ll);

        typeTv = findViewById(R.id.id_invoice_type);//发票类型
        stateTv = findViewById(R.id.id_invoice_state);//状态
        property = findViewById(R.id.id_invoice_property_value);//性质
        upTv = findViewById(R.id.id_invoice_up_value);//抬头
        rl_Number = findViewById(R.id.id_rl_number);//纳税人识别号
        taxpayerTv = findViewById(R.id.id_taxpayer_value);//纳税人识别号
        projectTv = findViewById(R.id.id_project_value);//开票项目
        moneyTv = findViewById(R.id.id_money_value);//金额
        emailTv = findViewById(R.id.id_email_value);//邮箱
        remarkTv = findViewById(R.id.id_remark_value);//备注

        recipientTv = findViewById(R.id.id_recipient_value);//收件人
        recipientPhoneTv = findViewById(R.id.id_recipient_phonenum_value);//收件人手机号码
        recipientAddressTv = findViewById(R.id.id_recipient_address_value);//地址
        postcodeTaxpayerTv = findViewById(R.id.id_recipient_postcode_value);//邮政编码
        recipientRemarkTv = findViewById(R.id.id_recipient_remark_value);//备注

        courierCompanyTv = findViewById(R.id.id_courier_company_value);//快递公司
        courierNumberTv = findViewById(R.id.id_courier_number_value);//快递单号

    }

    private void requestDetail(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("id", id);
        // Type 38181 is the one onSuccess2 accepts; replies with other types are ignored here.
        requestApiFull(App.apiHost + "/userInfo/findInvoiceDetail", "【支付】获取开票详情", params, 38181, true, false);
    }


    private void bindData() {
        // Any receipt type other than "1" or "0" leaves the type label and all three blocks as
        // they were. The remark goes to a different view in each branch.
        if (dataPOJO.getReceiptType().equals("1")) {//发票类型 0：纸质发票，1：电子发票
            typeTv.setText("电子发票:");
            ll_Recipient_Info.setVisibility(View.GONE);
            ll_Express_Delivery.setVisibility(View.GONE);
            ll_Electronic.setVisibility(View.VISIBLE);
            emailTv.setText(dataPOJO.getEmail());//邮箱
            remarkTv.setText(dataPOJO.getRemark());
        } else if (dataPOJO.getReceiptType().equals("0")) {
            typeTv.setText("纸质发票:");
            ll_Electronic.setVisibility(View.GONE);
            ll_Recipient_Info.setVisibility(View.VISIBLE);
            ll_Express_Delivery.setVisibility(View.VISIBLE);
            String jieshouren = dataPOJO.getName();
            recipientTv.setText(jieshouren);
            recipientPhoneTv.setText(dataPOJO.getTel());
            recipientAddressTv.setText(dataPOJO.getAddress());
            postcodeTaxpayerTv.setText(dataPOJO.getZipCode());
            recipientRemarkTv.setText(dataPOJO.getRemark());
            courierCompanyTv.setText(dataPOJO.getExpCompany());
            courierNumberTv.setText(dataPOJO.getExpNum());
        }

        // State codes map as follows: "0" pending, "1" approved, "2" rejected, and anything else
        // shows as unknown.
        if (dataPOJO.getState().equals("1")) {
            stateTv.setText("已通过");
        } else if (dataPOJO.getState().equals("2")) {
            stateTv.setText("已拒绝");
        } else if (dataPOJO.getState().equals("0")) {
            stateTv.setText("待审核");
        } else {
            stateTv.setText("未知");
        }

        // The taxpayer row is shown only when the number is non-null and non-empty.
        if (dataPOJO.getTaxPayerNum() != null && !dataPOJO.getTaxPayerNum().isEmpty()) {
            rl_Number.setVisibility(View.VISIBLE);
            taxpayerTv.setText(dataPOJO.getTaxPayerNum());
        } else {
            rl_Number.setVisibility(View.GONE);
        }
        upTv.setText(dataPOJO.getReceiptName());
        // SumPrice arrives as a string and is parsed as a double before formatting to two
        // decimals.
        moneyTv.setText(DateStringUtils.formatTwoDecimals(Double.parseDouble(dataPOJO.getSumPrice())));
        projectTv.setText(dataPOJO.getProject());

        // Uses the same emptiness test as the taxpayer row, so a hidden row always pairs with 个人
        // and a visible one with 企业.
        if (dataPOJO.getTaxPayerNum() == null || dataPOJO.getTaxPayerNum().equals("")) {
            property.setText("个人");
        } else {
            property.setText("企业");
        }
    }

    @Override
    protected void onSuccess2(String response, int type) throws Exception {
        super.onSuccess2(response, type);
        dismissLoadingDialog();
        if (type == 38181) {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when errcode is absent, so a reply without that key is handled as
            // success.
            int errorCode = jsonObject.optInt("errcode");
            String message = jsonObject.optString("errmsg");
            if (errorCode == 0) {
                Gson gson = new Gson();
                // The whole reply is mapped to the bean, not a nested object; the binding is then
                // posted to the main thread.
                dataPOJO = gson.fromJson(response, InvoiceDetailsData.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindData();
                    }
                });
            } else {
                showMessageDialog(message);
            }
        }
    }

    @Override
    protected void onError2(int type) {
        super.onError2(type);
        // Dismisses the loading dialog on error so the screen is not left blocked.
        dismissLoadingDialog();
    }

    @Override
    protected void onRequestFailed(int type) {
        super.onRequestFailed(type);
        // Same cleanup when the request fails.
        dismissLoadingDialog();
    }
}
