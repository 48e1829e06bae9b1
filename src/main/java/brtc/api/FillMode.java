/*
 * Names the two ways a video can occupy its render box: stretched to fill it, or scaled to fit
 * inside it.
 */
package brtc.api;

/**
 * 视频显示模式.
 */
public enum FillMode {

    /**
     * 填满渲染框
     */
    BRTCVideoFillMode_Fill(0),

    /**
     * 适应渲染框
     */
    BRTCVideoFillMode_Fit(1);


    FillMode(int code) {
    }
}
