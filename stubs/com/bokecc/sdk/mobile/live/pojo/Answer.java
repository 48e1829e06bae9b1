// Stand-in for the CC live SDK's Answer.
package com.bokecc.sdk.mobile.live.pojo;

public class Answer {
}
