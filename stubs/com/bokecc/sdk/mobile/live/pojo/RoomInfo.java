// Stand-in for the CC live SDK's RoomInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class RoomInfo {
}
