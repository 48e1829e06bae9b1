/*
 * Runs the countdown before the SMS code can be requested again: each tick stores the seconds left
 * in the activity's SENDtimes and shows the disabled button, and finishing restores the enabled
 * one.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;

/**
 * 验证码倒计时
 */
class BindingCountDownTimer extends CountDownTimer {
    final BindingWxActivity activity;

    /**
     * time is the total duration and step the tick interval, both in milliseconds.
     */
    BindingCountDownTimer(BindingWxActivity activity, long time, long step) {
        super(time, step);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // 倒计时结束
        activity.SENDtimes = 0;
        activity.getMessageDisabledBtn.setVisibility(View.GONE);
        activity.getMessageEnabledBtn.setVisibility(View.VISIBLE);

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 59,800 ms left shows as 59s.
        activity.SENDtimes = millisUntilFinished / 1000;
        activity.getMessageDisabledBtn.setVisibility(View.VISIBLE);
        activity.getMessageDisabledBtn.setText("获取短信验证码" + " (" + activity.SENDtimes + "s)");
        activity.getMessageEnabledBtn.setVisibility(View.GONE);

    }
}
