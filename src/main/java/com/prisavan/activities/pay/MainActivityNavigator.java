/*
 * Dialog button callback that, on any button press, starts MainActivity from the given
 * CreditCardInstallmentActivity's context, finishes that activity and then calls
 * App.finishAllActivities.
 */
package com.prisavan.activities.pay;

import android.content.Intent;
import android.view.View;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.view.ButtonDialog;

class MainActivityNavigator implements ButtonDialog.ButtonClickCallback{

    final CreditCardInstallmentActivity activity;

    MainActivityNavigator(CreditCardInstallmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View v) {
        Intent intent = new Intent(activity.activityContext,MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
        App.finishAllActivities();
    }
}
