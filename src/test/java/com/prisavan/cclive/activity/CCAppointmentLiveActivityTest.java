/*
 * Opens a CC free live in CCAppointmentLiveActivity under Robolectric against a local
 * BackendServer. Each test starts the server and logs in, then gets the room's launch intent from
 * the app's own live list through LiveScreens.freeLive and builds the room from it. The first test
 * waits for the room to report it is live, opens the feedback panel and sends one chat line
 * through the typing screen's result, then reads the server's chat log. The second test stops the
 * server before the room is built, so every call the room makes fails.
 */
package com.prisavan.cclive.activity;

import com.prisavan.Screens;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.activities.LiveScreens;
import com.prisavan.bean.Chatlog;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A CC free live opened from its page joins its room through the CC stand-in and chats. */
@RunWith(RobolectricTestRunner.class)
public class CCAppointmentLiveActivityTest {
    private BackendServer server;

    @After
    public void tearDown() {
        // In the offline test this stops a server the test already stopped.
        server.stop();
    }

    @Test
    public void joinsRoomAndShowsSentChatMessage() throws Exception {
        server = Backend.start();
        String session = Backend.login(server).getSessionid();
        // The intent is the one the live list starts, so the next assertion checks that the list
        // routes this live to the CC room and not to another player.
        Intent started = LiveScreens.freeLive(server, "CC直播公开课");
        assertEquals(CCAppointmentLiveActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs the room through create, start and resume, so joining begins here but
        // finishes later, which is why the state is polled below.
        CCAppointmentLiveActivity room = Robolectric.buildActivity(CCAppointmentLiveActivity.class, started).setup().get();
        // The status text is taken as the controller's second child by position, so a reordered
        // controller layout would read the wrong view.
        TextView state = (TextView) ((ViewGroup) room.findViewById(R.id.videocontroller)).getChildAt(1);
        ListView chat = room.findViewById(R.id.id_chat_container);
        // Waits for both the live status and the chat adapter, so the taps below act on a room
        // that has joined and has a chat list to fill.
        Backend.waitFor(() -> "直播中".contentEquals(state.getText()) && chat.getAdapter() != null);
        // the feedback panel is closed on entering; 咨询 opens it
        View report = room.findViewById(R.id.id_rl_report);
        assertFalse(report.isShown());
        Screens.tap(room.findViewById(R.id.id_ll_to_advise));
        assertTrue(report.isShown());

        // The user types in the chat screen, which hands the text back, then taps send.
        Screens.tap(room.findViewById(R.id.tvChat));
        // The chat box does not take text inline: it starts another activity for a result, and the
        // room must find request code 11 on the way back.
        ShadowActivity.IntentForResult typing = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(11, typing.requestCode);
        // Feeds back the same intent with RESULT_OK and the text under "msg", as if the user had
        // typed it; send then uses that text.
        shadowOf(room).receiveResult(typing.intent, Activity.RESULT_OK, new Intent().putExtra("msg", "老师好"));
        Screens.tap(room.findViewById(R.id.tv_send));

        // A count of exactly one means the sent line is the only entry in the list.
        Backend.waitFor(() -> chat.getAdapter().getCount() == 1);
        assertEquals("老师好", ((Chatlog) chat.getAdapter().getItem(0)).getChatcontent());
        // The room URL-encodes the text it saves to the chat log.
        assertTrue(Backend.post(server, "/live/getchatlog", "sessionid", session, "channelnumber", "9703")
                .contains(URLEncoder.encode("老师好", "utf-8")));
    }

    /** The network drops as the user opens the live: back asks before leaving, and the room says it could not start. */
    @Test
    public void withoutNetworkBackAsksToLeaveAndTheRoomSaysItFailed() throws Exception {
        server = Backend.start();
        Backend.login(server);
        Intent started = LiveScreens.freeLive(server, "CC直播公开课");
        // Stopping here, after login and the live list have worked but before the room exists,
        // makes only the room's own network calls fail.
        server.stop();

        CCAppointmentLiveActivity room = Robolectric.buildActivity(CCAppointmentLiveActivity.class, started).setup().get();
        // Back does not leave at once; it shows a confirmation, and 取消 keeps the room open, which
        // isFinishing confirms.
        room.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否退出直播？"));
        Screens.clickDialog("取消");
        assertFalse(room.isFinishing());

        // The failure comes only after the room's network call has failed, so it is awaited;
        // confirming that dialog is what finishes the room.
        Backend.waitFor(() -> Screens.dialog().contains("聊天室初始化失败"));
        Screens.clickDialogHolding("聊天室初始化失败", "确定");
        assertTrue(room.isFinishing());
    }
}
