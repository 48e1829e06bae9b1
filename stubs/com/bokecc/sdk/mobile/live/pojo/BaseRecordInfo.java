// Stand-in for the CC live SDK's BaseRecordInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class BaseRecordInfo {
}
