/*
 * Follows a first launch without a prior agreement. The splash leads to the launch ad and then to
 * the login-mode choice, where the agreement dialog waits. Accepting it clears the first-open flag
 * and starts the SDKs. The test then stands in for Bugly's update check to show that an offered
 * version opens TencentUpgradeActivity, and that the one-key login button falls back to the SMS
 * screen exactly once.
 */
package com.prisavan.loginandregister;

import com.prisavan.Screens;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.prisavan.Backend;
import com.prisavan.activities.TencentUpgradeActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.BetaGrayStrategy;
import com.tencent.bugly.proguard.B;
import com.tencent.bugly.proguard.x;
import com.tencent.bugly.proguard.y;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user goes splash -> launch ad -> login choice, accepts the agreement (the SDKs start) and is sent on to sign in. */
@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Unlike the other login tests, the agreement is not accepted here, so its dialog shows on
        // the choice screen.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserReachesTheLoginScreenAfterAcceptingTheAgreement() throws Exception {
        // The splash goes on to the ad by itself, and the ad goes on to the login-mode choice.
        Activity ad = Backend.next(Backend.show(SplashActivity.class, new Intent()));
        assertEquals(AdvertisementOneActivity.class, ad.getClass());
        Activity choose = Backend.next(ad);
        assertEquals(ChooseLoginModeActivity.class, choose.getClass());

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        Screens.tap(agreement.findViewById(R.id.okuse_tv));
        assertFalse(agreement.isShowing());
        // After acceptance the stored isFirstOpen reads false, even with true as the default.
        assertFalse(new CipherSharedPreferences(choose, null, 0).getBoolean("isFirstOpen", true));
        // The SDKs start with the agreement, Bugly's update check among them. Its service can't be
        // reached here: the test plays Bugly's part, keeps an offered version 9.9.0 and hands it on.
        assertNotNull(Bugly.applicationContext);
        // The version text set in this strategy is what the upgrade screen must show.
        BetaGrayStrategy kept = new BetaGrayStrategy();
        kept.a = new B("", "9.9.0 新功能", 0, 0, new y(), new x(), (byte) 0, 0, 0, null, "", new HashMap<>(), "", 0, 0, 0);
        com.tencent.bugly.beta.global.a.a("app.upgrade.strategy.bch", (Parcelable) kept);
        // The app's listener is called as an update check would call it, with the info Beta now
        // reports. The screen it starts is read next.
        Beta.upgradeListener.onUpgrade(0, Beta.getUpgradeInfo(), false, false);
        Activity upgrade = Backend.next(choose);
        // The version text is followed by the 确定 and 取消 buttons.
        assertTrue(upgrade instanceof TencentUpgradeActivity && Screens.texts(upgrade).contains("9.9.0 新功能\n确定\n取消\n"));

        // One-key login can't reach the carrier here, so the app falls back to its SMS login screen, once.
        Screens.tap(choose.findViewById(R.id.btn_layout));
        assertEquals(ShortMessageLoginActivity.class, Backend.next(choose).getClass());
        // Idling the main looper runs any posted work, so a second start of the SMS screen would
        // show up in the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(choose).getNextStartedActivity());
    }
}
