package com.prisavan.activities;

import android.content.Intent;
import android.widget.TextView;

import com.prisavan.Backend;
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
import static org.junit.Assert.assertTrue;

/** J11: a presale activity shows its deposit; its order's result page follows the payment state. */
@RunWith(RobolectricTestRunner.class)
public class DepositPresaleTest {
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

    private TextView result(String guid, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositOrderPayResultActivity.class)
                .putExtra("orderGuid", guid);
        return Backend.show(DepositOrderPayResultActivity.class, intent).findViewById(id);
    }

    @Test
    public void depositOrderStaysDueUntilPaid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositActActActivity.class)
                .putExtra("activityId", "9101");
        DepositActActActivity act = Backend.show(DepositActActActivity.class, intent);
        TextView name = act.findViewById(R.id.deposit_act_title_coursename);
        Backend.waitFor(() -> "精讲班定金预售".contentEquals(name.getText()));
        assertEquals("100", ((TextView) act.findViewById(R.id.deposit_act_money)).getText().toString());

        JSONObject order = new JSONObject(Backend.post(server, "/order/buycourse", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "commodityid", "5002", "zyActivityId", "9101"));
        TextView state = result(order.getString("orderguid"), R.id.purpose);
        Backend.waitFor(() -> "待付定金".contentEquals(state.getText()));
        TextView deposit = ((android.app.Activity) state.getContext()).findViewById(R.id.deposit);
        assertEquals("￥100.00", deposit.getText().toString());

        assertTrue(server.markOrderPaid(order.getString("orderid")));
        TextView paid = result(order.getString("orderguid"), R.id.purpose);
        Backend.waitFor(() -> "已付定金，待付尾款".contentEquals(paid.getText()));
    }
}
