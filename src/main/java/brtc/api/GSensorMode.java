package brtc.api;

/**
 * Gsensor方向
 */
public enum GSensorMode {

    /**
     * 关闭
     */
    BRTC_GSENSOR_MODE_DISABLE,

    /**
     * 自动根据方向调整
     */
    BRTC_GSENSOR_MODE_UIAUTOLAYOUT,

    /**
     * 固定布局
     */
    BRTC_GSENSOR_MODE_UIFIXLAYOUT

}
