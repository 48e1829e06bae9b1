// Stand-in for the Tencent IM SDK's TIMElemType: the kinds of message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Face, GroupTips, GroupSystem, ProfileTips
}
