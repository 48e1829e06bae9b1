package com.prisavan.gtpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;
import com.prisavan.Backend;
import com.prisavan.activities.PushNextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification whose tap reaches the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushMessageTapOpensSplashWithPayload() {
        Context ctx = RuntimeEnvironment.getApplication();
        String payload = "{\"title\":\"新课上线\",\"body\":\"快来学习\",\"pageId\":\"11\",\"noticeId\":\"1\"}";
        DemoIntentService service = Robolectric.setupService(DemoIntentService.class);
        // what the push SDK does when a transparent message arrives
        service.onReceiveMessageData(ctx, new GTTransmitMessage("app", "task1", "msg1", ctx.getPackageName(),
                "cid1", payload.getBytes(StandardCharsets.UTF_8)));

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新课上线", n.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        new NotificationReceiver().onReceive(ctx, tap);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushNextActivity.class.getName(), push.getComponent().getClassName());
        PushNextActivity next = Robolectric.buildActivity(PushNextActivity.class, push).setup().get();
        Intent splash = shadowOf(next).getNextStartedActivity();
        assertEquals("com.prisavan.loginandregister.SplashActivity", splash.getComponent().getClassName());
        assertEquals(payload, splash.getStringExtra("transmissionContent"));
        assertTrue(next.isFinishing());
    }
}
