// Stand-in for the CC live SDK's Marquee.
package com.bokecc.sdk.mobile.live.pojo;

public class Marquee {
}
