package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: knowledge-point videos (TvActivity from video learning; a paid point stays closed) and bought chapter goods. */
@RunWith(RobolectricTestRunner.class)
public class KnowPointVideoTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.acceptAgreement();
        Backend.login(server);
        // As the main screen sets it when it opens the exam's first course.
        App.getInstance().firstCourse = App.getInstance().homeCourses.getCourseList().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
        App.getInstance().firstCourse = null;
    }

    /** From video learning (as the class centre opens it), taps the chapter-lesson module. */
    private TvActivity openKnowPoints() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("course", new Gson().toJson(App.getInstance().firstCourse));
        bundle.putString("categoryId", "1414");
        VideoLearningActivity learning = Backend.show(VideoLearningActivity.class, new Intent().putExtra("myCourseBundle", bundle));
        RecyclerView videos = learning.findViewById(R.id.video_learning_rv);
        Backend.waitFor(() -> videos.getAdapter().getItemCount() == 4);
        Screens.clickIn(learning.getWindow().getDecorView(), "章节课", com.baijiayun.R.id.image);
        Activity tv = Backend.next(learning);
        assertEquals(TvActivity.class, tv.getClass());
        return (TvActivity) tv;
    }

    @Test
    public void freePointPlays() throws Exception {
        TvActivity tv = openKnowPoints();
        assertEquals("8501", tv.getIntent().getStringExtra("kpid"));
        ExoVideoView video = tv.findViewById(R.id.exo_video_player);
        for (int i = 0; i < 150 && video.getExoPlayer().getPlaybackState() != 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(server.url() + "/media/lesson-8001.wav", video.getDownloadUrl());
        assertEquals(4, video.getExoPlayer().getPlaybackState());
    }

    @Test
    public void paidPointAsksToBuy() throws Exception {
        // The paid point was the last one played in this course (the screen resumes it).
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit()
                .putString("courseid_gjjcjj", "201").putString("kpid_gjjcjj_lastPlay", "8502").apply();
        TvActivity tv = openKnowPoints();
        assertEquals("8502", tv.getIntent().getStringExtra("kpid"));
        Screens.waitTimed(() -> Screens.dialog().contains("您尚未购买，无法学习本视频内容"));
        ExoVideoView video = tv.findViewById(R.id.exo_video_player);
        assertEquals("", video.getDownloadUrl());
    }

    @Test
    public void boughtChapterGoodsPlaysFromItsChapter() throws Exception {
        String order = new JSONObject(Backend.post(server, "/order/buycourse", "sessionid",
                App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid(), "commodityid", "5001")).getString("orderid");
        assertTrue(server.markOrderPaid(order));
        // As my courses opens bought chapter-lesson goods (grade 2: chapters, then their lessons).
        RecommendAGoodLessonActivity lesson = Backend.show(RecommendAGoodLessonActivity.class, new Intent()
                .putExtra("videoProductID", "9003").putExtra("courseId", "201").putExtra("grade", "2"));
        ExoVideoView video = lesson.findViewById(R.id.exo_video_player);
        Screens.waitTimed(() -> video.getDownloadUrl() != null && !video.getDownloadUrl().isEmpty());
        assertEquals(server.url() + "/media/lesson-8301.wav", video.getDownloadUrl());
    }
}
