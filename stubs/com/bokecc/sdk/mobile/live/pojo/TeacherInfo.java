// Stand-in for the CC live SDK's TeacherInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class TeacherInfo {
}
