package com.prisavan.activities;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.Backend;
import com.prisavan.fragments.bktk_module.HotHeadlinesFragment;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 考试资讯: the hot headlines list opens an article, which counts the visit and recommends others. */
@RunWith(RobolectricTestRunner.class)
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
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotHeadlinesFragment()).commitNow();
        ListView list = host.findViewById(R.id.list_hothead_lv);
        Backend.waitFor(() -> list.getAdapter().getCount() > 2);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        View row = adapter.getWrappedAdapter().getView(0, null, list);
        assertEquals("执业药师考试报名时间公布", ((TextView) row.findViewById(R.id.examination_encyclopedia_home_ry_title)).getText());
        row.findViewById(R.id.id_hothead_ly).performClick();

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("9001", open.getStringExtra("mArticleId"));
        ExaminationEncyclopediaContentHomeActivity article =
                Robolectric.buildActivity(ExaminationEncyclopediaContentHomeActivity.class, open).setup().get();
        RecyclerView others = article.findViewById(R.id.examination_encyclopedia_content_home_ry);
        Backend.waitFor(() -> others.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> shown = others.getAdapter();
        assertEquals(3, shown.getItemCount()); // the column's two other articles, then the footer row
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder h = shown.createViewHolder(others, shown.getItemViewType(i));
            shown.bindViewHolder(h, i);
            titles.append(((TextView) h.itemView.findViewById(R.id.examination_encyclopedia_home_ry_title)).getText()).append(';');
        }
        assertEquals("考试大纲有哪些变化;药学专业知识复习方法;", titles.toString());
        assertTrue(Backend.post(server, "/article/selectArticleListSmall", "columnid2", "31", "type", "1")
                .contains("\"visitnum\":\"121\""));

        // sharing needs WeChat, which is not on the device
        article.findViewById(R.id.examination_encyclopedia_content_home_share).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.exclusive_card_popup_wx).performClick();
        assertEquals("安装微信可分享", ShadowToast.getTextOfLatestToast());
    }
}
