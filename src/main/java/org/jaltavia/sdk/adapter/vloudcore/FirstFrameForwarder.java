/*
 * Passes the size of the first video frame to the owning engine's event listener, naming the
 * stream by the owner's base stream uid and the ordinal of that stream's type.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import app.proxy.TextureRenderView;

class FirstFrameForwarder implements VloudRtcEngine.FrameSizeCallback {
  final VloudRtcEngine owner;

  FirstFrameForwarder(VloudRtcEngine owner) {
    this.owner = owner;
  }

  @Override
  public void onFirstFrame(int width, int height, TextureRenderView renderView) {
    owner.getEventListener().onFirstVideoFrame(owner.baseStream.getUid(), owner.baseStream.getStreamType().ordinal(), width, height);
  }
}
