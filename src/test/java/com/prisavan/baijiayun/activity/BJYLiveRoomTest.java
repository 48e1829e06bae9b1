package com.prisavan.baijiayun.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.activities.LiveRooms;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.bean.Chatlog;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the BaijiaYun live room joins its room, plays the teacher, and shows the teacher's and the user's chat. */
@RunWith(RobolectricTestRunner.class)
public class BJYLiveRoomTest {
    private BackendServer server;
    private LiveRoom teacher;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        if (teacher != null) {
            teacher.quitRoom();
        }
        server.stop();
    }

    @Test
    public void roomShowsTeacherAndChat() throws Exception {
        Intent intent = LiveRooms.open("9001");
        assertEquals(BJYLiveChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        BJYLiveChatRoomActivity room = Robolectric.buildActivity(BJYLiveChatRoomActivity.class, intent).setup().get();
        teacher = new LiveRoom(new LPSignEnterRoomModel(9001, "王老师", "teacher1", "", 0, LPConstants.LPUserType.Teacher, "sig"),
                new LPLaunchListener() {
                    @Override
                    public void onLaunchSteps(int step, int totalSteps) {
                    }

                    @Override
                    public void onLaunchError(LPError error) {
                    }

                    @Override
                    public void onLaunchSuccess(LiveRoom liveRoom) {
                    }
                });
        BJYLiveMediaController controller = room.findViewById(R.id.videocontroller);
        Backend.waitFor(() -> controller.getPlayer() != null);

        teacher.getChatVM().sendMessage("同学们好");
        ListView list = room.findViewById(R.id.listview);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Chatlog line = (Chatlog) list.getAdapter().getItem(0);
        assertEquals("同学们好", line.getChatcontent());
        assertEquals("王老师", line.getNickname());

        room.findViewById(R.id.text_act_chat_room).performClick();
        Intent input = shadowOf(room).getNextStartedActivity();
        assertEquals(BaiJiaYunChatDialogActivity.class.getName(), input.getComponent().getClassName());
        BaiJiaYunChatDialogActivity dialog = Robolectric.buildActivity(BaiJiaYunChatDialogActivity.class, input).setup().get();
        ((EditText) dialog.findViewById(R.id.etContent_act_chat_room)).setText("老师好");
        dialog.findViewById(R.id.zhanshi_send_msg).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("老师好", ((Chatlog) list.getAdapter().getItem(1)).getChatcontent());
        assertTrue(Backend.post(server, "/live/getchatlog", "channelnumber", "9001",
                "sessionid", App.loadAccount(room).getSessionid()).contains("chatcontent"));
    }
}
