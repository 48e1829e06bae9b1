package com.prisavan.activities;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.prisavan.Backend;
import com.prisavan.Screens;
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

/** J10: the wallet's consumption history lists paid orders only. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionDetailsTest {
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
    public void listsThePaidOrder() throws Exception {
        Backend.post(server, "/order/buycourse", "uid", account.getUid(), "sessionid", account.getSessionid(), "commodityid", "5001");
        String paid = JsonParser.parseString(Backend.post(server, "/order/buycourse", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "commodityid", "6001")).getAsJsonObject().get("orderid").getAsString();
        assertTrue(server.markOrderPaid(paid));
        ConsumptionDetailsActivity screen = Robolectric.buildActivity(ConsumptionDetailsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.consumption_details_lv);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Backend.waitFor(() -> rows.getCount() > 0);
        assertEquals(1, rows.getCount());
        StringBuilder shown = new StringBuilder();
        shown.append(Screens.texts(rows.getView(0, null, list)));
        assertTrue(shown.toString(), shown.toString().contains("-99.00"));
    }
}
