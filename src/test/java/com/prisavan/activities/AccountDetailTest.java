package com.prisavan.activities;

import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.Screens;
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

/** J14: the promotion account shows what can be withdrawn and opens its records, all of them and the withdrawals only. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailTest {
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
    public void listsCommissionsAndWithdrawals() throws Exception {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView withdrawable = account.findViewById(R.id.id_withdrawal_money);
        Backend.waitFor(() -> "30.0".equals(withdrawable.getText().toString()));
        account.findViewById(R.id.id_tv_look_account).performClick();
        AccountDetailActivity screen = Robolectric.buildActivity(AccountDetailActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> screen.accountList.size() == 1);
        assertEquals("推荐奖励", screen.accountList.get(0).getTitle());
        StringBuilder shown = new StringBuilder();
        shown.append(Screens.texts(screen.findViewById(R.id.account_detail_fl)));
        assertTrue(shown.toString().contains("￥30.00"));

        Backend.post(server, "/fanli/withdrawals", "uid", "10001", "sessionid",
                com.prisavan.App.loadAccount(screen).getSessionid(), "amount", "10", "openId", "o1", "nickName", "wx");
        screen.findViewById(R.id.account_tab_withdrawal).performClick();
        Backend.waitFor(() -> screen.accountList.size() == 1 && "提现(wx)".equals(screen.accountList.get(0).getTitle()));
        assertTrue(((TextView) screen.findViewById(R.id.account_tab_withdrawal)).isSelected());
    }
}
