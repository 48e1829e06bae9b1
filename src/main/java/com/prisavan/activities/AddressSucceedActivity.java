/*
 * Shows the address just saved, read as JSON from the "address" extra: the recipient, the phone as
 * returned by DateStringUtils.maskPhone, and the four address parts joined without separators. The
 * back arrow and the system back key finish with RESULT_OK, which closes AddNewAddressActivity
 * too. The confirm button finishes with no result set, so the caller receives RESULT_CANCELED and
 * keeps its form open.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.bean.Address;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

/**
 * @ClassName AddressSucceedActivity
 * @Description 地址保存成功界面。
 */
public class AddressSucceedActivity extends BaseActivity {
    private TextView nameAndPhoneTv, fullAddressTv, confirmBtn;
    private Address address;

    /**
     * 处理跳转携带的参数
     */
    private void showAddress() {
        String addressStr = getIntent().getStringExtra("address");
        // The extra must hold a valid Address JSON, because its fields are read at once below.
        address=new Gson().fromJson(addressStr,Address.class);

        nameAndPhoneTv = findViewById(R.id.name_and_phone_tv);
        fullAddressTv = findViewById(R.id.complete_address_tv);
        confirmBtn = findViewById(R.id.angin_user_btn);
        nameAndPhoneTv.setText(address.getLinkman()+"   "+ DateStringUtils.maskPhone(address.getMobile(),4));
        fullAddressTv.setText(address.getProvince()+ address.getCity()+ address.getCounty()+ address.getAddress());
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.gobcak_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.setStatusBarLightMode(this,true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_succeed);
        showAddress();
    }
}
