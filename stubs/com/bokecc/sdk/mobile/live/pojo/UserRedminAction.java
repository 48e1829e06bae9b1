// Stand-in for the CC live SDK's UserRedminAction.
package com.bokecc.sdk.mobile.live.pojo;

public class UserRedminAction {
}
