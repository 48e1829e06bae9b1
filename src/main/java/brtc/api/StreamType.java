/*
 * Names the big, small and sub video streams and converts integer codes back into them.
 */
package brtc.api;

/**
 * 视频流类型
 *
 */
public enum StreamType {
    /**
     * 大画面
     */
    BRTCVideoStreamTypeBig(0),

    /**
     * 小画面
     */
    BRTCVideoStreamTypeSmall(1),

    /**
     * 辅流画面
     */
    BRTCVideoStreamTypeSub(2);

    StreamType(int code) {
    }

    /**
     * Clamps out-of-range input to 0..2 before indexing values(), so -1 gives the big stream and 5
     * gives the sub stream.
     */
    public static StreamType fromValue(int value) {
        int val = Math.max(0, value);
        val = Math.min(BRTCVideoStreamTypeSub.ordinal(), val);
        return StreamType.values()[val];
    }
}
