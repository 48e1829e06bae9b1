// Stand-in for the CC live SDK's RecordInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class RecordInfo {
}
