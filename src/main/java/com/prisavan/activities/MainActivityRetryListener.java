/*
 * Button callback bound to a MainActivity whose click, for any button index, only closes that
 * activity's loading dialog.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.view.ButtonDialog;

class MainActivityRetryListener implements ButtonDialog.ButtonClickCallback {
    final MainActivity activity;

    MainActivityRetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        activity.dismissLoadingDialog();
    }
}
