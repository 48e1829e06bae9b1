/*
 * Plays the home page's free auditions in PlayFreeVideoActivityNew under Robolectric against a
 * per-test BackendServer. audition opens the row chosen, waits for the player to be ready on
 * lesson-8001.wav and taps the play control it finds on the cover. Row 0 plays to the end of its
 * 10 s media. Row 1 is stopped at its 5 s free length by a dialog whose 继续观看 opens
 * SelectServicesActivity for 3201 and leads to a ￥299.00 payment page. tearDown also clears App's
 * selectedCourse, shared app-wide state that would otherwise carry into the next test.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A free audition on the home page plays in its player; past the free length it asks to buy. */
@RunWith(RobolectricTestRunner.class)
public class FreeAuditionTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // The App instance's selectedCourse is app-wide, so it is cleared here to keep it from
        // reaching the next test.
        App.getInstance().selectedCourse = null;
    }

    /** Opens the home page's audition at this row and presses play on the cover. */
    static ExoVideoView audition(BackendServer server, int row) throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        // The list must have more than row children before child row can be tapped.
        Backend.waitFor(() -> main.findViewById(R.id.free_audition_rv) != null
                && ((RecyclerView) main.findViewById(R.id.free_audition_rv)).getChildCount() > row);
        Screens.tap(((RecyclerView) main.findViewById(R.id.free_audition_rv)).getChildAt(row));
        PlayFreeVideoActivityNew player = (PlayFreeVideoActivityNew) Backend.next(main);
        ExoVideoView video = player.findViewById(R.id.exo_video_player);
        // waitTimed lets playback time pass. State 3 is ExoPlayer's STATE_READY, and both rows
        // play lesson-8001.wav.
        Screens.waitTimed(() -> (server.url() + "/media/lesson-8001.wav").equals(video.getDownloadUrl())
                && video.getExoPlayer().getPlaybackState() == 3);
        // Starting at the cover, the loop climbs through its parents until one holds exo_toast,
        // the control that starts playback.
        View cover = video.findViewById(R.id.exo_video_cover);
        while (cover.findViewById(R.id.exo_toast) == null) {
            cover = (View) cover.getParent();
        }
        Screens.tap(cover.findViewById(R.id.exo_toast));
        return video;
    }

    @Test
    public void auditionPlaysToItsEnd() throws Exception {
        ExoVideoView video = audition(server, 0);
        // State 4 is ExoPlayer's STATE_ENDED.
        Screens.waitTimed(() -> video.getExoPlayer().getPlaybackState() == 4);
        // The position is in milliseconds, so 10000 is the 10 s length of this audition's media.
        assertEquals(10000, video.getCurrentPosition());
        assertTrue(!Screens.dialog().contains("免费试听已结束"));
    }

    @Test
    public void pastTheFreeLengthItStopsAndOffersTheCourse() throws Exception {
        ExoVideoView video = audition(server, 1);
        // Its limit is 5 s: the app checks it then (app time runs on), not on its 10 s report timer.
        Screens.waitTimed(() -> Screens.dialog().contains("免费试听已结束，是否继续观看？"));
        // The dialog comes with playback paused.
        assertTrue(!video.getPlayWhenReady());
        PlayFreeVideoActivityNew player = (PlayFreeVideoActivityNew) video.getContext();
        // Nothing has started yet: the purchase page opens only on the dialog's choice.
        assertNull(shadowOf(player).getNextStartedActivity());
        Screens.clickDialog("继续观看");
        android.app.Activity buy = Backend.next(player);
        assertEquals(SelectServicesActivity.class, buy.getClass());
        // The purchase page receives 3201 as memberSystemid.
        assertEquals("3201", buy.getIntent().getStringExtra("memberSystemid"));
        // The goods that hold the lesson's course are offered; buying one leaves its order to pay.
        Backend.waitFor(() -> Screens.texts(buy).contains("《药学专业知识（一）》专业知识一 精讲班"));
        Screens.click(buy, "确认购买");
        android.app.Activity pay = Backend.next(buy);
        // A non-empty order number shows the order was created at ￥299.00 and is left to pay.
        Backend.waitFor(() -> Screens.texts(pay).contains("确认支付：￥299.00\n") && !SafePaymentTest.orderNumber(pay).isEmpty());
    }
}
