/*
 * Plays a CC replay lesson end to end against a local server. setUp starts the server, logs in and
 * points the CC SDK's static ReplayRequest.host at it, and tearDown resets that host and the
 * static BaseActivity.isVideoPlaying so neither carries into later tests. The test registers a
 * 10000 ms duration for the record's media, opens the replay from exam 中药's live list and builds
 * the room from the intent that list started. It then waits until the controller's total time, the
 * chat list and the playing flag reflect the record, and advances the main looper's clock until
 * the current time reaches three seconds.
 */
package com.prisavan.cclive.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;

import com.bokecc.sdk.mobile.live.net.replay.request.impl.ReplayRequest;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.cclive.view.CCReplayMediaController;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A CC replay lesson opened from the open-lesson replays plays its record's media and shows the record's chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class CCReplayTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
        // The CC replay service of the SDK stand-in is the backend stand-in.
        ReplayRequest.host = server.url();
    }

    @After
    public void tearDown() {
        // ReplayRequest.host is static, so leaving it set would send later tests' replay requests
        // to this stopped server.
        ReplayRequest.host = "";
        // The replay sets this static flag to true and never clears it here, so it is reset by
        // hand.
        BaseActivity.isVideoPlaying = false;
        server.stop();
    }

    @Test
    public void replayPlaysAndShowsItsChat() throws Exception {
        // The record's media is the stand-in's; the stand-in player reads its length, which Robolectric answers.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(server.url() + "/media/lesson-8001.wav",
                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Exam 1600's 直播 tab opens on its replays.
        MainActivity main = Backend.chooseExam("中药");
        // The replay row loads asynchronously; clickIn then taps the id_to_state_tv view inside
        // the row that holds this text, not the text itself.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "CC直播公开课 回放") != null);
        Screens.clickIn(main.getWindow().getDecorView(), "CC直播公开课 回放", R.id.id_to_state_tv);
        // The start is posted, so the test waits until an intent is there and then takes it.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CCAppointmentLiveActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so this passes only if the intent carries isLive and sets it to
        // false, which makes the room play a replay.
        assertFalse(intent.getBooleanExtra("isLive", true));

        CCAppointmentLiveActivity room = Robolectric.buildActivity(CCAppointmentLiveActivity.class, intent).setup().get();
        CCReplayMediaController controller = room.findViewById(R.id.replay_videocontroller);
        ListView chat = room.findViewById(R.id.id_chat_container);
        // "00:00:10" is the 10000 ms registered above shown as hours, minutes and seconds; a count
        // of 2 is the record's two chat lines.
        Backend.waitFor(() -> "00:00:10".contentEquals(controller.totalTimeText.getText())
                && chat.getAdapter() != null && chat.getAdapter().getCount() == 2);
        assertTrue(BaseActivity.isVideoPlaying);
        assertEquals("老师好", ((Chatlog) chat.getAdapter().getItem(0)).getChatcontent());
        assertEquals("考友B", ((Chatlog) chat.getAdapter().getItem(1)).getNickname());

        // The stand-in plays by ticking once a second; the controller follows it.
        for (int i = 0; i < 10 && !"00:00:03".contentEquals(controller.currentTimeText.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Checked after the loop because the loop also ends after ten steps without the expected
        // time.
        assertEquals("00:00:03", controller.currentTimeText.getText().toString());
    }
}
