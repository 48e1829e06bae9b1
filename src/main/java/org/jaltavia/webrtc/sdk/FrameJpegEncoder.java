/*
 * Turns a video frame into JPEG bytes in these steps. The frame is converted to an I420 buffer and
 * its planes are interleaved into a direct ByteBuffer. The result is copied into a byte array and
 * wrapped as an NV21 YuvImage. The whole frame is then compressed at the given quality, which
 * YuvImage.compressToJpeg takes as 0 to 100.
 */
package org.jaltavia.webrtc.sdk;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.baijiayun.VideoFrame;
import com.baijiayun.YuvHelper;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FrameJpegEncoder {
    public static byte[] toJpeg(VideoFrame frame, int qulity) {
        VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();

        // Sums the Y plane and two half-height chroma planes using row strides. For example, Y
        // stride 640, U and V stride 320 and height 480 give 307200 + 76800 + 76800 = 460800
        // bytes.
        int size =
                buffer.getStrideY() * buffer.getHeight() + buffer.getStrideU() * buffer.getHeight() / 2
                        + buffer.getStrideV() * buffer.getHeight() / 2;
        ByteBuffer nv12 = ByteBuffer.allocateDirect(size);
        // U and V planes are passed swapped so the interleaved output is NV21
        YuvHelper.I420ToNV12(
                buffer.getDataY(), buffer.getStrideY(), buffer.getDataV(), buffer.getStrideV(),
                buffer.getDataU(), buffer.getStrideU(), nv12,  buffer.getWidth(), buffer.getHeight());


        byte[] nv12Bytes = new byte[size];
        ((Buffer) nv12).rewind();
        nv12.get(nv12Bytes);

        YuvImage yuvImage = new YuvImage(nv12Bytes,
                ImageFormat.NV21, buffer.getWidth(), buffer.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream(nv12Bytes.length);
        yuvImage.compressToJpeg(new Rect(0, 0, buffer.getWidth(), buffer.getHeight()), qulity, out);
        // The I420 buffer can be released here because its bytes were already copied into
        // nv12Bytes.
        buffer.release();
        return out.toByteArray();
    }
}
