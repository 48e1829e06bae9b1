/*
 * Button callback bound to a MainActivity that ignores which button was pressed and opens the call
 * dialog for that activity through a new CallDialogHelper.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.utils.CallDialogHelper;
import com.prisavan.view.ButtonDialog;

class MainActivityMenuListener implements ButtonDialog.ButtonClickCallback {
    final MainActivity activity;

    MainActivityMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        new CallDialogHelper().showCallDialog(activity);
    }
}
