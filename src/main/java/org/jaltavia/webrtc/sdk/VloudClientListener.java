/*
 * Implements the client implementation's RoomListener and MusicListener interfaces, declaring no
 * members.
 */
package org.jaltavia.webrtc.sdk;

public class VloudClientListener implements VloudClientImp.RoomListener, VloudClientImp.MusicListener {
}
