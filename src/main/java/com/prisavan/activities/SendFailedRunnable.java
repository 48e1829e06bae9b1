/*
 * Runnable that shows a long toast on the ValidateCodeActivity it holds, telling the user the send
 * failed and asking them to retry.
 */
package com.prisavan.activities;

import android.widget.Toast;

import com.prisavan.view.ToastUtils;

class SendFailedRunnable implements Runnable {
    final ValidateCodeActivity activity;

    SendFailedRunnable(ValidateCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtils.makeText(activity, "发送失败,请重新尝试", Toast.LENGTH_LONG).show();
    }
}
