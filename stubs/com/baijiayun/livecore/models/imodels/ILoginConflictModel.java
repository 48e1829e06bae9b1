// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.models.imodels;

/** Sent to a user whose number entered the same room again elsewhere. */
public interface ILoginConflictModel {
}
