// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.HardwareVideoEncoderFactory: the fork's list of device models whose
// H.264 hardware encoder must not be used.
package com.baijiayun;

import java.util.ArrayList;
import java.util.List;

public class HardwareVideoEncoderFactory {
    public static final List<String> H264_HW_EXCEPTION_MODELS = new ArrayList<>();
}
