/*
 * When the dialog closes, sends message 10 to the video activity's UI handler and refreshes the
 * parts of the screen that depend on purchase. Buyers get the download button and no tip bar.
 * Others get either the expired-trial text or a resumed countdown, and the tip bar when free time
 * remains below five minutes.
 */
package com.prisavan.baijiayun.activity;

import android.content.DialogInterface;
import android.view.View;

class ViewVideoDismissListener implements DialogInterface.OnDismissListener {

    final BJYViewVideoAct activity;

    ViewVideoDismissListener(BJYViewVideoAct act) {
        this.activity = act;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.uiHandler.sendEmptyMessage(10);
        // Only an isBuy value of exactly 1 counts as bought; any other value takes the trial path.
        if (activity.isBuy == 1) {
            activity.tipLayout.setVisibility(View.GONE);
            activity.mediaController.setDownbtnvisibility(View.VISIBLE);
        } else {
            activity.mediaController.setDownbtnvisibility(View.GONE);
            if (activity.restWatchTime == 0) {
                activity.timeText.setText("");
                activity.leftTitle.setText("体验卡已过期");
            } else {
                activity.isCountingDown = true;
                activity.resumeCountdown = true;
            }
            // The tip bar shows only when free watching is allowed and less than 300 remains. A
            // restWatchTime of 0 with free watching still shows it, alongside the expired text.
            if (activity.freeWatchLength > 0) {
                if (activity.restWatchTime < 5 * 60) {
                    activity.tipLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.tipLayout.setVisibility(View.GONE);
                }
            } else {
                activity.tipLayout.setVisibility(View.GONE);
            }
        }
    }


}
