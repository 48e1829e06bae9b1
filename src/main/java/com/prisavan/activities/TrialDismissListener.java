/*
 * On dismissal of a dialog over ViewVideoAct, it sends message 10 to the activity's handler and
 * restores player state from the purchase status. Buyers get gestures back and the free-watch bar
 * hidden. Other users keep gestures off, and an expired trial clears the countdown, while a
 * running trial is left flagged as counting down but paused.
 */
package com.prisavan.activities;

import android.content.DialogInterface;
import android.view.View;

class TrialDismissListener implements DialogInterface.OnDismissListener {
    final ViewVideoAct activity;

    TrialDismissListener(ViewVideoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        activity.uiHandler.sendEmptyMessage(10);

        if (activity.buyStatus == 1) {//已购买
            activity.videoPlayer.setGesturesEnabled(true);
            activity.freeWatchLayout.setVisibility(View.GONE);
        } else {//未购买
            activity.videoPlayer.setGesturesEnabled(false);

            if (activity.restWatchTime == 0) {//体验时长到期
                activity.countdownText.setText("");
                activity.leftTitleText.setText("体验卡已过期");
            }else {
                activity.isCountingDown = true;
                activity.countdownPaused = true;
            }
            // The free-watch bar shows only when there is a free length and under 300 remain. For
            // example, restWatchTime 120 with freeWatchLength 600 shows it, while restWatchTime 0
            // with freeWatchLength 0 hides it.
            if (activity.freeWatchLength > 0) {
                if ((activity.restWatchTime < 300))
                    activity.freeWatchLayout.setVisibility(View.VISIBLE);
                else
                    activity.freeWatchLayout.setVisibility(View.GONE);
            } else
                activity.freeWatchLayout.setVisibility(View.GONE);
        }
    }
}
