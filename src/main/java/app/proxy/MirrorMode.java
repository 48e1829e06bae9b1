/*
 * Four mirroring choices for a picture: none, horizontal, vertical or both.
 */
package app.proxy;

public enum MirrorMode {
    /**
     * 不镜像
     */
    NONE,
    /**
     * 水平镜像
     */
    HORIZONTAL,
    /**
     * 垂直镜像
     */
    VERTICAL,
    /**
     * 水平垂直镜像
     */
    HORIZONTAL_VERTICAL,

}
