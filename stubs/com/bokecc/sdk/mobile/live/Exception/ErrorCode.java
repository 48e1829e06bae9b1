// Stand-in for the CC live SDK's ErrorCode: the SDK's error codes.
package com.bokecc.sdk.mobile.live.Exception;

public enum ErrorCode {
    SUCCESS(0),
    NOT_LOGIN(1001),
    GET_PLAY_URL_FAILED(1002),
    NETWORK_ERROR(1003);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
