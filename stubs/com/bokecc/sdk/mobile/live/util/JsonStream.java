// Stand-in for the CC live SDK's JsonStream.
package com.bokecc.sdk.mobile.live.util;

public class JsonStream {
}
