package com.prisavan.offline.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ClassTrem;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager3;
import com.prisavan.download.DownloadRepository;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.download.activities.MyBufferMemoryActivity;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class tab's download screen: lessons' videos and a handout are downloaded, listed in the cache, and the handout opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ChapterClassDowloadActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.acceptAgreement();
        Backend.login(server);
        // the device is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // the download tables outlive a test's App: each test starts with no downloads
        DownloadManager3 downloads = DownloadManager3.getInstance();
        for (String terrace : new String[]{"1", "4"}) {
            for (DownloadInfo info : downloads.getAllInfoList(terrace)) {
                downloads.removeDownload(info);
            }
        }
        DownloadRepository baijiayun = DownloadRepository.getIns(RuntimeEnvironment.getApplication());
        for (DownloadInfo info : new ArrayList<>(baijiayun.getAllInfoList())) {
            baijiayun.delete(info);
        }
        MainActivity.classFragment = null;
        ClassFragment.classTrem = new ClassTrem();
        server.stop();
    }

    /** Taps the lesson in the list shown, opening its chapter first. */
    private static void tapLesson(Activity a, int listId, String lesson) {
        View list = a.findViewById(listId);
        if (Screens.find(list, lesson) == null) {
            Screens.click(list, "中药一 章节课");
        }
        Screens.click(list, lesson);
    }

    /** Confirms the download dialog the tap opened. */
    private static void confirm() throws Exception {
        Screens.waitTimed(() -> Screens.dialog().contains("缓存"));
        Screens.clickDialogHolding("缓存", "确定");
    }

    @Test
    public void lessonsAndHandoutAreDownloadedListedAndOpened() throws Exception {
        ChapterClassDowloadActivity download = openDownloads();

        DownloadManager3 downloads = DownloadManager3.getInstance();
        tapLesson(download, R.id.third_listview, "第一节 解表药概述");
        confirm(); // 确定缓存该视频课程么？
        Backend.waitFor(() -> downloads.getDownloadedInfoList("1").size() == 1);
        // The next lesson, in the same session: the list takes no tap within 1.5 s of the last
        // request (a debounce of repeated taps), so the user taps until it asks.
        Screens.waitTimed(() -> {
            tapLesson(download, R.id.third_listview, "第二节 发散风寒药");
            return Screens.dialog().contains("缓存");
        });
        confirm();
        Backend.waitFor(() -> downloads.getDownloadedInfoList("1").size() == 2);
        DownloadInfo video = downloads.getDownloadedInfoList("1").get(1);
        assertEquals("8402", video.getAlyurlid());
        assertTrue(new File(video.getFilesavepath()).length() > 44);

        // an item already downloaded is not fetched again
        tapLesson(download, R.id.third_listview, "第一节 解表药概述");
        assertEquals("您已缓存过该视频", ShadowToast.getTextOfLatestToast());
        assertEquals(2, downloads.getAllInfoList("1").size());

        Screens.tap(download.findViewById(R.id.jiangyi_ll)); // 讲义
        tapLesson(download, R.id.jiangyiclass_list_elv, "第一节 解表药概述");
        confirm(); // 确定缓存该课件么？
        Backend.waitFor(() -> downloads.getDownloadedInfoList("4").size() == 1);
        DownloadInfo handout = downloads.getDownloadedInfoList("4").get(0);

        // the cache screen lists the course with its three files, and its handout opens offline
        Screens.tap(download.findViewById(R.id.chakanhc_tvbar));
        MyBufferMemoryActivity cache = (MyBufferMemoryActivity) Backend.next(download);
        ListView courses = cache.findViewById(R.id.my_cache_lv);
        Backend.waitFor(() -> Screens.texts(cache).contains("中药学专业知识（一）"));
        assertEquals("3", ((android.widget.TextView) courses.getChildAt(0).findViewById(R.id.files_num_tv)).getText().toString());
        Screens.click(cache, "中药学专业知识（一）");
        BeDownloadedActivity downloaded = (BeDownloadedActivity) Backend.next(cache);
        Screens.tap(downloaded.findViewById(R.id.handout_ll)); // 讲义
        Backend.waitFor(() -> downloaded.findViewById(R.id.handout_lv) != null
                && Screens.find(downloaded.findViewById(R.id.handout_lv), "第一节 解表药概述") != null);
        Screens.click(downloaded.findViewById(R.id.handout_lv), "第一节 解表药概述");
        Activity look = Backend.next(downloaded);
        assertTrue(look instanceof PDFLookActivity);
        assertEquals(handout.getFilesavepath(), look.getIntent().getStringExtra("pdfPath"));
        assertEquals(View.VISIBLE, look.findViewById(R.id.id_pdfs).getVisibility());

        // a downloaded lesson plays offline, and back leaves the player
        Screens.tap(downloaded.findViewById(R.id.voide_ll)); // 视频
        Screens.click(downloaded.findViewById(R.id.downloaded_voide_lv), "第二节 发散风寒药");
        ActivityController<QuestionVideoActNew> player = Robolectric.buildActivity(QuestionVideoActNew.class,
                shadowOf(downloaded).getNextStartedActivity()).setup();
        assertEquals(video.getFilesavepath(), player.getIntent().getStringExtra("videoPath"));
        player.get().onBackPressed();
        player.pause().stop().destroy();

        // deleting a download removes its file and its row
        downloads.removeDownload(handout);
        assertFalse(new File(handout.getFilesavepath()).exists());
        assertTrue(downloads.getAllInfoList("4").isEmpty());
    }

    @Test
    public void aHandoutTappedAfterTheNetworkDropsAsksFirst() throws Exception {
        ChapterClassDowloadActivity download = openDownloads();
        Screens.tap(download.findViewById(R.id.jiangyi_ll)); // 讲义
        // the device loses its network before the handout's download starts
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapLesson(download, R.id.jiangyiclass_list_elv, "第一节 解表药概述");
        Screens.waitTimed(() -> Screens.dialog().contains("当前处于移动数据网络，确定继续？"));
    }

    /** 全部缓存 on the 讲义 tab, the network dropping while the handouts' links are asked for: the download asks first. */
    @Test
    public void cacheAllAfterTheNetworkDropsAsksFirst() throws Exception {
        ChapterClassDowloadActivity download = openDownloads();
        Screens.tap(download.findViewById(R.id.jiangyi_ll)); // 讲义
        Screens.tap(download.findViewById(R.id.huancunall_tv)); // 全部缓存
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.waitTimed(() -> Screens.dialog().contains("当前处于移动数据网络，确定继续？"));
    }

    /** 全部缓存 on the 讲义 tab caches the handout of a lesson whose video is already downloaded. */
    @Test
    public void cacheAllHandoutsTakesTheLessonWhoseVideoIsDownloaded() throws Exception {
        ChapterClassDowloadActivity download = openDownloads();
        DownloadManager3 downloads = DownloadManager3.getInstance();
        tapLesson(download, R.id.third_listview, "第一节 解表药概述");
        confirm(); // 确定缓存该视频课程么？
        Backend.waitFor(() -> downloads.getDownloadedInfoList("1").size() == 1);
        Screens.tap(download.findViewById(R.id.jiangyi_ll)); // 讲义
        tapLesson(download, R.id.jiangyiclass_list_elv, "第二节 发散风寒药");
        confirm(); // 确定缓存该课件么？
        Backend.waitFor(() -> downloads.getDownloadedInfoList("4").size() == 1);
        // the screen's next look at its downloads
        Screens.waitTimed(() -> download.allVideoInfos.size() == 1 && download.allLectureInfos.size() == 1);

        Screens.tap(download.findViewById(R.id.huancunall_tv)); // 全部缓存: the handout left
        confirm(); // 确定缓存选中的课件么？
        Backend.waitFor(() -> downloads.getNotFinishedInfoList("4").isEmpty());
        assertEquals(Arrays.asList("8401", "8402"), lessonIds(downloads.getAllInfoList("4")));
    }

    /** A second 全部缓存 (the first one cancelled, one handout cached alone since) caches each remaining handout under its own lesson. */
    @Test
    public void cacheAllAgainGivesEachHandoutItsOwnLesson() throws Exception {
        ChapterClassDowloadActivity download = openDownloads();
        DownloadManager3 downloads = DownloadManager3.getInstance();
        Screens.tap(download.findViewById(R.id.jiangyi_ll)); // 讲义
        Screens.tap(download.findViewById(R.id.huancunall_tv)); // 全部缓存
        Screens.waitTimed(() -> Screens.dialog().contains("确定缓存选中的课件么？"));
        Screens.clickDialogHolding("确定缓存选中的课件么？", "取消");

        tapLesson(download, R.id.jiangyiclass_list_elv, "第一节 解表药概述");
        confirm(); // 确定缓存该课件么？
        Backend.waitFor(() -> downloads.getDownloadedInfoList("4").size() == 1);
        Screens.waitTimed(() -> download.allLectureInfos.size() == 1); // the screen's next look at its downloads

        Screens.tap(download.findViewById(R.id.huancunall_tv)); // 全部缓存: the handout left
        confirm(); // 确定缓存选中的课件么？
        Backend.waitFor(() -> downloads.getAllInfoList("4").size() == 2 && downloads.getNotFinishedInfoList("4").isEmpty());
        assertEquals(Arrays.asList("8401", "8402"), lessonIds(downloads.getAllInfoList("4")));
        for (DownloadInfo handout : downloads.getAllInfoList("4")) {
            assertTrue(handout.getAlyurl(), handout.getAlyurl().endsWith("/" + handout.getAlyurlid() + ".pdf"));
        }
    }

    /** 全部缓存 on the 讲义 tab of the course in sections (下半期), with 100 videos cached: handouts count against the 100 handouts, not the videos. */
    @Test
    public void cacheAllHandoutsOfSectionsBesideAHundredVideos() throws Exception {
        DownloadRepository baijiayun = DownloadRepository.getIns(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 100; i++) { // BaijiaYun videos of the other exam's course, cached earlier
            DownloadInfo video = new DownloadInfo();
            video.setTerrace("3");
            video.setCourseid("201");
            video.setBjytvid(String.valueOf(10000 + i));
            video.setBjyvodid(String.valueOf(10000 + i));
            video.setBjytype(1);
            video.setDownloadtitle("第" + i + "讲");
            video.setFinishstate(1);
            baijiayun.newDownloadInfo(video);
        }
        DownloadManager3 downloads = DownloadManager3.getInstance();
        ChapterClassDowloadActivity download = openDownloads(true);
        Screens.tap(download.findViewById(R.id.jiangyi_ll)); // 讲义
        Screens.tap(download.findViewById(R.id.huancunall_tv)); // 全部缓存
        confirm(); // 确定缓存选中的课件么？ (not the limit of 100 videos)
        Backend.waitFor(() -> !downloads.getAllInfoList("4").isEmpty() && downloads.getNotFinishedInfoList("4").isEmpty());
        assertEquals(Arrays.asList("8411"), lessonIds(downloads.getAllInfoList("4")));
    }

    /** 全部缓存 on the 视频 tab of the course in sections (下半期), whose videos BaijiaYun plays, caches its lesson with the player's video id. */
    @Test
    public void cacheAllVideosOfSectionsPlayedByBaijiaYun() throws Exception {
        ChapterClassDowloadActivity download = openDownloads(true);
        Screens.tap(download.findViewById(R.id.huancunall_tv)); // 全部缓存
        confirm(); // 确定缓存选中的视频课程么？
        List<DownloadInfo> cached = DownloadRepository.getIns(download).getAllInfoList();
        assertEquals(1, cached.size());
        assertEquals("第一节 清热药概述", cached.get(0).getDownloadtitle());
        assertEquals("8411", cached.get(0).getBjytvid());
        assertEquals("8411", cached.get(0).getBjyvodid());
    }

    /** The lessons of the downloads, sorted. */
    private static List<String> lessonIds(List<DownloadInfo> infos) {
        List<String> ids = new ArrayList<>();
        for (DownloadInfo info : infos) {
            ids.add(info.getAlyurlid());
        }
        Collections.sort(ids);
        return ids;
    }

    /** 课堂's download button opens the download screen of the exam's course. */
    private static ChapterClassDowloadActivity openDownloads() throws Exception {
        return openDownloads(false);
    }

    /** The same, for the second term's module (下半期, 中药一 章节课（下）) when secondTerm. */
    private static ChapterClassDowloadActivity openDownloads(boolean secondTerm) throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Screens.click(main, "课堂");
        Backend.waitFor(() -> Screens.texts(main).contains("中药一 章节课"));
        if (secondTerm) {
            Screens.click(main, "下半期");
            Backend.waitFor(() -> Screens.texts(main).contains("中药一 章节课（下）"));
        }
        Screens.tap(main.findViewById(R.id.download_iv));
        ChapterClassDowloadActivity download = (ChapterClassDowloadActivity) Backend.next(main);
        if (secondTerm) { // the screen has learnt that BaijiaYun plays the module's videos
            Backend.waitFor(() -> download.videoSource == 3);
        }
        return download;
    }
}
