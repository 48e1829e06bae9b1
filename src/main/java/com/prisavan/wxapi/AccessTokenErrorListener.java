/*
 * Volley error callback for the access-token request that ignores every failure; the activity
 * argument is not stored.
 */
package com.prisavan.wxapi;

import com.android.volley.VolleyError;

class AccessTokenErrorListener implements com.android.volley.Response.ErrorListener {

    AccessTokenErrorListener(WXEntryActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // 请求失败时不做处理
    }
}
