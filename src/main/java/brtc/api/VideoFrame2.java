/*
 * Describes one video frame: capture timestamp, dimensions, size, stride, raw bytes or a
 * ByteBuffer, a render config, and flags. Cloning copies the fields shallowly, so data and
 * byteBuffer are shared, but buffer is cloned separately.
 */
package brtc.api;

import java.nio.ByteBuffer;

/**
 * 视频帧讯息.
 */
public class VideoFrame2 implements Cloneable {
    /**
     * 视频帧对应的采集时间戳.
     */
    public long timestamp;

    /**
     * 视频帧宽度.
     */
    public int width;

    /**
     * 视频帧高度.
     */
    public int height;

    public int size;

    /**
     * 视频帧数据的行间距
     */
    public int stride;

    /**
     * 视频帧内容.
     */
    public byte[] data;

    public ByteBuffer byteBuffer;

    /**
     * 帧内容
     */
    public RenderFrameConfig buffer;

    /**
     * 帧标志位
     */
    public int flags;

    @Override
    public Object clone() throws CloneNotSupportedException {
        VideoFrame2 copy = null;
        try {
            copy = (VideoFrame2) super.clone();
            // buffer must be non-null here, otherwise a NullPointerException escapes. A
            // CloneNotSupportedException is printed rather than rethrown, and one raised by
            // super.clone leaves null as the result.
            copy.buffer = (RenderFrameConfig) this.buffer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}
