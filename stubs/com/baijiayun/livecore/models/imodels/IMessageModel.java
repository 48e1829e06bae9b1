// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.models.imodels;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
