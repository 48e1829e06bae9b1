// Stand-in for the Tencent IM SDK's TIMGroupTipsElem: a member joined, left or was removed.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final TIMUserProfile opUserInfo;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, TIMUserProfile opUserInfo) {
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.opUserInfo = opUserInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
