// Stand-in for the CC live SDK's SettingInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class SettingInfo {
}
