// Stand-in for the Tencent IM SDK's TIMProfileSystemElem: a user's profile changed (sub type 1: a friend's profile).
package com.tencent.imsdk;

public class TIMProfileSystemElem extends TIMElem {
    private final String fromUser;
    private final int subType;

    public TIMProfileSystemElem(String fromUser, int subType) {
        this.fromUser = fromUser;
        this.subType = subType;
    }

    public String getFromUser() {
        return fromUser;
    }

    public int getSubType() {
        return subType;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.ProfileTips;
    }
}
