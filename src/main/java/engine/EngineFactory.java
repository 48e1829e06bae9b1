package engine;

import app.proxy.BaseEngine;
import app.proxy.EnterRoomParams;
import app.rtc.bridge.TrtcEngineAdapter;

import org.jaltavia.sdk.adapter.vloudcore.VloudRtcEngine;

/**
 * Creates the engine the room token names: TRTC or the BRTC (Vloud WebRTC) engine.
 */
public class EngineFactory {
    public enum EngineType {
        BRTC,
        TRTC
    }

    public static BaseEngine create(EnterRoomParams params, EngineType type) {
        // Only TRTC picks the TRTC adapter. BRTC, and a null type, both get the Vloud engine.
        if (type == EngineType.TRTC) {
            return TrtcEngineAdapter.create(params);
        }
        return VloudRtcEngine.create(params);
    }
}
