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

import java.lang.reflect.Field;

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
        CommodityDetailsActivity page = Backend.show(CommodityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class).putExtra("id", id).putExtra("courseId", "202"));
        Backend.waitFor(() -> Screens.texts(page).contains(title));
        return page;
    }

    private static String button(Activity page) {
        return ((TextView) page.findViewById(R.id.btn_go)).getText().toString();
    }

    /** The free trial goods 5003 (0.00, paid at once) opens itself, not 5002 of the same course. */
    @Test
    public void freeGoodsOpensOnlyItself() throws Exception {
        CommodityDetailsActivity free = goods("5003", "法规 免费体验课");
        // the user's coupons have come (the seed user holds one): buying goes through the order confirmation
        Field hasCoupons = CommodityDetailsActivity.class.getDeclaredField("hasOrders");
        hasCoupons.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                return hasCoupons.getBoolean(free);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Screens.tap(free.findViewById(R.id.btn_go));
        Activity confirm = Backend.next(free);
        assertTrue(confirm instanceof ConfirmationOrdersActivity);
        Backend.waitFor(() -> "￥0.00".contentEquals(((TextView) confirm.findViewById(R.id.id_total)).getText()));
        Screens.tap(confirm.findViewById(R.id.id_pay));
        Activity pay = Backend.next(confirm);
        Screens.tap(pay.findViewById(R.id.pay_safe_cb_alipay_container));
        Screens.tap(pay.findViewById(R.id.pay_safe_ll_sure_pay));
        assertTrue(Backend.next(pay) instanceof SuccessPayActivity);

        assertEquals("立即学习", button(goods("5003", "法规 免费体验课")));
        assertTrue(button(goods("5002", "法规 协议班")).startsWith("立即购买"));
        // it is sold for 7 days: past them it is offered again
        server.advanceClock(8L * 86400000L);
        Backend.login(server);
        assertTrue(button(goods("5003", "法规 免费体验课")).startsWith("立即购买"));
    }

    /** A course whose purchase has expired shows its message; bought again, it opens. */
    @Test
    public void expiredCourseOpensWhenBoughtAgain() throws Exception {
        Backend.buyPaid(server, "5001");
        server.advanceClock(400L * 86400000L);
        Backend.login(server);
        QuizActivity quiz = Backend.show(QuizActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(quiz.getWindow().getDecorView(), "药学专业知识（一）") != null);
        Screens.click(quiz, "药学专业知识（一）");
        Backend.waitFor(() -> Screens.dialog().contains("课程已过期，申请重学通过后方可继续学习~"));
        Screens.clickDialog("取消");
        Backend.buyPaid(server, "5001");
        Screens.click(quiz, "药学专业知识（一）");
        assertTrue(Backend.next(quiz) instanceof MyQuestionListActivity);
    }

    /** The VIP (6001, sold for 180 days) is offered again once its days have run out. */
    @Test
    public void vipRunsOut() throws Exception {
        Backend.buyPaid(server, "6001");
        server.advanceClock(181L * 86400000L);
        Backend.login(server);
        VipCentreActivity vip = Backend.show(VipCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), VipCentreActivity.class)
                .putExtra("courseId", "301").putExtra("categoryId", "1500"));
        TextView rights = vip.findViewById(R.id.member_rights_txt);
        Backend.waitFor(() -> rights.getText().toString().contains("2项"));
        assertEquals("立即开通", ((TextView) vip.findViewById(R.id.id_to_buy)).getText().toString());
    }
}
