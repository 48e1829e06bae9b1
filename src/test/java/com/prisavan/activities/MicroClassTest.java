package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan.exoplayer.ShortVideoPlayerView;
import com.prisavan_health.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * The user swipes the player's pages on by one: a slow drag of most of a page up, the finger
     * held still before it lifts. The new page is reported as the finger lifts, and then settles.
     */
    static void swipeUp(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 1f, to = y - ViewConfiguration.get(list.getContext()).getScaledTouchSlop() - 1;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0, y}, {MotionEvent.ACTION_MOVE, 10, to},
                {MotionEvent.ACTION_MOVE, 20, to - list.getHeight() * 3 / 4f}, {MotionEvent.ACTION_MOVE, 1000, to - list.getHeight() * 3 / 4f},
                {MotionEvent.ACTION_UP, 1000, to - list.getHeight() * 3 / 4f}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) e[1], (int) e[0], x, e[2], 0));
        }
    }

    /**
     * From a first page of classes (as the list screens pass it) the user swipes on to its last
     * one; the next page comes while the page still settles, and the class then shown is the
     * current one, played by its own player.
     */
    @Test
    public void nextPageKeepsPlayOnTheShownClass() throws Exception {
        String session = App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid();
        JSONArray first = new JSONObject(Backend.post(server, "/index/getMicroClassroomList", "sessionid", session,
                "categoryId", "1600", "pageIndex", "1", "pageSize", "10")).getJSONArray("list");
        ArrayList<HomepageMicroClass> page = new ArrayList<>();
        for (int i = 0; i < first.length(); i++) {
            page.add(new Gson().fromJson(first.getJSONObject(i).toString(), HomepageMicroClass.class));
        }
        MicroclassPlayActivity play = Backend.show(MicroclassPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MicroclassPlayActivity.class).putExtra("ID", page.get(8).getId()).putExtra("microclasslist", page)
                .putExtra("selectpostion", 8).putExtra("categoryId", "1600"));
        Screens.waitTimed(() -> play.player != null && play.player.getPlayState() == ExoVideoPlayer.PlaybackState.PLAYING);
        RecyclerView list = play.findViewById(R.id.microclassplay_recyclerview);
        swipeUp(list);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View shown = list.getChildAt(0);
        assertEquals(11, list.getAdapter().getItemCount()); // each class once
        assertEquals(10, list.getChildAdapterPosition(shown)); // play went on to the next page's first class
        assertEquals("4611", play.currentId);
        assertSame(shown.findViewById(R.id.exoplayer), play.player);
    }
}
