/*
 * Implements the stream implementation's event, stats, frame and audio listener interfaces,
 * declaring no members.
 */
package org.jaltavia.webrtc.sdk;

public class StreamEventListener implements VloudStreamImp.EventListener,
    VloudStreamImp.StatsListener,
    VloudStreamImp.FrameCallback,
    VloudStreamImp.AudioListener {
}
