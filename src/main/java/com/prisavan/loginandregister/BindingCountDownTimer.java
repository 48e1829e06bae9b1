package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;

/**
 * 验证码倒计时
 */
class BindingCountDownTimer extends CountDownTimer {
    final BindingWxActivity activity;

    BindingCountDownTimer(BindingWxActivity activity, long time, long step) {
        super(time, step);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // 倒计时结束
        activity.remainingSeconds = 0;
        activity.getCodeOffButton.setVisibility(View.GONE);
        activity.getCodeOnButton.setVisibility(View.VISIBLE);

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onTick(long millisUntilFinished) {
        activity.remainingSeconds = millisUntilFinished / 1000;
        activity.getCodeOffButton.setVisibility(View.VISIBLE);
        activity.getCodeOffButton.setText("获取短信验证码" + " (" + activity.remainingSeconds + "s)");
        activity.getCodeOnButton.setVisibility(View.GONE);

    }
}
