package com.prisavan.loginandregister;

import com.prisavan.Screens;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.prisavan.Backend;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01 (and J40): a new user goes splash -> launch ad -> login choice, accepts the agreement (the SDKs start) and is sent on to sign in. */
@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserReachesTheLoginScreenAfterAcceptingTheAgreement() throws Exception {
        Activity ad = Backend.next(Backend.show(SplashActivity.class, new Intent()));
        assertEquals(AdvertisementOneActivity.class, ad.getClass());
        Activity choose = Backend.next(ad);
        assertEquals(ChooseLoginModeActivity.class, choose.getClass());

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        Screens.tap(agreement.findViewById(R.id.okuse_tv));
        assertFalse(agreement.isShowing());
        assertFalse(new CipherSharedPreferences(choose, null, 0).getBoolean("isFirstOpen", true));
        // J40: the SDKs start with the agreement, Bugly's update check among them; its service can't be
        // reached here, so it has no update to offer.
        assertNotNull(Bugly.applicationContext);
        assertNull(Beta.getUpgradeInfo());

        // One-key login can't reach the carrier here, so the app falls back to its SMS login screen, once.
        Screens.tap(choose.findViewById(R.id.btn_layout));
        assertEquals(ShortMessageLoginActivity.class, Backend.next(choose).getClass());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(choose).getNextStartedActivity());
    }
}
