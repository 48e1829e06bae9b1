/*
 * Pairs an error code with its text. Engine codes take their message from a fixed table, HTTP
 * failures keep their status code, and any other throwable becomes code -1.
 */
package com.baijiayun.blive.context;

import android.util.SparseArray;

import retrofit2.HttpException;

/** An error of the BLive engine: a negative code and its message. */
public class BLiveError {
    /**
     * Keyed by negative engine codes. A code missing from the table gets an empty message from
     * getNewError(int).
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(-1, "网络连接失败");
        MESSAGES.put(-5, "获取房间token失败，返回数据不完整");
        MESSAGES.put(-15, "获取房间token失败");
        MESSAGES.put(-48, "rs服务连接失败");
        MESSAGES.put(-69, "音视频房间出错");
        MESSAGES.put(-70, "已退出音视频房间");
        MESSAGES.put(-72, "观众身份不能操作音视频");
    }

    private final int code;
    private final String message;

    public BLiveError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BLiveError getNewError(int code) {
        return new BLiveError(code, MESSAGES.get(code, ""));
    }

    public static BLiveError getNewError(int code, String message) {
        return new BLiveError(code, message);
    }

    /** An HTTP error keeps its status code; any other is a network failure (-1). */
    public static BLiveError getNewError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            // Here the code is the positive HTTP status, such as 404, not one of the negative
            // engine codes.
            return new BLiveError(((HttpException) throwable).code(), throwable.getMessage());
        }
        // String.valueOf turns a null message into the text "null".
        return new BLiveError(-1, String.valueOf(throwable.getMessage()));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
