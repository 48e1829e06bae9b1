// Stand-in for the Tencent IM SDK's TIMConversationType.
package com.tencent.imsdk;

public enum TIMConversationType {
    Group
}
