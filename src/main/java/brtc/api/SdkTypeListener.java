package brtc.api;

import app.proxy.BaseEngine;

/**
 * Told which engine the room token selected.
 */
public interface SdkTypeListener {
    /**
     * Receives the engine chosen for the room from its token.
     */
    void selectEngine(BaseEngine engine);
}
