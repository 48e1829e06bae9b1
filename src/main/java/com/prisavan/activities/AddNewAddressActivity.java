/*
 * Collects a recipient name, mobile number, region, detail address and zip code, checks them, then
 * creates a new delivery address (task code 1) or updates the one passed in as JSON (task code 2).
 * The region comes from ProvinceCityActivity under request code 2. Once the server accepts the
 * save, a PersonalCenter caller also has the address confirmed through confirmAddress, while an
 * InvoiceApply caller goes straight on. Both then open AddressSucceedActivity under request code
 * 1, and its RESULT_OK closes this screen with a result for the caller.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Address;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName AddNewAddressActivity
 * @Description 添加或修改新的地址。
 */

public class AddNewAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit, phoneEdit, detailEdit;
    private TextView cityTv, commitBtn;
    private EditText zipEdit;
    private LinearLayout cityLayout;
    private TextView titleTv;
    /**
     * Holds the data being saved; it is null when no changeaddress extra was passed, because Gson
     * returns null for null input, and stays null until a region is picked.
     */
    private Address address;
    /**
     * Read from the isAddAddress extra, which defaults to true; false changes the title and makes
     * the confirm dialog call updateAddress.
     */
    private boolean isAddAddress = true;

    /**
     * The region parts are set only from the passed address or from the region picker result,
     * never from typed text.
     */
    private String province, city, county;
    private String linkman;
    private String mobile;
    private String detailAddress;
    private String zipcode;
    private String fromPage;
    /**
     * Text of the confirm dialog; it stays null for a fromPage other than the two known callers.
     */
    private String dialogMessage = null;

    /**
     * 新增收货地址
     */
    private void addAddress() {

        // Every field used here is filled by submitForm, which must run first; the reply is
        // handled in onJsonSuccess under task code 1.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("linkman", linkman);
        map.put("mobile", mobile);
        map.put("province", province);
        map.put("city", city);
        map.put("county", county);
        map.put("address", detailAddress);
        map.put("zipcode", zipcode);
        // 请求网络数据
        showLoading(false);
        requestApiWithCode(App.apiHost + "/userInfo" + "/addUserReceiveinfo", "【用户教材收货地址管理】新增用户收货地址", map, 1);
    }

    /**
     * 更新地址
     */
    private void updateAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        // The id comes from the address passed in, so this path only works in edit mode.
        map.put("id", address.getId());
        map.put("linkman", linkman);
        map.put("mobile", mobile);
        map.put("province", province);
        map.put("city", city);
        map.put("county", county);
        map.put("address", detailAddress);
        map.put("zipcode", zipcode);
        showLoading(false);
        requestApiWithCode(App.apiHost + "/userInfo" + "/updateUserReceiveinfo", "【用户教材收货地址管理】修改用户收货地址", map, 2);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        fromPage = getIntent().getStringExtra("frompage");
        if (TextUtils.equals(fromPage, "PersonalCenter")) {
            dialogMessage = "确认地址后\n我们会把教辅发送到此地址";
        } else if (TextUtils.equals(fromPage, "InvoiceApply")) {
            dialogMessage = "提交申请后\n我们会把纸质发票发送到此地址";
        }
        if (getIntent() != null) {
            String addressStr = getIntent().getStringExtra("changeaddress");
            // With no changeaddress extra the address is null, so the form starts empty.
            address = new Gson().fromJson(addressStr, Address.class);
            isAddAddress = getIntent().getBooleanExtra("isAddAddress", true);
        }
        titleTv = findViewById(R.id.address_title_tv);
        if (!isAddAddress)
            titleTv.setText("修改地址");
        detailEdit = findViewById(R.id.edit_useraddress);
        nameEdit = findViewById(R.id.edit_username);
        phoneEdit = findViewById(R.id.edit_userphone);
        zipEdit = findViewById(R.id.edit_userzip);
        cityTv = findViewById(R.id.text_usercity);
        cityLayout = findViewById(R.id.layout_choose_city);
        commitBtn = findViewById(R.id.commit_user_btn);
        cityLayout.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // Pre-filling also copies the region into the fields that submitForm checks, so an edited
        // address passes the region check without reopening the picker.
        if (address != null) {
            cityTv.setText(address.getProvince() + " " + address.getCity() + " " + address.getCounty());
            nameEdit.setText(address.getLinkman());
            phoneEdit.setText(address.getMobile());
            zipEdit.setText(address.getZipcode());
            detailEdit.setText(address.getAddress());
            province = address.getProvince();
            city = address.getCity();
            county = address.getCounty();
        }
        // Only the name field is filtered; see nameFilter.
        nameEdit.setFilters(new InputFilter[]{nameFilter});
    }

    /**
     *输入合法性判断  提交表单
     */
    private void submitForm() {
        // The fields are read again on each submit and checked in order, and the first failure
        // stops with its own message; only the mobile number is trimmed.
        linkman = nameEdit.getText().toString();
        mobile = phoneEdit.getText().toString().trim();
        detailAddress = detailEdit.getText().toString();
        zipcode = zipEdit.getText().toString();
        if (TextUtils.isEmpty(linkman)) {
            showMessageDialog("请输入收件人姓名");
            return;
        }
        if (!DateStringUtils.isValidPhone(mobile)) {
            showMessageDialog("请输入正确的手机号");
            return;
        }
        // Passing this check also means address is not null, because province is only ever set
        // together with an existing or newly created address.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
            showMessageDialog("请选择所在地区");
            return;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            showMessageDialog("请填写详细地址");
            return;
        }
        if (TextUtils.isEmpty(zipcode)) {
            showMessageDialog("请填写邮政编码");
            return;
        }
        // Only the length is checked here: "10001" has five characters and is rejected.
        if (zipcode.length() != 6) {
            showMessageDialog("请填写正确邮政编码");
            return;
        }
        // These values are written onto address before the dialog opens, because that object is
        // what confirmAddress, the account cache and AddressSucceedActivity later read.
        address.setLinkman(linkman);
        address.setMobile(mobile);
        address.setProvince(province);
        address.setCity(city);
        address.setCounty(county);
        address.setAddress(detailAddress);
        address.setZipcode(zipcode);
        // Nothing is sent until the user accepts; cancelling leaves the form as it was typed.
        showDialogWithOptions("提示", dialogMessage, "确认", new ButtonDialog.ButtonClickCallback() {
                    @Override
                    public void onClick(int position, View view) {
                        if (isAddAddress) {
                            addAddress();
                        } else {
                            updateAddress();
                        }

                    }
                }, "取消",
                null, true);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.setStatusBarLightMode(this,true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 确认收货地址
     */
    public void confirmAddress() {
        // For a new address the id is the one stored in onJsonSuccess; on errcode 0 the address is
        // copied onto the cached account and the success screen opens under request code 1, and
        // other codes show errmsg.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", address.getId());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo" + "/checkUserReceiveinfo",
                "【用户教材收货地址管理】确认收货地址", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            // A reply that is not valid JSON is only logged, and the form stays
                            // open.
                            JSONObject result = new JSONObject(response);
                            int errcode = result.optInt("errcode");
                            String errmsg = result.optString("errmsg");
                            if (errcode == 0) {
                                App.loadAccount(AddNewAddressActivity.this).setAddress(address.getProvince() + "" + address.getCity() + "" + address.getCounty() + address.getAddress());
                                App.loadAccount(AddNewAddressActivity.this).setLinkman(address.getLinkman());
                                App.loadAccount(AddNewAddressActivity.this).setTel(address.getMobile());
                                startActivityForResult(new Intent(AddNewAddressActivity.this, AddressSucceedActivity.class)
                                        .putExtra("address", new Gson().toJson(address)), 1);
                            } else {
                                showMessageDialog(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        toastResource(R.string.network_error);
                    }

                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns from AddressSucceedActivity; its confirm button finishes without
        // a result, and then this form stays open.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1: {
                    // InvoiceApply gets the same four extras that AddAddressActivity returns, so
                    // both paths back to that caller deliver the same data.
                    if(TextUtils.equals(fromPage,"PersonalCenter")) {
                        setResult(RESULT_OK);
                    }else if(TextUtils.equals(fromPage,"InvoiceApply")){
                        Intent intent=new Intent();
                        intent.putExtra("adress", address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
                        intent.putExtra("linkman", address.getLinkman());
                        intent.putExtra("phonenumber", address.getMobile());
                        intent.putExtra("zipcode", address.getZipcode());
                        setResult(RESULT_OK,intent);
                    }
                    finish();
                }
                break;
                // Request code 2 is the region picker. The parts are kept in the fields for
                // validation and also on address, which is created here if needed so that it
                // exists before submitForm writes to it.
                case 2: {
                    if (data == null)
                        return;
                    province = data.getStringExtra("cityOne");
                    city = data.getStringExtra("cityTwo");
                    county = data.getStringExtra("cityThree");
                    if (address == null) address = new Address();
                    address.setProvince(province);
                    address.setCity(city);
                    address.setCounty(county);
                    cityTv.setText(address.getProvince() + " " + address.getCity() + " " + address.getCounty());
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_choose_city:
                Intent intent = new Intent(this, ProvinceCityActivity.class);
                // The current region is passed only when all three parts are known, so the picker
                // can start from it.
                if (address != null && address.getProvince() != null && address.getCity() != null && address.getCounty() != null) {
                    intent.putExtra("cityOne", address.getProvince());
                    intent.putExtra("cityTwo", address.getCity());
                    intent.putExtra("cityThree", address.getCounty());
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.commit_user_btn:
                submitForm();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        initViews();
    }

    /**
     * Runs on every edit of the name field. If the inserted text does not match the pattern in
     * full, returning "" drops the whole insertion, so pasting "a1" discards both characters, not
     * just the digit.
     */
    InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //匹配英文或中文
            Pattern p = Pattern.compile("[a-zA-Z|\u4e00-\u9fa5]+");
            Matcher m = p.matcher(source.toString());
            if (!m.matches()) return "";
            return null;//返回null表示接收输入的字符
        }
    };

    @Override
    protected void onJsonSuccess(JSONObject result, int taskcode) {
        super.onJsonSuccess(result, taskcode);
        // errcode is read once for both tasks; a non-zero code leads to no further step here.
        int errcode = result.optInt("errcode");
        switch (taskcode) {
            case 1: {
                if (errcode == 0) {
                    // The new id from the server is needed so confirmAddress can confirm this
                    // address.
                    address.setId(result.optString("id"));
                    // For an unknown fromPage a successful save leads nowhere, and the form stays
                    // open.
                    if(TextUtils.equals(fromPage,"PersonalCenter")) {
                        confirmAddress();
                    }else if(TextUtils.equals(fromPage,"InvoiceApply")){
                        // InvoiceApply skips server confirmation and shows the success screen
                        // straight away.
                        startActivityForResult(new Intent(activityContext, AddressSucceedActivity.class)
                                .putExtra("address", new Gson().toJson(address)), 1);
                    }
                }
            }
            break;
            case 2: {
                if (errcode == 0) {
                    if(TextUtils.equals(fromPage,"PersonalCenter")) {
                        confirmAddress();
                    }else if(TextUtils.equals(fromPage,"InvoiceApply")){
                        startActivityForResult(new Intent(activityContext, AddressSucceedActivity.class).putExtra("address",
                                new Gson().toJson(address)), 1);
                    }
                }
            }
            break;
        }
    }
}
