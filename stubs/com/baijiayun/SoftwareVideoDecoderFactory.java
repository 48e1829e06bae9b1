// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.SoftwareVideoDecoderFactory: the software decoders.
package com.baijiayun;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
