/*
 * Runnable bound to a ValidateCodeActivity that, each time it runs, shows a long-duration toast
 * built by ToastUtils on that activity.
 */
package com.prisavan.activities;

import android.widget.Toast;

import com.prisavan.view.ToastUtils;

class ValidateCodeToastRunnable implements Runnable {
    final ValidateCodeActivity activity;

    ValidateCodeToastRunnable(ValidateCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtils.makeText(activity, "", Toast.LENGTH_LONG).show();
    }
}
