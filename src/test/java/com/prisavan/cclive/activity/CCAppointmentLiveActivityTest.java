package com.prisavan.cclive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.utils.CourseOpener;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: a CC free live opened by CourseOpener joins its room through the CC stand-in and chats. */
@RunWith(RobolectricTestRunner.class)
public class CCAppointmentLiveActivityTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** As Backend.waitFor, with room for the first Volley request of a run (up to 15 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Test
    public void joinsRoomAndShowsSentChatMessage() throws Exception {
        server = Backend.start();
        String session = Backend.login(server).getSessionid();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new CourseOpener(host, "703", "");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CCAppointmentLiveActivity.class.getName(), started.getComponent().getClassName());

        CCAppointmentLiveActivity room = Robolectric.buildActivity(CCAppointmentLiveActivity.class, started).setup().get();
        TextView state = (TextView) ((ViewGroup) room.findViewById(R.id.videocontroller)).getChildAt(1);
        ListView chat = room.findViewById(R.id.id_chat_container);
        waitFor(() -> "直播中".contentEquals(state.getText()) && chat.getAdapter() != null);

        // The user types in the chat screen, which hands the text back, then taps send.
        room.findViewById(R.id.tvChat).performClick();
        ShadowActivity.IntentForResult typing = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(11, typing.requestCode);
        shadowOf(room).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("msg", "老师好"));
        room.findViewById(R.id.tv_send).performClick();

        waitFor(() -> chat.getAdapter().getCount() == 1);
        assertEquals("老师好", ((Chatlog) chat.getAdapter().getItem(0)).getChatcontent());
        // The room URL-encodes the text it saves to the chat log.
        assertTrue(Backend.post(server, "/live/getchatlog", "sessionid", session, "channelnumber", "9703")
                .contains(URLEncoder.encode("老师好", "utf-8")));
    }
}
