package com.prisavan.activities;

import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: an invoice can be asked for up to the amount paid, and no more. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceApplyTest {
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
    public void invoiceUpToThePaidAmount() throws Exception {
        String order = JsonParser.parseString(Backend.post(server, "/order/buycourse", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "commodityid", "6001")).getAsJsonObject().get("orderid").getAsString();
        server.markOrderPaid(order);
        InvoiceApplyActivity screen = Robolectric.buildActivity(InvoiceApplyActivity.class).setup().get();
        TextView max = screen.findViewById(R.id.id_max_money);
        Backend.waitFor(() -> max.getText().toString().equals("99.00元"));
        screen.findViewById(R.id.id_personal).performClick();
        ((EditText) screen.findViewById(R.id.id_tv_heart_value)).setText("张三");
        ((EditText) screen.findViewById(R.id.id_et_email)).setText("a@b.cn");
        ((EditText) screen.findViewById(R.id.id_et_money)).setText("100");
        screen.findViewById(R.id.id_commit).performClick();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("输入开票金额超出可开票金额"));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());

        ((EditText) screen.findViewById(R.id.id_et_money)).setText("50");
        screen.findViewById(R.id.id_commit).performClick();
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(InvoiceApplySuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Backend.post(server, "/userInfo/findInvoiceSurplus", "uid", account.getUid(),
                "sessionid", account.getSessionid()).contains("\"suplus\":\"49.00\""));
    }
}
