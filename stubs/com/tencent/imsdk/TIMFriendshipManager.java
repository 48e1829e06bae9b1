// Stand-in for the Tencent IM SDK's TIMFriendshipManager: edits the logged-in user's own profile.
package com.tencent.imsdk;

import java.util.HashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Sets the nickname ("Tag_Profile_IM_Nick") and avatar URL ("Tag_Profile_IM_Image"). */
    public void modifySelfProfile(HashMap<String, Object> profile, final TIMCallBack callBack) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            manager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        TIMUserProfile self = manager.profileOf(user);
        // Reads only these two keys, kept in memory; the IM SDK also saves other profile fields,
        // on its server.
        if (profile.get("Tag_Profile_IM_Nick") != null) {
            self.setNickName(String.valueOf(profile.get("Tag_Profile_IM_Nick")));
        }
        if (profile.get("Tag_Profile_IM_Image") != null) {
            self.setFaceUrl(String.valueOf(profile.get("Tag_Profile_IM_Image")));
        }
        manager.post(callBack::onSuccess);
    }
}
