/*
 * Routes beauty and whitening levels to whichever engine was last bound, either a TRTC adapter's
 * beauty manager or a Vloud engine's effect settings. Levels are clamped to [0,1] and remembered.
 * Values set before bindEngine still take effect, because bindEngine ends by pushing the stored
 * levels through applyBeauty. On the Vloud path the beauty level drives brightness and the
 * whiteness level drives saturation, and effects stay enabled only while either level is above
 * zero.
 */
package brtc.api;

import com.tencent.liteav.beauty.TXBeautyManager;

import app.proxy.BaseEngine;
import app.rtc.bridge.TrtcEngineAdapter;
import org.jaltavia.sdk.adapter.vloudcore.VloudRtcEngine;
import org.jaltavia.webrtc.sdk.VideoEffectSettings;
import engine.EngineFactory;

public class BeautyApiImpl implements BeautyApi {
    /**
     * Only bindEngine changes this; an engine of neither known type leaves the earlier type and
     * handles in place.
     */
    private EngineFactory.EngineType engineType = EngineFactory.EngineType.BRTC;
    private TXBeautyManager txBeautyManager;
    private VideoEffectSettings rtcEngine;
    private boolean enabled = false;
    private float beautyLevel = 0.0f; //[0.0,1.0]
    private float whitenessLevel = 0.0f;//[0.0,1.0]

    /**
     * Recomputes the enabled flag from both levels and toggles only the effect settings; the
     * beauty manager is left untouched.
     */
    private void refreshEnabled() {
        enabled = (beautyLevel > 0 || whitenessLevel > 0);
        if (rtcEngine != null) {
            rtcEngine.setEnabled(enabled);
        }
    }

    private void applyBeauty() {
        enabled = (beautyLevel > 0 || whitenessLevel > 0);
        if (txBeautyManager != null) {
            txBeautyManager.setBeautyStyle(1);
            // Truncates a [0,1] level to the manager's integer scale, so 0.55 is sent as 5; with
            // both levels at zero, 0 is sent.
            txBeautyManager.setBeautyLevel(enabled ? (int)(beautyLevel * 10) : 0.0f);
            txBeautyManager.setWhitenessLevel(enabled ? (int)(whitenessLevel * 10) : 0.0f);
        }
        if (rtcEngine != null) {
            rtcEngine.setEnabled(enabled);
            rtcEngine.setBrightness(beautyLevel);
            rtcEngine.setSaturation(whitenessLevel);
        }
    }

    @Override
    public void setBeautyLevel(float level) {
        // Clamps to [0,1]; for example, -0.2 becomes 0 and 1.5 becomes 1.
        level = Math.min(1, Math.max(0, level));
        beautyLevel = level;
        if (engineType == EngineFactory.EngineType.TRTC && txBeautyManager != null) {
            // On TRTC the level is also capped at 0.9 before truncation, so 1.0 is sent as 9 and
            // 0.37 as 3, and beautyLevel keeps the capped value.
            beautyLevel = Math.min(0.9f, level);
            txBeautyManager.setBeautyLevel((int)(beautyLevel * 10));
        } else if (engineType == EngineFactory.EngineType.BRTC && rtcEngine != null) {
            // Refreshes the enabled flag first, so raising a level from zero switches effects on.
            refreshEnabled();
            rtcEngine.setBrightness(level);
        }
    }

    @Override
    public void setWhitenessLevel(float level) {
        // Uses the same clamping and TRTC cap as setBeautyLevel; on the Vloud path whiteness is
        // applied as saturation.
        level = Math.min(1, Math.max(0, level));
        whitenessLevel = level;
        if (engineType == EngineFactory.EngineType.TRTC && txBeautyManager != null) {
            whitenessLevel = Math.min(0.9f, level);
            txBeautyManager.setWhitenessLevel((int)(whitenessLevel * 10));
        } else if (engineType == EngineFactory.EngineType.BRTC && rtcEngine != null) {
            refreshEnabled();
            rtcEngine.setSaturation(level);
        }
    }

    public void bindEngine(BaseEngine engine) {
        if (engine instanceof TrtcEngineAdapter) {
            engineType = EngineFactory.EngineType.TRTC;
            txBeautyManager = ((TrtcEngineAdapter)engine).getBeautyManager();
        } else if (engine instanceof VloudRtcEngine) {
            engineType = EngineFactory.EngineType.BRTC;
            rtcEngine = ((VloudRtcEngine)engine).getEffectSettings();
        }
        applyBeauty();
    }
}
