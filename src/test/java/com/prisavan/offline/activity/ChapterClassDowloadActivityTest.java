package com.prisavan.offline.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prisavan.Backend;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager3;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.download.activities.MyBufferMemoryActivity;
import com.prisavan.offline.fragment.SelectDowloadjiangyifragment;
import com.prisavan.offline.fragment.SelectDowloadshipingfragment;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a lesson's video and handout for download, see them cached, open the handout, delete it. */
@RunWith(RobolectricTestRunner.class)
public class ChapterClassDowloadActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
        // as App.initApp does once the user has agreed (its WeChat SDK does not load on the JVM)
        org.xutils.x.Ext.init(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Module 12 of course 201 as ClassFragment passes it: one chapter, one section, lessons 8001 (free) and 8002. */
    private static Intent chapterIntent() {
        String chapters = "{\"grade\":\"3\",\"list\":[{\"one\":\"精讲课堂\",\"onelist\":[{\"two\":\"第一节\",\"isbuy\":\"0\",\"isfree\":\"1\","
                + "\"twolist\":[{\"vid\":\"8001\",\"title\":\"第一讲 药物与药学专业知识\",\"isbuy\":\"0\",\"isfree\":\"1\",\"video_size\":\"0\"},"
                + "{\"vid\":\"8002\",\"title\":\"第二讲 药物的结构与作用\",\"isbuy\":\"0\",\"isfree\":\"0\",\"video_size\":\"0\"}]}]}]}";
        return new Intent(RuntimeEnvironment.getApplication(), ChapterClassDowloadActivity.class)
                .putExtra("chaptersAndLessons", chapters).putExtra("courseId", "201")
                .putExtra("courseTitle", "专业知识一").putExtra("module", "12")
                .putExtra("moduleTile", "精讲课堂").putExtra("grade", "3");
    }

    /** Taps the first lesson of the first section, as in the nested list of the chapter. */
    private static void tapFirstLesson(Fragment fragment, int listId) {
        ExpandableListView chapters = fragment.getView().findViewById(listId);
        chapters.expandGroup(0);
        ExpandableListView section = (ExpandableListView) chapters.getExpandableListAdapter()
                .getChildView(0, 0, true, null, chapters);
        section.expandGroup(0);
        section.performItemClick(null, 1, 0);
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
    }

    private static <T> T fragment(ChapterClassDowloadActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void chosenVideoAndHandoutAreDownloadedListedAndOpened() throws Exception {
        ChapterClassDowloadActivity activity = Robolectric.buildActivity(ChapterClassDowloadActivity.class, chapterIntent())
                .setup().get();
        // the lesson not bought and not free is not offered
        assertEquals(1, activity.chaptersAndLessons.getList().get(0).getOnelist().get(0).getTwolist().size());

        tapFirstLesson(fragment(activity, SelectDowloadshipingfragment.class), R.id.third_listview);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog(); // 确定缓存该视频课程么？
        DownloadManager3 downloads = DownloadManager3.getInstance();
        Backend.waitFor(() -> downloads.getDownloadedInfoList("1").size() == 1);
        DownloadInfo video = downloads.getDownloadedInfoList("1").get(0);
        assertEquals("8001", video.getAlyurlid());
        assertTrue(new File(video.getFilesavepath()).length() > 44);

        ShadowDialog.reset();
        tapFirstLesson(fragment(activity, SelectDowloadjiangyifragment.class), R.id.jiangyiclass_list_elv);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog(); // 确定缓存该课件么？
        Backend.waitFor(() -> downloads.getDownloadedInfoList("4").size() == 1);
        DownloadInfo handout = downloads.getDownloadedInfoList("4").get(0);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(handout.getFilesavepath()).toPath()), "ISO-8859-1")
                .startsWith("%PDF"));

        // an item already downloaded is not fetched again
        tapFirstLesson(fragment(activity, SelectDowloadshipingfragment.class), R.id.third_listview);
        assertEquals("您已缓存过该视频", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getAllInfoList("1").size());

        // the cache screen lists the course with both files, and its handout opens offline
        activity.findViewById(R.id.chakanhc_tvbar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        MyBufferMemoryActivity cache = Robolectric.buildActivity(MyBufferMemoryActivity.class, next).setup().get();
        ListView courses = cache.findViewById(R.id.my_cache_lv);
        assertEquals(1, courses.getAdapter().getCount());
        View row = courses.getAdapter().getView(0, null, courses);
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.files_num_tv)).getText().toString());
        courses.performItemClick(row, 0, 0);
        BeDownloadedActivity downloaded = Robolectric.buildActivity(BeDownloadedActivity.class,
                shadowOf(cache).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView pdfs = null;
        for (Fragment f : downloaded.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.prisavan.download.fragments.BeDownloadedPDFFragment) {
                pdfs = (ListView) ((ListView) f.getView().findViewById(R.id.handout_lv));
            }
        }
        pdfs.performItemClick(pdfs.getAdapter().getView(0, null, pdfs), 0, 0);
        Intent open = shadowOf(downloaded).getNextStartedActivity();
        assertEquals(PDFLookActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(handout.getFilesavepath(), open.getStringExtra("pdfPath"));
        PDFLookActivity look = Robolectric.buildActivity(PDFLookActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, look.findViewById(R.id.id_pdfs).getVisibility());

        // deleting a download removes its file and its row
        downloads.removeDownload(handout);
        assertFalse(new File(handout.getFilesavepath()).exists());
        assertTrue(downloads.getAllInfoList("4").isEmpty());
    }

    @Test
    public void serverRefusesLessonsNotBought() throws Exception {
        String sessionid = Backend.login(server).getSessionid();
        String reply = Backend.post(server, "/knowPoint/getVideocodeBatch", "sessionid", sessionid, "courseid", "201",
                "type", "12", "channelnumber", "8002");
        assertTrue(reply, reply.contains("\"errcode\":10004"));
    }
}
