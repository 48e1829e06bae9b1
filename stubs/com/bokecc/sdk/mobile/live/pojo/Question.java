// Stand-in for the CC live SDK's Question.
package com.bokecc.sdk.mobile.live.pojo;

public class Question {
}
