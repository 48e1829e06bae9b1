/*
 * Shows a new-user reward screen with an ad image and a skip label that counts down for seven
 * seconds before it can close the screen. onCreate reads the push bean and ad URL from the intent
 * extras before starting the countdown, because the image loader and the image click handler read
 * those fields. The jumpEnabled flag is set only when the timer finishes, and from then on
 * onKeyDown passes keys through.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.JumpUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

public class NewUserGetDataActivity extends BaseActivity {

    private CountDownTimer countDownTimer;
    private TextView jumpTextView;
    private boolean jumpEnabled;
    private ADMData.ListBean.PushBean pushBean;
    private String registeredAdUrl;

    private void startSkipCountdown() {
        jumpTextView = (TextView) findViewById(R.id.id_tv_jump);

        // Counts 7000 ms in 1000 ms steps; the label shows whole seconds left by integer division,
        // e.g. 6500 ms remaining gives 6500 / 1000 = 6 and "跳过6s".
        countDownTimer = new CountDownTimer(1000 * 7, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long l) {
                jumpTextView.setText("跳过" + l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                jumpEnabled = true;
                jumpTextView.setText("跳过");
                jumpTextView.setBackgroundResource(R.drawable.shape_new_user_get_data_two);
                // The skip listener is attached only here, so taps on the label before the
                // countdown ends do nothing.
                jumpTextView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View view) {
                        finish();
                    }
                });
            }
        }.start();


        ImageView rewardItemAdvertImageView = (ImageView) findViewById(R.id.id_image_get_data);
        if (!TextUtils.isEmpty(registeredAdUrl)) {
            ImageLoader2.with(activityContext).load(registeredAdUrl).into(rewardItemAdvertImageView);
        }
        rewardItemAdvertImageView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The push bean is forwarded as its string form; a null bean or an empty string
                // leaves the screen open and does nothing.
                if (pushBean != null && !TextUtils.isEmpty(pushBean.toString())) {
                    JumpUtil.getInstance().jump(activityContext, new JumpParam()
                            .setGtPush(pushBean.toString()));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_get_data);
        pushBean = (ADMData.ListBean.PushBean) getIntent().getSerializableExtra("push");
        registeredAdUrl = getIntent().getStringExtra("registeredAd");
        startSkipCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Runs the finish handler directly, which sets jumpEnabled and the final label and
            // listener, then drops the timer reference.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the timer finishes, super is skipped so the default key handling is not reached,
        // and false is returned.
        if (jumpEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        // 倒计时结束前屏蔽按键
        return jumpEnabled;
    }
}
