// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.SoftwareVideoEncoderFactory: the software (libvpx/openh264) encoders.
package com.baijiayun;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
