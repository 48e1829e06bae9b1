/*
 * Passes the size of the first video frame to the owning engine's event listener under the stream
 * id given at construction. The type ordinal is read from the source stream when the frame
 * arrives, not when the forwarder is built.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import app.proxy.TextureRenderView;

class SourcedFirstFrameForwarder implements VloudRtcEngine.FrameSizeCallback {
  final VloudRtcEngine owner;
  final String streamId;
  final VloudStream source;

  SourcedFirstFrameForwarder(VloudRtcEngine owner, String streamId, VloudStream source) {
    this.owner = owner;
    this.streamId = streamId;
    this.source = source;
  }

  @Override
  public void onFirstFrame(int width, int height, TextureRenderView renderView) {
    owner.getEventListener().onFirstVideoFrame(streamId, source.getStreamType().ordinal(), width, height);
  }
}
