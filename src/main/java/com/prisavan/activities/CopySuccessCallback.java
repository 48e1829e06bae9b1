/*
 * Button callback that chooses between two HomeFragment actions using the commodity's
 * zfActivityId: when the id is present and non-empty it calls copyOfficialAccount with that id,
 * otherwise it calls openWechat.
 */
package com.prisavan.activities;

import android.view.View;

import com.prisavan.fragments.HomeFragment;
import com.prisavan.view.ButtonDialog;

/** "Go to WeChat" of the copy-success dialog on the goods detail page. */
class CopySuccessCallback implements ButtonDialog.ButtonClickCallback {
    final CommodityDetailsActivity activity;

    CopySuccessCallback(CommodityDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        // Read when the button is clicked, not at construction, so commodityDetails must be
        // non-null by then.
        String zfActivityId = activity.commodityDetails.getZfActivityId();
        if (zfActivityId != null && !"".equals(zfActivityId)) {
            HomeFragment.copyOfficialAccount(activity.activityContext, zfActivityId);
        } else {
            HomeFragment.openWechat(activity.activityContext);
        }
    }
}
