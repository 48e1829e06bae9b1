/*
 * Checks the 考试资讯 tab under 发现 for exam 护士 under Robolectric against a per-test BackendServer. One
 * test opens a hot headline into ExaminationEncyclopediaContentHomeActivity and waits for its list
 * of other articles. It then tries WeChat sharing, which can only end in a toast because WeChat is
 * not installed. The other test switches to another tab and back to check that the headlines load
 * again. Tabs are chosen by their index in cus_tablayout: 2 is 考试资讯 and 0 is 考前知识点.
 */
package com.prisavan.activities;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 发现 tab's exam news: a hot headline opens its article, which recommends the column's others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DiscoverNewsTest {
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

    @Test
    public void headlineOpensArticleWithRecommendations() throws Exception {
        MainActivity main = Backend.chooseExam("护士");
        Screens.click(main, "发现");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "考试资讯") != null);
        // Tapping the tab's own view selects it the way a user would.
        Screens.tap(((TabLayout) main.findViewById(R.id.cus_tablayout)).getTabAt(2).view); // 考试资讯
        Backend.waitFor(() -> Screens.texts(main).contains("护士资格考试报名入口开通"));
        // Both headlines are listed, so the column holds more than the one opened.
        assertTrue(Screens.texts(main).contains("护士资格考试时间安排"));
        // The title is clicked inside its id_hothead_ly row, the part of the headline that opens
        // the article.
        Screens.clickIn(main.getWindow().getDecorView(), "护士资格考试报名入口开通", R.id.id_hothead_ly);
        Activity article = Backend.next(main);
        assertTrue(article instanceof ExaminationEncyclopediaContentHomeActivity);
        RecyclerView others = article.findViewById(R.id.examination_encyclopedia_content_home_ry);
        // The adapter must be set before the recommended titles can be read from the list.
        Backend.waitFor(() -> others.getAdapter() != null && Screens.texts(article).contains("专业实务高频考点梳理"));
        assertTrue(Screens.texts(article).contains("护士资格考试时间安排"));

        // sharing needs WeChat, which is not on the device
        Screens.tap(article.findViewById(R.id.examination_encyclopedia_content_home_share));
        // The share sheet is a PopupWindow, so it is taken from the application's shadow rather
        // than from the activity's views.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.tap(popup.getContentView().findViewById(R.id.exclusive_card_popup_wx));
        // The toast's text shows that sharing stopped at the missing WeChat check.
        assertEquals("安装微信可分享", ShadowToast.getTextOfLatestToast());
    }

    /** Back to 考试资讯 after 考前知识点, the headlines show again. */
    @Test
    public void newsShowAgainAfterAnotherTab() throws Exception {
        MainActivity main = Backend.chooseExam("护士");
        Screens.click(main, "发现");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "考试资讯") != null);
        TabLayout tabs = main.findViewById(R.id.cus_tablayout);
        Screens.tap(tabs.getTabAt(2).view); // 考试资讯
        Backend.waitFor(() -> Screens.texts(main).contains("护士资格考试报名入口开通"));
        Screens.tap(tabs.getTabAt(0).view); // 考前知识点
        // Waiting for the headline to disappear proves the other tab really replaced the list.
        // Without it, the last wait could pass on views left over from before the switch.
        Backend.waitFor(() -> !Screens.texts(main).contains("护士资格考试报名入口开通"));
        Screens.tap(tabs.getTabAt(2).view);
        Backend.waitFor(() -> Screens.texts(main).contains("护士资格考试报名入口开通"));
    }
}
