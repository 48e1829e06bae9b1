// Stand-in for the BaijiaYun playback SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.playback.bean.models.imodels;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
