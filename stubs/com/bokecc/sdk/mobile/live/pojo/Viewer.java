// Stand-in for the CC live SDK's Viewer.
package com.bokecc.sdk.mobile.live.pojo;

public class Viewer {
}
