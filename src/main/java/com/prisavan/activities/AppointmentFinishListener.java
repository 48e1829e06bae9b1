/*
 * Dialog button callback that closes the AppointmentLiveActivity it was built with, whichever
 * action or view is reported.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.view.ButtonDialog;

class AppointmentFinishListener implements ButtonDialog.ButtonClickCallback {
    final AppointmentLiveActivity activity;

    AppointmentFinishListener(AppointmentLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int action, View view) {
        activity.finish();
    }
}
