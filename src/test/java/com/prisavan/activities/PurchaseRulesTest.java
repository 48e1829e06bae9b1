package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a purchase opens, seen on the goods pages: the goods bought and what it holds, until it expires. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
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

    /** A goods page as the shop's goods grid opens it, once the goods has loaded. */
    private CommodityDetailsActivity goods(String id, String title) throws Exception {
        // Every goods page gets courseId 202, as the shop grid passes it.
        CommodityDetailsActivity page = Backend.show(CommodityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class).putExtra("id", id).putExtra("courseId", "202"));
        Backend.waitFor(() -> Screens.texts(page).contains(title));
        return page;
    }

    private static String button(Activity page) {
        // btn_go's label tells whether the goods is held: 立即学习 when held, otherwise starting with
        // 立即购买.
        return ((TextView) page.findViewById(R.id.btn_go)).getText().toString();
    }

    /** The free trial goods 5003 (0.00, paid at once) opens itself, not 5002 of the same course. */
    @Test
    public void freeGoodsOpensOnlyItself() throws Exception {
        SafePaymentActivity pay = SafePaymentTest.checkout(goods("5003", "法规 免费体验课"));
        assertEquals("0.00", ((TextView) pay.findViewById(R.id.pay_safe_tv_order_price)).getText().toString());
        Screens.tap(pay.findViewById(R.id.pay_safe_cb_alipay_container));
        Screens.tap(pay.findViewById(R.id.pay_safe_ll_sure_pay));
        // A 0.00 order still goes through the pay button to the success page.
        assertTrue(Backend.next(pay) instanceof SuccessPayActivity);

        assertEquals("立即学习", button(goods("5003", "法规 免费体验课")));
        // startsWith, because the label may go on past 立即购买.
        assertTrue(button(goods("5002", "法规 协议班")).startsWith("立即购买"));
        // it is sold for 7 days: past them it is offered again
        server.advanceClock(8L * 86400000L);
        Backend.login(server);
        assertTrue(button(goods("5003", "法规 免费体验课")).startsWith("立即购买"));
    }

    /** The VIP (6001, sold for 180 days) is offered again once its days have run out. */
    @Test
    public void vipRunsOut() throws Exception {
        Backend.buyPaid(server, "6001");
        // 181 days is one past the 180; 181 × 86,400,000 = 15,638,400,000 ms needs the long
        // literal.
        server.advanceClock(181L * 86400000L);
        Backend.login(server);
        VipCentreActivity vip = Backend.show(VipCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), VipCentreActivity.class)
                .putExtra("courseId", "301").putExtra("categoryId", "1500"));
        TextView rights = vip.findViewById(R.id.member_rights_txt);
        // The rights text shows that the VIP data has loaded, so the button label is not read
        // before it.
        Backend.waitFor(() -> rights.getText().toString().contains("2项"));
        assertEquals("立即开通", ((TextView) vip.findViewById(R.id.id_to_buy)).getText().toString());
    }
}
