/*
 * Passes the size of the first video frame to the owning engine's event listener, together with
 * the stream id and index fixed when the forwarder was built, rather than reading them from the
 * owner.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import app.proxy.TextureRenderView;

class NamedFirstFrameForwarder implements VloudRtcEngine.FrameSizeCallback {
  final VloudRtcEngine owner;
  final String streamId;
  final int index;

  NamedFirstFrameForwarder(VloudRtcEngine owner, String streamId, int index) {
    this.owner = owner;
    this.streamId = streamId;
    this.index = index;
  }

  @Override
  public void onFirstFrame(int width, int height, TextureRenderView renderView) {
    owner.getEventListener().onFirstVideoFrame(streamId, index, width, height);
  }
}
