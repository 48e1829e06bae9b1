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
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** J12: the VIP centre of a course shows its rights and price; it stays "open" until a tier is paid. */
@RunWith(RobolectricTestRunner.class)
public class VipCentreTest {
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

    private VipCentreActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCentreActivity.class)
                .putExtra("courseId", "301").putExtra("categoryId", "1500");
        VipCentreActivity screen = Backend.show(VipCentreActivity.class, intent);
        TextView rights = screen.findViewById(R.id.member_rights_txt);
        Backend.waitFor(() -> rights.getText().toString().contains("2项"));
        return screen;
    }

    @Test
    public void priceDialogAndGateUntilPaid() throws Exception {
        VipCentreActivity screen = open();
        TextView buy = screen.findViewById(R.id.id_to_buy);
        Backend.waitFor(() -> "立即开通".contentEquals(buy.getText()));
        buy.performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Dialogs.text(ShadowDialog.getLatestDialog()).contains("确认支付99.00学币"));

        String orderId = new JSONObject(Backend.post(server, "/order/buymember", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "memberSystemid", "6001")).getString("orderid");
        TextView again = open().findViewById(R.id.id_to_buy);
        Backend.waitFor(() -> "立即开通".contentEquals(again.getText()));
        assertTrue(server.markOrderPaid(orderId));
        TextView paid = open().findViewById(R.id.id_to_buy);
        Backend.waitFor(() -> "立即续费".contentEquals(paid.getText()));
    }
}
