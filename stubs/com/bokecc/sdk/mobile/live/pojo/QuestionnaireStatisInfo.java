// Stand-in for the CC live SDK's QuestionnaireStatisInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class QuestionnaireStatisInfo {
}
