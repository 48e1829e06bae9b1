/*
 * Runs when the trial dialog on a RecommendAGoodLessonActivity closes, and uses the lesson's
 * remaining and free watch times to set that activity's trial labels, flags and time layout.
 */
package com.prisavan.activities;

import android.content.DialogInterface;
import android.view.View;

class RecommendTrialDismissListener implements DialogInterface.OnDismissListener {
    final RecommendAGoodLessonActivity activity;

    RecommendTrialDismissListener(RecommendAGoodLessonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only an exact zero counts as expired; any other value sets both trial flags on the
        // activity.
        if (activity.lessonBean.getRestWatchTimeLength() == 0) {
            // 剩余时间为0
            activity.trialTimeTextView.setText("");
            activity.trialTitleTextView.setText("体验卡已过期");
        } else {
            activity.trialActive = true;
            activity.trialTickPaused = true;
        }
        if (activity.lessonBean.getFreeWatchLength() > 0) {
            // 如果有免费试看时长，才显示:还剩余免费使用时长：58:30
            long rest = activity.lessonBean.getRestWatchTimeLength();
            // The time layout appears only for positive free time and under 300 remaining, e.g.
            // 299 shows it, 300 hides it.
            if (rest < 300) {
                activity.trialTimeLayout.setVisibility(View.VISIBLE);
            } else {
                activity.trialTimeLayout.setVisibility(View.GONE);
            }
        } else {
            activity.trialTimeLayout.setVisibility(View.GONE);
        }
    }
}
