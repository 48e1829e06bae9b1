package com.prisavan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prisavan_health.R;

/**
 * The video trial card: either the free-watch offer ("you may watch N minutes") shown when a lesson
 * that is not bought opens, or, once the trial time is used up (or the lesson has none), the notice
 * that sends the user to buy it.
 */
public class TimeLimitDialog extends Dialog {

    /** Called when the user chooses to buy from the expired-trial card. */
    public interface OnBuyClickListener {
        void onBuyClick();
    }

    /** The free-watch offer for a trial of {@code minutes} minutes. */
    public TimeLimitDialog(Context context, String minutes) {
        super(context, R.style.dialog_style);
        // No listener: the cancel button is hidden, and confirming only closes the card.
        init("体验卡", "您获得" + minutes + "分钟免费试看体验卡，试看结束后需购买课程继续学习", "开始试看", null);
    }

    /**
     * The card shown when watching is not allowed any more. {@code source} is the code of the
     * screen that shows it; {@code noTrial} tells a lesson without any trial from an expired one.
     */
    public TimeLimitDialog(Context context, String source, boolean noTrial, final OnBuyClickListener listener) {
        super(context, R.style.dialog_style);
        init(noTrial ? "购买提示" : "体验卡已过期", noTrial ? "该课程需购买后观看" : "您的免费试看时间已用完，购买后可继续学习", "立即购买", listener);
    }

    private void init(String title, String message, String button, final OnBuyClickListener listener) {
        // This must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_limit);
        ((TextView) findViewById(R.id.time_limit_title)).setText(title);
        ((TextView) findViewById(R.id.time_limit_message)).setText(message);
        TextView confirm = (TextView) findViewById(R.id.time_limit_confirm);
        confirm.setText(button);
        confirm.setOnClickListener(v -> {
            // The card is dismissed before the callback, so it is gone even if the callback opens
            // another screen.
            dismiss();
            if (listener != null) {
                listener.onBuyClick();
            }
        });
        View cancel = findViewById(R.id.time_limit_cancel);
        // The cancel button shows only on the buy cards. The offer card can only be accepted.
        cancel.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> dismiss());
    }
}
