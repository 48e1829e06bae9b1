package brtc.api;

import android.graphics.Matrix;
import android.os.Handler;

import com.baijiayun.YuvConverter;

/**
 * 视频帧渲染参数
 */
public class RenderFrameConfig implements Cloneable{
    public Handler handler;
    public YuvConverter yuvConverter;
    // 决定渲染的大小
    public int width;
    public int height;
    // 1 when a processing callback wrote its result onto the input texture
    public int sameTexture;
    public Matrix matrix;

    @Override
    public Object clone() throws CloneNotSupportedException {
        RenderFrameConfig config = null;
        try {
            // Shallow copy: handler, yuvConverter and matrix are shared with the original, so
            // changing the Matrix affects both.
            config = (RenderFrameConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never happen
            e.printStackTrace();
        }
        // Would be null only if super.clone failed, which cannot happen because this class
        // implements Cloneable.
        return config;
    }
}
