/*
 * Handles the Volley response to an access-token request: it parses the JSON body and, on success,
 * stores the token with its expiry and a timestamp in encrypted preferences before asking the
 * activity to send a subscribe message with it. A missing token shows an error toast and logs the
 * error code, with the URL's secret parameter masked.
 */
package com.prisavan.wxapi;

import android.text.TextUtils;

import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan_health.R;

import org.json.JSONException;
import org.json.JSONObject;

class AccessTokenListener implements com.android.volley.Response.Listener<String> {

    final WXEntryActivity activity;
    final String url;
    final CipherSharedPreferences preferences;

    AccessTokenListener(WXEntryActivity activity1, String url, CipherSharedPreferences preferences) {
        this.activity = activity1;
        this.url = url;
        this.preferences =preferences;
    }

    @Override
    public void onResponse(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            String accessToken = jsonObject.optString("access_token");
            // optString returns an empty string when the key is absent, so both a missing and an
            // empty token take this branch.
            if (TextUtils.isEmpty(accessToken)) {
                activity.toastResource(R.string.unknown_error);
                // 日志中隐去 secret
                AppLogger.logError("VolleyHttpUtil", url.replaceAll("secret=[^&]*", "secret=***") + "---获取accessToken失败! errcode: " + jsonObject.optString("errcode") + "---");
            } else {
                CipherSharedPreferences.CipherEditor cipherEditor = preferences.edit();
                // Stored as "token,expires_in", e.g. "abc,7200", so the value must be split on the
                // comma to recover either part.
                cipherEditor.putString("WX_access_token", accessToken + "," + jsonObject.optString("expires_in"));
                cipherEditor.putString("WX_access_token_expires", DateStringUtils.currentDateTime());
                cipherEditor.apply();
                activity.sendSubscribeMessage(accessToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
