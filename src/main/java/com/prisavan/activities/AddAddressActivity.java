/*
 * Lets the user pick one of their saved delivery addresses and hand it back to the screen that
 * opened it, which is named by the "frompage" extra. When the "address" extra holds an address,
 * the list is fetched under task code 0, parsed in onJsonSuccess and redrawn through the handler.
 * Tapping a row makes it the selection by rewriting every isdefault flag. Confirming then either
 * has the server confirm the address and stores it on the account (PersonalCenter) or returns its
 * fields as result extras (InvoiceApply), and a new address added through AddNewAddressActivity
 * under request code 1 also closes this screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Address;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.AddressAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName AddAddressActivity
 * @Description 选择收件人地址。
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener
{
    private TextView confirmTv;
    private LinearLayout noAddressLayout;
    private LinearLayout hasAddressLayout;
    private ListView addressListView;
    private AddressAdapter addressAdapter;
    private TextView addListAddressTv;
    /**
     * "PersonalCenter" and "InvoiceApply" each select a branch in the confirm dialog and in
     * onActivityResult; any other value, null included, makes the dialog do nothing.
     */
    public String fromPage;
    /**
     * Set by a row tap or by the loaded entry whose isdefault is "1"; while it is null the confirm
     * button does nothing.
     */
    private Address selectedAddress;

    /**
     * Refilled in place by onJsonSuccess (cleared, then appended) and handed to the adapter when
     * it is created.
     */
    private ArrayList<Address> addressList = new ArrayList<>();


    /**
     * 获取数据
     */
    private void requestAddressList()
    {
        HashMap<String, String> map = new HashMap<>();
        // The session id and uid identify the account; the reply is handled in onJsonSuccess under
        // task code 0.
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        // 请求网络数据
        showLoading(false);
        requestApiWithCode(App.apiHost + "/userInfo" + "/getUserReceiveinfoList", "【用户教材收货地址管理】获取用户教材收货地址信息列表", map, 0);
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {
        confirmTv = findViewById(R.id.add_address_tv);
        noAddressLayout = findViewById(R.id.linear_no_adaress);
        hasAddressLayout = findViewById(R.id.linear_hava_adaress);
        addressListView = findViewById(R.id.address_listview);
        addListAddressTv = findViewById(R.id.add_list_address_tv);
        addListAddressTv.setOnClickListener(this);
        addressListView = findViewById(R.id.address_listview);
        findViewById(R.id.add_new_list_address_tv).setOnClickListener(this);
        // An address extra that is null, empty or equal to 待完善 counts as no saved address: only
        // the empty-state layout shows, and no adapter is created and no list is requested.
        if (getIntent() != null) {
            String addressStr = getIntent().getStringExtra("address");
            if (addressStr == null || addressStr.isEmpty() || addressStr.equals("待完善")) {
                addListAddressTv.setVisibility(View.GONE);
                hasAddressLayout.setVisibility(View.GONE);
                noAddressLayout.setVisibility(View.VISIBLE);
            } else {
                hasAddressLayout.setVisibility(View.VISIBLE);
                noAddressLayout.setVisibility(View.GONE);
                addListAddressTv.setVisibility(View.VISIBLE);
                addressAdapter = new AddressAdapter(this, addressList);
                addressListView.setAdapter(addressAdapter);
                requestAddressList();
            }
        }
        confirmTv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The dialog text depends on fromPage and stays null for any other caller.
                if (selectedAddress != null) {
                    String message = null;
                    if (TextUtils.equals(fromPage, "PersonalCenter")) {
                        message = "确认地址后\n我们会把教辅发送到此地址";
                    } else if (TextUtils.equals(fromPage, "InvoiceApply")) {
                        message = "提交申请后\n我们会把纸质发票发送到此地址";
                    }
                    showDialogWithOptions("提示", message, "确认", new ButtonDialog.ButtonClickCallback() {
                                @Override
                                public void onClick(int position, View view) {
                                    // PersonalCenter needs the server to record the choice, so the
                                    // screen closes only after confirmAddress gets a successful
                                    // reply; InvoiceApply only needs the fields, so they go
                                    // straight back as extras.
                                    if (TextUtils.equals(fromPage, "PersonalCenter")) {
                                        confirmAddress();
                                    } else if (TextUtils.equals(fromPage, "InvoiceApply")) {
                                        Intent intent = new Intent();
                                        // The four parts are joined with no separator, e.g.
                                        // province P, city C, county D and street 12 Road give
                                        // "PCD12 Road"; AddNewAddressActivity returns the same
                                        // four keys.
                                        intent.putExtra("adress", selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
                                        intent.putExtra("linkman", selectedAddress.getLinkman());
                                        intent.putExtra("phonenumber", selectedAddress.getMobile());
                                        intent.putExtra("zipcode", selectedAddress.getZipcode());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            }, "取消",
                            null, true);
                }
            }
        });
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isdefault doubles as the selection marker: clearing it on every entry before
                // setting it on the tapped one leaves one entry marked, and notifyDataSetChanged
                // makes the list redraw with the new flags.
                for (Address data : addressList) {
                    data.setIsdefault("0");
                }
                selectedAddress = (Address) parent.getItemAtPosition(position);
                selectedAddress.setIsdefault("1");
                addressAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When light status bar mode cannot be set, a fixed color is applied instead.
        if (!LoginUtils.setStatusBarLightMode(this,true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * Asks the server to confirm selectedAddress by its id, so it must be called with a selection
     * set; errcode 0 copies the address onto the cached account and closes with RESULT_OK, and any
     * other code shows errmsg and keeps the screen open.
     */
    public void confirmAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", selectedAddress.getId());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo" + "/checkUserReceiveinfo",
                "【用户教材收货地址管理】确认收货地址", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            // A reply that is not valid JSON is only logged, and the screen stays
                            // open with the loading dialog already gone.
                            JSONObject result = new JSONObject(response);
                            int errcode = result.optInt("errcode");
                            String errmsg = result.optString("errmsg");
                            if (errcode == 0) {
                                App.loadAccount(AddAddressActivity.this).setAddress(selectedAddress.getProvince() +""+ selectedAddress.getCity() +""+ selectedAddress.getCounty() + selectedAddress.getAddress());
                                App.loadAccount(AddAddressActivity.this).setLinkman(selectedAddress.getLinkman());
                                App.loadAccount(AddAddressActivity.this).setTel(selectedAddress.getMobile());
                                setResult(RESULT_OK);
                                finish();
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

    /**
     * Redraws the list when message 1 arrives, which onJsonSuccess sends after refilling
     * addressList; the adapter exists by then, because the list is requested only in the branch
     * that creates it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                addressAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is AddNewAddressActivity, whose RESULT_OK means the new address is saved
        // and handled, so this screen closes too, passing its extras on for InvoiceApply; other
        // result codes keep it open.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1) {
                if (TextUtils.equals(fromPage, "PersonalCenter")) {
                    setResult(RESULT_OK);
                } else if (TextUtils.equals(fromPage, "InvoiceApply")) {
                    setResult(RESULT_OK,data);
                }
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons open the editor without a changeaddress extra, so it starts in add mode
            // with no address.
            case R.id.add_list_address_tv: {
                startActivityForResult(new Intent(this, AddNewAddressActivity.class).putExtra("frompage", fromPage), 1);
            }
            break;
            case R.id.add_new_list_address_tv: {
                startActivityForResult(new Intent(this, AddNewAddressActivity.class).putExtra("frompage", fromPage), 1);
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        fromPage = getIntent().getStringExtra("frompage");
        initViews();
    }

    @Override
    protected void onJsonSuccess(JSONObject result, int taskcode) {
        super.onJsonSuccess(result, taskcode);
        switch (taskcode) {
            //获取收货地址列表
            case 0: {
                // Clearing first makes each reload replace the list; a missing or empty "list"
                // leaves it empty, and the redraw message is still sent.
                addressList.clear();
                JSONArray listItems = result.optJSONArray("list");
                if (listItems != null && listItems.length() > 0) {
                    for (int i = 0; i < listItems.length(); i++) {
                        Address item = null;
                        try {
                            item = new Gson().fromJson(listItems.get(i).toString(), Address.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If several entries have isdefault "1", the last one parsed becomes the
                        // selection.
                        if(TextUtils.equals("1", item.getIsdefault())){
                            selectedAddress = item;
                        }
                        addressList.add(item);
                    }
                }
                handler.sendEmptyMessage(1);
            }
            break;

        }
    }
}
