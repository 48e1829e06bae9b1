// Stand-in for the CC live SDK's RequestListener: the result of one replay request, on the main thread.
package com.bokecc.sdk.mobile.live.net.replay.callback;

public interface RequestListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);
}
