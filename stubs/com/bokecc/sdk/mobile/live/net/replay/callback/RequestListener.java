// Stand-in for the CC live SDK's RequestListener.
package com.bokecc.sdk.mobile.live.net.replay.callback;

public interface RequestListener {
}
