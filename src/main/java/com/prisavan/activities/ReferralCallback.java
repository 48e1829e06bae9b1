package com.prisavan.activities;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands the body of a referral-articles reply to the article screen's handler as message
 * {@code type} (obj = the body text); a failed call ends the loading state (message 1).
 */
class ReferralCallback implements Callback {
    private final ExaminationEncyclopediaContentHomeActivity activity;
    private final int type;

    ReferralCallback(ExaminationEncyclopediaContentHomeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs on OkHttp's worker thread. All UI work goes through the handler.
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A missing body becomes "", so the handler always receives a String obj.
        String body = response.body() == null ? "" : response.body().string();
        activity.handler.obtainMessage(type, body).sendToTarget();
    }
}
