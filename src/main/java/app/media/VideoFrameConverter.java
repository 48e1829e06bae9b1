/*
 * Converts frames between VideoFrame and the BRTC VideoFrame2 by packing fields into slots with
 * other names. Width goes into stride, height into flags, rotation into size, and a kind tag into
 * width and height. Texture frames keep their id, type code and matrix, and for TextureBufferImpl
 * also the I420 handler and YUV converter, so toVideoFrame can rebuild them. I420 frames are
 * copied into a direct buffer, and only texture frames convert back.
 */
package app.media;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.TextureBufferImpl;
import com.baijiayun.VideoFrame;

import java.nio.ByteBuffer;

import brtc.api.RenderFrameConfig;
import brtc.api.VideoFrame2;

public class VideoFrameConverter {

    public static ByteBuffer toI420ByteBuffer(JavaI420Buffer buffer) {
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        // Chroma planes use half sizes rounded up, so an odd width of 641 gives 321 columns.
        int halfWidth = (w + 1) / 2;

        // The Y plane plus both chroma planes. Example: 640×480 gives 307200 + 2 × 320 × 240 = 460800
        // bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(h * w + 2 * halfWidth * ((h + 1) / 2));
        // Planes are written Y, then U, then V, with no padding between them.
        byteBuffer.put(buffer.getDataY());
        byteBuffer.put(buffer.getDataU());
        byteBuffer.put(buffer.getDataV());

        return byteBuffer;
    }

    public static VideoFrame2 toEncodedFrame(VideoFrame frame) {
        final VideoFrame.Buffer buffer = frame.getBuffer();

        VideoFrame2 returnVal = new VideoFrame2();
        returnVal.stride = buffer.getWidth();
        returnVal.flags = buffer.getHeight();

        returnVal.timestamp = frame.getTimestampNs();
        returnVal.size = frame.getRotation();

        if (buffer instanceof VideoFrame.TextureBuffer) {
            // Tags the frame as a texture with width 2 and height 3, while I420 frames use 1 and
            // 1; toVideoFrame checks for height 3.
            returnVal.width = 2;
            returnVal.height = 3;

            returnVal.buffer = new RenderFrameConfig();
            returnVal.buffer.width = ((VideoFrame.TextureBuffer) buffer).getTextureId();
            // texture type code, mapped back by toTextureType
            returnVal.buffer.height = ((VideoFrame.TextureBuffer) buffer).getType() == VideoFrame.TextureBuffer.Type.RGB ? 2 : 1;
            returnVal.buffer.matrix = ((VideoFrame.TextureBuffer) buffer).getTransformMatrix();

            // The handler and converter are copied only from TextureBufferImpl, and toVideoFrame
            // returns null when either one is null.
            if (buffer instanceof TextureBufferImpl) {
                returnVal.buffer.handler = ((TextureBufferImpl) buffer).getToI420Handler();
                returnVal.buffer.yuvConverter = ((TextureBufferImpl) buffer).getYuvConverter();
            }
        } else if (buffer instanceof JavaI420Buffer) {
            returnVal.width = 1;
            returnVal.height = 1;
            returnVal.byteBuffer = toI420ByteBuffer((JavaI420Buffer) buffer);
            returnVal.data = returnVal.byteBuffer.array();
        } else {
            return null;
        }

        return returnVal;
    }

    public static VideoFrame.TextureBuffer.Type toTextureType(int type) {
        // Code 2 maps to RGB; every other value, including the 1 written for OES, maps to OES.
        if (2 == type) {
            return VideoFrame.TextureBuffer.Type.RGB;
        }

        return VideoFrame.TextureBuffer.Type.OES;
    }

    public static VideoFrame toVideoFrame(VideoFrame2 video_frame) {
        if (video_frame.height == 3) {
            if (video_frame.buffer.handler == null || video_frame.buffer.yuvConverter == null) {
                return null;
            }

            // Reverses toEncodedFrame's packing. Stride and flags give the width and height,
            // buffer.height gives the texture type and buffer.width gives the texture id.
            final VideoFrame.Buffer buffer = new TextureBufferImpl(video_frame.stride, video_frame.flags, toTextureType(video_frame.buffer.height),
                    video_frame.buffer.width, video_frame.buffer.matrix, video_frame.buffer.handler, video_frame.buffer.yuvConverter, null);
            return new VideoFrame(buffer, video_frame.size, video_frame.timestamp);
        }

        // Frames tagged as I420, or as any kind other than texture, are not converted back.
        return null;
    }
}
