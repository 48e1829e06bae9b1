// Stand-in for the Aliyun one-click login SDK's TokenResultListener: the result of a token
// request, as the JSON text of a TokenRet.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
