/*
 * Implements the client implementation's ClientListener interface, declaring no members.
 */
package org.jaltavia.webrtc.sdk;

public class VloudClientAdapter implements VloudClientImp.ClientListener {
}
