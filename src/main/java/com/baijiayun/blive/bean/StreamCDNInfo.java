package com.baijiayun.blive.bean;

/** One CDN entry of a StreamResolution (nothing reads its fields yet). */
public class StreamCDNInfo {
}
