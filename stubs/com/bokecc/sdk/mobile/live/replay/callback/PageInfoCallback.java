// Stand-in for the CC live SDK's PageInfoCallback.
package com.bokecc.sdk.mobile.live.replay.callback;

public interface PageInfoCallback {
}
