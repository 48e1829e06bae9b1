/*
 * Tests push handling end to end under Robolectric against a local backend server that is started
 * fresh for each test and stopped after it. Each test first signs in on the password screen. The
 * first test hands a message to DemoIntentService and takes the notification it posts. It passes
 * the notification's saved intent to NotificationReceiver, then follows the started screens from
 * PushNextActivity through SplashActivity to the notice detail, and checks the unread counter and
 * the notice list. The second test starts SplashActivity directly with page extras and checks that
 * the resulting live-room intent carries the channel number.
 */
package com.prisavan.gtpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.activities.PushNextActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.prisavan_health.R;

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
import static org.robolectric.Shadows.shadowOf;

/** A notice push, tapped, opens that notice through the app's start and marks it read; 我的通知 lists the rest. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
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

    /**
     * Waits until the title view holds at least one character before reading it, so the check does
     * not catch the view while it is still empty.
     */
    private static String title(Activity notice) throws Exception {
        TextView title = notice.findViewById(R.id.notice_title_tv);
        Backend.waitFor(() -> title.getText().length() > 0);
        return title.getText().toString();
    }

    @Test
    public void noticePushOpensTheNoticeAndMarksItRead() throws Exception {
        // The same sign-in steps as in the second test; the next screen must be MainActivity, so
        // everything that follows runs in a signed-in session.
        PassWordLoginActivity login = Backend.show(PassWordLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.enterpwd_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.bottom_check)).setChecked(true);
        Screens.tap(login.findViewById(R.id.loginok_btn));
        assertEquals(MainActivity.class, Backend.next(login).getClass());

        // What the push service does when a message for this device arrives.
        Context ctx = RuntimeEnvironment.getApplication();
        String payload = "{\"title\":\"报名提醒\",\"body\":\"请关注报名时间\",\"SpecifiedPageId\":\"11\",\"noticeId\":\"2\"}";
        // Builds the service and calls its message callback directly with the JSON payload as
        // UTF-8 bytes, standing in for the push service's delivery; the first notification it
        // posts is then read from the shadow notification manager.
        Robolectric.setupService(DemoIntentService.class).onReceiveMessageData(ctx, new GTTransmitMessage("app", "task7",
                "msg7", ctx.getPackageName(), "cid7", payload.getBytes(StandardCharsets.UTF_8)));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("报名提醒", n.extras.getString(Notification.EXTRA_TITLE));

        // The receiver gets the intent saved inside the notification's PendingIntent, as a tap
        // would deliver it; the activity it starts is read from the application's shadow and
        // shown.
        new NotificationReceiver().onReceive(ctx, shadowOf(n.contentIntent).getSavedIntent());
        Activity push = Backend.show(PushNextActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity screen = Backend.next(push);
        assertEquals(SplashActivity.class, screen.getClass());
        Activity main = null;
        // Walks the chain of started screens until the notice detail opens, and remembers the last
        // MainActivity met on the way; if none appears, main stays null and the 我的 click below
        // fails.
        while (!(screen instanceof NoticeDetailActivity)) {
            screen = Backend.next(screen);
            main = screen instanceof MainActivity ? screen : main;
        }
        // The expected title differs from the payload's title 报名提醒, so the detail shows the stored
        // notice rather than the text carried by the push.
        assertEquals("考试报名提醒", title(screen));

        Screens.click(main, "我的");
        // An effectively final copy of main for the lambda below, since main is reassigned inside
        // the loop.
        Activity home = main;
        Backend.waitFor(() -> home.findViewById(R.id.not_notice_number) != null
                && "1".contentEquals(((TextView) home.findViewById(R.id.not_notice_number)).getText()));
        Screens.tap(home.findViewById(R.id.my_notices_iv));
        Activity notices = Backend.next(home);
        assertEquals(NoticeActivity.class, notices.getClass());
        Backend.waitFor(() -> Screens.find(notices.getWindow().getDecorView(), "欢迎使用") != null);
        Screens.click(notices, "欢迎使用");
        Activity detail = Backend.next(notices);
        assertEquals("欢迎使用", title(detail));
        // Hands the detail's intent back to the list as a cancelled result, as the back key would;
        // the list must then show the notice without any 未读 mark.
        shadowOf(notices).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null); // back: read, no longer 未读
        Backend.waitFor(() -> Screens.texts(notices).contains("欢迎使用") && !Screens.texts(notices).contains("未读"));
    }

    @Test
    public void coursePushWithAMiniProgramIdOpensItsOwnLiveChannel() throws Exception {
        PassWordLoginActivity login = Backend.show(PassWordLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.enterpwd_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.bottom_check)).setChecked(true);
        Screens.tap(login.findViewById(R.id.loginok_btn));
        Activity home = Backend.next(login);
        assertEquals(MainActivity.class, home.getClass());

        // A push opened by the system: page 14 (a live channel), with the mini program's app id beside it.
        Activity screen = Backend.show(SplashActivity.class, new Intent().putExtra("pageId", "14")
                .putExtra("channelNumber", "9001").putExtra("smallProgramAppId", "wx0000000000000001"));
        // Follows the app's start from the splash screen until a MainActivity is shown.
        while (!(screen instanceof MainActivity)) {
            screen = Backend.next(screen);
        }
        // The main screen already open makes the jump, or the new one if it is first.
        Activity main = screen;
        // Either the MainActivity already open from sign-in or the new one may make the jump, so
        // the wait checks both; peek leaves the intent in place for the get on the next line.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null || shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(home).peekNextStartedActivity() != null ? shadowOf(home).getNextStartedActivity() : shadowOf(main).getNextStartedActivity();
        assertEquals("com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity", room.getComponent().getClassName());
        // The channel number arrives as the channelNumber extra and must be passed on under the
        // key channelnumber.
        assertEquals("9001", room.getStringExtra("channelnumber"));
    }
}
