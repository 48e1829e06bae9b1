/*
 * When the dialog closes, updates the recommended-lesson activity. It marks an exhausted trial
 * card as expired, or else flags the trial as active and paused. It then shows the free-watch bar
 * only when free watching exists and little time remains.
 */
package com.prisavan.baijiayun.activity;

import android.content.DialogInterface;
import android.view.View;

class RecommendLessonDismissListener implements DialogInterface.OnDismissListener {
    final BJYRecommendAGoodLessonActivity activity;

    RecommendLessonDismissListener(BJYRecommendAGoodLessonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.lessonBean.getRestWatchTimeLength() == 0) {
            activity.timeText.setText("");
            activity.leftTitleText.setText("体验卡已过期");
        } else {
            activity.isTrial = true;
            activity.trialPaused = true;
        }
        if (activity.lessonBean
                .getFreeWatchLength() > 0) {
            // The limit 5 * 60 is 300, so the bar shows with a remaining value of 299 and hides at
            // 300 or more.
            if (activity.lessonBean.getRestWatchTimeLength() < 5 * 60) {
                activity.freeWatchLayout.setVisibility(View.VISIBLE);
            } else {
                activity.freeWatchLayout.setVisibility(View.GONE);
            }
        } else {
            activity.freeWatchLayout.setVisibility(View.GONE);
        }

    }
}
