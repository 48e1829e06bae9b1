// Stand-in for the Tencent IM SDK's TIMGroupManager: joining, leaving and creating groups always succeeds.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, final TIMCallBack callBack) {
        // Any group id succeeds here, even one never created; the IM SDK asks its server and fails
        // for a group that does not exist.
        TIMManager.getInstance().post(callBack::onSuccess);
    }

    public void quitGroup(String groupId, final TIMCallBack callBack) {
        TIMManager.getInstance().post(callBack::onSuccess);
    }

    /** Gives the group the id asked for, or a new one. */
    public void createGroup(CreateGroupParam param, final TIMValueCallBack<String> callBack) {
        final String groupId = param.groupId != null ? param.groupId : UUID.randomUUID().toString();
        TIMManager.getInstance().post(() -> callBack.onSuccess(groupId));
    }

    public static class CreateGroupParam {
        private final String groupType;
        private final String groupName;
        private String groupId;
        private List<TIMGroupMemberInfo> members = new ArrayList<>();

        public CreateGroupParam(String groupType, String groupName) {
            this.groupType = groupType;
            this.groupName = groupName;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }
    }
}
