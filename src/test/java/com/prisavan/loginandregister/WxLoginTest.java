package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.prisavan.Backend;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J04: WeChat login needs the agreement ticked, and on a device without WeChat the app says so. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.acceptAgreement();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wechatNotInstalledIsReported() throws Exception {
        WxLoginActivity screen = Backend.show(WxLoginActivity.class, new Intent());
        screen.findViewById(R.id.wxlogin_tv).performClick();
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.login_xieyi_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button ignores taps within a second
        screen.findViewById(R.id.wxlogin_tv).performClick();
        assertEquals("您的设备未安装微信，\n建议安装微信后再操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
