package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: a presale activity's goods are ordered by paying the deposit; the order's page follows the payment state. */
@RunWith(RobolectricTestRunner.class)
public class DepositPresaleTest {
    private static final String ROW = "药事管理与法规-法规 协议班";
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

    /** The activity page as a live room's presale envelope opens it, with the goods row tapped. */
    private DepositActActActivity chooseGoods() throws Exception {
        DepositActActActivity act = Backend.show(DepositActActActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepositActActActivity.class).putExtra("activityId", "9101"));
        Backend.waitFor(() -> Screens.find(act.getWindow().getDecorView(), ROW) != null);
        assertEquals("精讲班定金预售", ((TextView) act.findViewById(R.id.deposit_act_title_coursename)).getText().toString());
        assertEquals("100", ((TextView) act.findViewById(R.id.deposit_act_money)).getText().toString());
        Screens.click(act, ROW);
        act.findViewById(R.id.deposit_act_now_pay_deposit).performClick();
        return act;
    }

    private static String shown(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void depositOrderStaysDueUntilPaid() throws Exception {
        Activity pay = Backend.next(chooseGoods());
        assertTrue(pay instanceof DepositOrderPayActivity);
        Backend.waitFor(() -> "￥100.00".equals(shown(pay, R.id.sure_price)));
        assertEquals("法规 协议班", shown(pay, R.id.commodity_title));

        String guid = pay.getIntent().getStringExtra("orderGuid");
        String orderId = new JSONObject(Backend.post(server, "/order/getOrderDetail", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "orderguid", guid)).getString("orderid");
        assertTrue(server.markOrderPaid(orderId));
        Activity rest = Backend.show(DepositOrderPayActivity.class, pay.getIntent());
        Backend.waitFor(() -> "￥699.00".equals(shown(rest, R.id.retainage)));
        assertEquals("￥100.00", shown(rest, R.id.deposit));
    }

    @Test
    public void boughtGoodsAreNotOrderedAgain() throws Exception {
        JSONObject order = new JSONObject(Backend.post(server, "/order/buycourse", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "commodityid", "5002"));
        assertTrue(server.markOrderPaid(order.getString("orderid")));
        DepositActActActivity act = chooseGoods();
        assertTrue(Screens.dialog(), Screens.dialog().contains("请勿重复购买"));
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
