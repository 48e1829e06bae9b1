/*
 * Agree callback for SubmitQuestionsActivity: once the user agrees, it asks Android for the camera
 * permission with request code 1, and the result comes back to the activity's permission callback.
 */
package com.prisavan.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.prisavan.utils.TipAgreeDialogUtil;

class SubmitQuestionsPermissionCallback implements TipAgreeDialogUtil.AgreeListener {
    final SubmitQuestionsActivity activity;

    SubmitQuestionsPermissionCallback(SubmitQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
    }
}
