// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.models.imodels;

/** A user's published audio/video. */
public interface IMediaModel {
    IUserModel getUser();

    boolean isVideoOn();
}
