package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;

import com.prisavan.loginandregister.SplashActivity;
import com.prisavan_health.R;

/**
 *  推送跳转页面
 */
public class PushNextActivity extends BaseActivity {

    // 客户端ID
    private String clientId;
    // 消息ID
    private String msgId;
    // 消息内容
    private String pushContent;

    /**
     * 读取推送数据并转发给SplashActivity
     */
    private void forwardToSplash() {
        // 获取推送传递的数据
        if (getIntent() != null) {
            // Every extra may be null when absent, and nulls are forwarded unchanged to
            // SplashActivity.
            clientId = getIntent().getStringExtra("CLIENT_ID");
            msgId = getIntent().getStringExtra("MSG_ID");
            pushContent = getIntent().getStringExtra("transmissionContent");
        }
        // This is a pure trampoline. It is started even when there is no intent, passes every
        // extra on (the push's page and notice ids too), and finishes so that it does not stay in
        // the back stack.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("CLIENT_ID", clientId);
        intent.putExtra("MSG_ID", msgId);
        intent.putExtra("transmissionContent", pushContent);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_next);
        forwardToSplash();
    }
}
