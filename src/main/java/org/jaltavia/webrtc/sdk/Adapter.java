/*
 * Subclass of VloudClientListener built from another listener; it adds no members of its own.
 */
package org.jaltavia.webrtc.sdk;

public class Adapter extends VloudClientListener {

    Adapter(VloudClientListener listener){

    }
}
