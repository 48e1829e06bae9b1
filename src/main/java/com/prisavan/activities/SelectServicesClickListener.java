/*
 * Button callback for SelectServicesActivity that chooses between copying an official account and
 * opening WeChat, based on the selected service's zf activity id.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.ButtonDialog;

class SelectServicesClickListener implements ButtonDialog.ButtonClickCallback {
    final SelectServicesActivity activity;

    SelectServicesClickListener(SelectServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        // A non-empty id goes to copyOfficialAccount; only an empty id falls back to opening
        // WeChat.
        if (!"".equals(activity.selectedService.getZfActivityId())) {
            HomeFragment.copyOfficialAccount(activity.activityContext, activity.selectedService.getZfActivityId());
        } else {
            HomeFragment.openWechat(activity.activityContext);
        }
    }
}
