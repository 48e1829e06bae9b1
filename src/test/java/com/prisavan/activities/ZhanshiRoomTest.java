/*
 * Runs course 201's Zhanshi live and replay lessons through Robolectric against a backend server
 * that is started and logged into before each test and stopped after it. The room helper opens a
 * lesson by its title and builds its LiveChatRoomActivity. It then polls until the static
 * FragmentHolder.current holds a ChatFragment that is attached to that room and has a view, and
 * the tests read the fragment's lists from there. A message typed in the separate input dialog
 * must reach both the room's list and the server's chat log. The replay must load its media URL
 * and its earlier chat.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan.bean.Chatlog;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.zhanshi.activity.ZhanShiChatDialogActivity;
import com.prisavan.zhanshi.fragment.ChatFragment;
import com.prisavan_health.R;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import holder.FragmentHolder;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Zhanshi room joins its IM group and takes the user's chat; its replay plays its media and shows the chat log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // the 直播学习 list lays out every lesson
public class ZhanshiRoomTest {
    /**
     * Started and logged into in setUp and stopped in tearDown; every helper and test goes through
     * it.
     */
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

    /** Course 201's lesson titled title, opened from its class lists. */
    private LiveChatRoomActivity room(String title) throws Exception {
        Intent intent = LiveScreens.lesson(server, title);
        // The lesson's intent must name LiveChatRoomActivity, so a lesson routed to another room
        // class fails here rather than in a later wait.
        assertEquals(LiveChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class, intent).setup().get();
        // Each poll idles the main looper for 20 ms so posted fragment work can run.
        // FragmentHolder.current is static, so checking that its activity is this room rules out a
        // fragment left behind by an earlier activity.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return FragmentHolder.current != null && FragmentHolder.current.getActivity() == room && FragmentHolder.current.getView() != null;
        });
        return room;
    }

    private static int rows(ListView list) {
        // A list whose adapter is not set yet counts as zero rows, so waits on a row count can
        // start polling before the chat loads.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void liveRoomTakesTheUsersMessage() throws Exception {
        LiveChatRoomActivity room = room("药学直播第3讲");
        ChatFragment chat = FragmentHolder.current;
        ListView list = chat.getView().findViewById(R.id.chat_room_lv);
        // The send below only runs once the IM SDK's logged-in user equals the saved account's uid
        // and the list has an adapter.
        Backend.waitFor(() -> App.loadAccount(room).getUid().equals(TIMManager.getInstance().getLoginUser())
                && list.getAdapter() != null);
        assertTrue(Screens.dialog().contains("直播正在完善中"));

        Screens.tap(chat.getView().findViewById(R.id.chat_room_input_text));
        // Robolectric only records the started intent, so the test builds the input dialog
        // activity from it itself.
        Intent input = shadowOf(room).getNextStartedActivity();
        assertEquals(ZhanShiChatDialogActivity.class.getName(), input.getComponent().getClassName());
        ZhanShiChatDialogActivity dialog = Robolectric.buildActivity(ZhanShiChatDialogActivity.class, input).setup().get();
        ((EditText) dialog.findViewById(R.id.etContent_act_chat_room)).setText("老师好");
        Screens.tap(dialog.findViewById(R.id.zhanshi_send_msg));
        // Sending finishes the dialog at once; the message reaches the room's list later, hence
        // the wait for exactly one row.
        assertTrue(dialog.isFinishing());

        Backend.waitFor(() -> rows(list) == 1);
        assertEquals("老师好", ((Chatlog) list.getAdapter().getItem(0)).getChatcontent());
        // The server's log for channel 9004, asked for with the account's session, must hold the
        // message too.
        assertTrue(Backend.post(server, "/live/getchatlog", "channelnumber", "9004",
                "sessionid", App.loadAccount(room).getSessionid()).contains("老师好"));
    }

    /** A user without a nickname who declines to set one still enters the live room's chat. */
    @Test
    public void liveRoomWithoutNicknameJoinsTheChat() throws Exception {
        // The account is read from the application itself, because no room exists yet.
        Account account = App.loadAccount(RuntimeEnvironment.getApplication()); // as a new user: no nickname yet
        // Clears the nickname both on the server and in the saved account, so the two agree that
        // the user has none.
        Backend.post(server, "/userInfo/updateNickName", "nickname", "", "sessionid", account.getSessionid());
        account.setNickname("");
        App.saveAccount(RuntimeEnvironment.getApplication(), account);
        Intent intent = LiveScreens.lesson(server, "药学直播第3讲");
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class, intent).setup().get();
        // Without a nickname, the room asks for one before its chat fragment appears.
        Backend.waitFor(() -> Screens.dialog().contains("请先设置您的昵称~"));
        Screens.clickDialog("取消");
        // Repeats the room helper's attachment check, here after the prompt has been dismissed
        // with 取消.
        Backend.waitFor(() -> FragmentHolder.current != null && FragmentHolder.current.getActivity() == room
                && FragmentHolder.current.getView() != null);
        ListView list = FragmentHolder.current.getView().findViewById(R.id.chat_room_lv);
        // An adapter on the chat list is the sign that the room went on into its chat without a
        // nickname.
        Backend.waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void replayPlaysAndShowsTheChatLog() throws Exception {
        LiveChatRoomActivity room = room("药学直播第2讲（回放）");
        ExoVideoView video = room.findViewById(R.id.exo_video_player);
        // The player's download URL must equal the server's URL plus the replay path exactly.
        Backend.waitFor(() -> (server.url() + "/static/replay9002.m3u8").equals(video.getDownloadUrl()));
        ListView log = FragmentHolder.current.getView().findViewById(R.id.chat_other_lv);
        // Waits for more than one row and a non-null item at index 1 before the cast below reads
        // the second log line.
        Backend.waitFor(() -> rows(log) > 1 && log.getAdapter().getItem(1) != null);
        assertEquals("老师讲得很清楚", ((Chatlog) log.getAdapter().getItem(1)).getChatcontent());
        // the replay's media plays: its position advances
        Screens.waitTimed(() -> video.getCurrentPosition() > 2000);
    }
}
