// Stand-in for the CC live SDK's PublishInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class PublishInfo {
}
