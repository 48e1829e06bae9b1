// Stand-in for the Aliyun one-click login SDK's PreLoginResultListener: the result of preparing
// the authorisation page ahead of time.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
