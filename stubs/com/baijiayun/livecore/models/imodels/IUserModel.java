// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface IUserModel {
    /** The user number given on entering. */
    String getUserId();

    String getName();

    String getAvatar();

    LPConstants.LPUserType getType();
}
