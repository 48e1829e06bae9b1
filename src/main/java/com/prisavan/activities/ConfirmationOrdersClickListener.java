/*
 * Button callback that ignores which button and view it receives and always calls
 * HomeFragment.openWechat with the context of the activity it was constructed with.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.ButtonDialog;

/** "Go to WeChat" of the copy-success dialog on the order confirmation page. */
class ConfirmationOrdersClickListener implements ButtonDialog.ButtonClickCallback {
    final ConfirmationOrdersActivity activity;

    ConfirmationOrdersClickListener(ConfirmationOrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        HomeFragment.openWechat(activity.activityContext);
    }
}
