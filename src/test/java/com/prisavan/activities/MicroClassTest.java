package com.prisavan.activities;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan.exoplayer.ShortVideoPlayerView;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Exam 1500's discover tab (发现): its micro-classes play in turn and take likes; its short videos play. */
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

    /** A user picks exam 1500 (nurses; its bar, template 4, has 发现) and taps 发现. */
    static MainActivity discover() throws Exception {
        MainActivity host = Backend.chooseExam("护士");
        Screens.click(host, "发现");
        Backend.waitFor(() -> host.findViewById(R.id.cus_tablayout) != null);
        return host;
    }

    @Test
    public void microClassesPlayInTurnAndAreLiked() throws Exception {
        MainActivity host = discover();
        Screens.tap(((TabLayout) host.findViewById(R.id.cus_tablayout)).getTabAt(1).view);
        Backend.waitFor(() -> {
            RecyclerView list = host.findViewById(R.id.microclassrecyclerview);
            return list != null && list.getChildCount() == 2;
        });
        // each class shows its own likes (none by the user yet, and the class's own count)
        for (String[] c : new String[][]{{"三分钟学会测血压", "30", "31"}, {"静脉输液的要点", "5", "6"}}) {
            Screens.click(host, c[0]);
            MicroclassPlayActivity play = (MicroclassPlayActivity) Backend.next(host);
            Screens.waitTimed(() -> play.player != null && play.player.getPlayState() == ExoVideoPlayer.PlaybackState.PLAYING);
            assertEquals(1, ((RecyclerView) play.findViewById(R.id.microclassplay_recyclerview)).getChildCount()); // a class fills the screen
            TextView like = play.player.findViewById(R.id.exo_like_txt);
            assertEquals(c[1], like.getText().toString().trim());
            Screens.tap(like);
            Backend.waitFor(() -> like.getText().toString().trim().equals(c[2]));
            Screens.tap(like);
            Backend.waitFor(() -> like.getText().toString().trim().equals(c[1]));
            play.onBackPressed();
        }
    }

    /** The knowledge tab lists the exam's short videos; the player fetches the media over https. */
    @Test
    public void shortVideoPlays() throws Exception {
        MainActivity host = discover();
        Backend.waitFor(() -> Screens.find(host.getWindow().getDecorView(), "生命体征的正常值") != null);
        Screens.click(host, "生命体征的正常值");
        Activity play = Backend.next(host);
        assertTrue(play instanceof ShortVideoPlayActivity);
        ShortVideoPlayerView video = play.findViewById(R.id.exo_video_player);
        Screens.waitTimed(() -> video.getCurrentPosition() >= 2000);
        assertTrue(!Screens.texts(play).contains("体温、脉搏、呼吸、血压。") && Screens.tap(play.findViewById(R.id.open_tv)));
        assertTrue(Screens.texts(play).contains("体温、脉搏、呼吸、血压。"));
        Screens.tap(video.findViewById(R.id.exo_lock)); // 锁定
        assertTrue(video.findViewById(R.id.exo_lock).isSelected());
        // the related list shows the next video's title whole, and a tap plays it
        Screens.waitTimed(() -> Screens.find(play.findViewById(R.id.listview), "无菌操作原则") != null);
        TextView next = Screens.find(play.findViewById(R.id.listview), "无菌操作原则");
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(next.getGlobalVisibleRect(seen) && seen.height() == next.getHeight());
        Screens.click(play, "无菌操作原则");
        Backend.waitFor(() -> "无菌操作原则".contentEquals(((TextView) play.findViewById(R.id.id_tv_title)).getText()));
    }

    /** The weekly picks keep a row for each week up to the oldest with videos: none last week, this week's still lead. */
    @Test
    public void thisWeeksPicksShowWhenLastWeekHasNone() throws Exception {
        MainActivity host = discover();
        RecyclerView weeks = host.findViewById(R.id.select_knowledge_points_layout).findViewById(R.id.recyclerview);
        Backend.waitFor(() -> weeks.getAdapter().getItemCount() > 0);
        assertEquals(3, weeks.getAdapter().getItemCount()); // this week, last week (empty), the week before
        assertTrue(Screens.find(weeks, "生命体征的正常值") != null);
    }
}
