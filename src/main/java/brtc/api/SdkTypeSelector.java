package brtc.api;

import app.proxy.BaseEngine;
import app.rtc.bridge.TrtcEngineAdapter;
import engine.EngineFactory;

import org.jaltavia.sdk.adapter.vloudcore.VloudRtcEngine;
import org.jaltavia.webrtc.sdk.VloudClientAdapter;

public class SdkTypeSelector extends VloudClientAdapter implements SdkTypeListener {

    public SdkTypeSelector(){
        // This local is assigned and then discarded; it has no effect on the object.
        EngineFactory.EngineType sdkType = EngineFactory.EngineType.BRTC;
    }

    public void selectEngine(BaseEngine engine) {
        // Only the two known adapter types are handled; any other engine is ignored.
        if (engine instanceof TrtcEngineAdapter){
            EngineFactory.EngineType sdkType = EngineFactory.EngineType.TRTC;
            ((TrtcEngineAdapter)engine).getAudioEffectManager();
        }
        else if (engine instanceof VloudRtcEngine){
            EngineFactory.EngineType sdkType = EngineFactory.EngineType.BRTC;
            VloudRtcEngine vloudEngine = (VloudRtcEngine)engine;
        }
    }
}
