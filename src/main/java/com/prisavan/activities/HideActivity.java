package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan_health.R;

/**
 * Hidden page of 设置 (the version label tapped four times): the install's channel, device id,
 * account id and the backend addresses it talks to, for support staff.
 */
public class HideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        // Read once when the page opens. Values that change later show only after the page is
        // reopened.
        String info = "渠道: " + App.channelName
                + "\n设备: " + App.getDeviceId(activityContext)
                + "\n用户: " + App.loadAccount(activityContext).getUid()
                + "\n接口: " + App.apiHost
                + "\n管理: " + App.peHost;
        ((TextView) findViewById(R.id.hide_info_tv)).setText(info);
    }
}
