package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan.exoplayer.ShortVideoPlayerView;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: exam 1500's discover tab (发现): its micro-classes play in turn and take likes; its short videos play. */
@RunWith(RobolectricTestRunner.class)
public class MicroClassTest {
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

    /** A user who chose exam 1500 (nurses; its bar, template 4, has 发现) opens the app and taps 发现. */
    static MainActivity discover(BackendServer server) throws Exception {
        // What confirming the exam's subjects stores; a cold start reads it back.
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit()
                .putString("App_category", Backend.post(server, "/exam/findCourceByExamId", "examId", "1500")).apply();
        MainActivity host = Backend.show(MainActivity.class, new Intent());
        RecyclerView bar = host.findViewById(R.id.mainbar_rv);
        Backend.waitFor(() -> bar.getChildCount() == 5);
        Screens.click(host, "发现");
        Backend.waitFor(() -> host.findViewById(R.id.cus_tablayout) != null);
        return host;
    }

    @Test
    public void secondMicroClassPlaysAndIsLiked() throws Exception {
        MainActivity host = discover(server);
        ((TabLayout) host.findViewById(R.id.cus_tablayout)).getTabAt(1).select();
        Backend.waitFor(() -> {
            RecyclerView list = host.findViewById(R.id.microclassrecyclerview);
            return list != null && list.getChildCount() == 2;
        });
        Screens.click(host, "静脉输液的要点");
        MicroclassPlayActivity play = (MicroclassPlayActivity) Backend.next(host);
        Screens.waitTimed(() -> play.player != null && play.player.getPlayState() == ExoVideoPlayer.PlaybackState.PLAYING);
        TextView like = play.player.findViewById(R.id.exo_like_txt);
        assertEquals("5", like.getText().toString().trim()); // no likes yet, and the class's own 5
        Screens.tap(like);
        Backend.waitFor(() -> like.getText().toString().trim().equals("6"));
        Screens.tap(like);
        Backend.waitFor(() -> like.getText().toString().trim().equals("5"));
    }

    /** The knowledge tab lists the exam's short videos; the player fetches the media over https. */
    @Test
    public void shortVideoPlays() throws Exception {
        MainActivity host = discover(server);
        Backend.waitFor(() -> Screens.find(host.getWindow().getDecorView(), "生命体征的正常值") != null);
        Screens.click(host, "生命体征的正常值");
        Activity play = Backend.next(host);
        assertTrue(play instanceof ShortVideoPlayActivity);
        ShortVideoPlayerView video = play.findViewById(R.id.exo_video_player);
        Screens.waitTimed(() -> video.getCurrentPosition() >= 2000);
    }
}
