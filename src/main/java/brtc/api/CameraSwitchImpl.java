/*
 * Forwards camera-facing changes to whichever engine bindEngine last recorded: the Vloud engine
 * directly, or the TRTC adapter's device manager. Until a matching engine is bound, switchCamera
 * does nothing and returns 0.
 */
package brtc.api;

import com.tencent.liteav.device.TXDeviceManager;

import app.proxy.BaseEngine;
import app.rtc.bridge.TrtcEngineAdapter;
import org.jaltavia.sdk.adapter.vloudcore.VloudRtcEngine;
import engine.EngineFactory;

public class CameraSwitchImpl implements CameraSwitch {
    private TXDeviceManager deviceManager;
    private VloudRtcEngine engine;

    private EngineFactory.EngineType engineType = EngineFactory.EngineType.BRTC;

    @Override
    public int switchCamera(boolean use_front_camera) {
        // Each handle is checked together with the engine type, so after rebinding to the other
        // type the old handle is ignored.
        if (engineType == EngineFactory.EngineType.BRTC && engine != null) {
            return engine.setCameraFacing(use_front_camera);
        }
        if (engineType == EngineFactory.EngineType.TRTC && deviceManager != null) {
            return deviceManager.switchCamera(use_front_camera);
        }
        return 0;
    }

    /**
     * Engines of neither type are ignored, and the earlier binding stays.
     */
    public void bindEngine(BaseEngine engine){
        if(engine instanceof TrtcEngineAdapter){
            engineType = EngineFactory.EngineType.TRTC;
            deviceManager = ((TrtcEngineAdapter) engine).getDeviceManager();
        }else if(engine instanceof VloudRtcEngine){
            engineType = EngineFactory.EngineType.BRTC;
            this.engine = ((VloudRtcEngine) engine);
        }
    }
}
