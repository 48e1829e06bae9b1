// Stand-in for the CC live SDK's QuestionnaireInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class QuestionnaireInfo {
}
