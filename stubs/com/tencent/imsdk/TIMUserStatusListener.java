// Stand-in for the Tencent IM SDK's TIMUserStatusListener: the login was taken over or its signature expired.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
