/*
 * Extends an imported client adapter and implements SdkTypeListener. selectEngine checks the
 * runtime type of the engine it is given and calls getAudioEffectManager only for
 * TrtcEngineAdapter.
 */
package brtc.api;

import app.proxy.BaseEngine;
import app.rtc.bridge.TrtcEngineAdapter;

import org.jaltavia.sdk.adapter.vloudcore.VloudRtcEngine;
import org.jaltavia.webrtc.sdk.VloudClientAdapter;

public class SdkTypeSelector extends VloudClientAdapter implements SdkTypeListener {

    public SdkTypeSelector(){
    }

    public void selectEngine(BaseEngine engine) {
        if (engine instanceof TrtcEngineAdapter){
            ((TrtcEngineAdapter)engine).getAudioEffectManager();
        }
        else if (engine instanceof VloudRtcEngine){
        }
    }
}
