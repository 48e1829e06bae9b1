package com.prisavan.activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.bean.Account;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的通知: opening a notice shows it and lowers the unread count. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private BackendServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        account = Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openingANoticeMarksItRead() throws Exception {
        String unread = "/notice/getUnreadNum";
        assertTrue(Backend.post(server, unread, "sessionid", account.getSessionid()).contains("\"unRead\":2"));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.notices_list_xl);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());

        NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        TextView title = page.findViewById(R.id.notice_title_tv);
        Backend.waitFor(() -> title.getText().length() > 0);
        assertTrue(Backend.post(server, unread, "sessionid", account.getSessionid()).contains("\"unRead\":1"));
    }
}
