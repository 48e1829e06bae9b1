package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order left unpaid shows and is paid from my orders' 待支付 at the price it was left at (its coupon taken off once);
 * my orders list the paid order with its details; on an exam whose orders page offers invoices
 * (template 0, exam 1600) an invoice can be asked for up to the amount paid, and its record shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class InvoiceApplyTest {
    private static final String DATE_TIME = "20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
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
    public void paidOrderIsInvoicedUpToItsAmount() throws Exception {
        SafePaymentTest.payByAlipay(SafePaymentTest.payPage("专业知识一 精讲班"));
        Screens.clickDialog("取消");
        MainActivity main = Backend.chooseExam("中药");
        Activity due = myOrders(main);
        // left unpaid at Alipay, the order waits under 待支付; 立即购买 opens its payment page, which takes
        // 新人立减20 off once: 确认支付 ￥279.00, as it was at first
        Screens.tap(due.findViewById(R.id.payment_to_be_made_ll));
        shadowOf(Looper.getMainLooper()).idle(); // 待支付's list takes 全部's place before it is read
        Backend.waitFor(() -> Screens.texts(due).contains("药学专业知识（一）-专业知识一 精讲班\n"));
        // its details ask the price it was left at, the coupon taken off
        Screens.click(due, "药学专业知识（一）-专业知识一 精讲班");
        Activity unpaid = Backend.next(due);
        Backend.waitFor(() -> Screens.texts(unpaid).contains("需付款\n"));
        assertEquals("￥279.00", ((TextView) unpaid.findViewById(R.id.order_amountdue_tv)).getText().toString());
        Screens.click(due, "立即购买");
        SafePaymentActivity pay = (SafePaymentActivity) Backend.next(due);
        Backend.waitFor(() -> Screens.texts(pay).contains("新人立减20\n"));
        assertEquals("279.00", ((TextView) pay.findViewById(R.id.pay_safe_tv_order_price)).getText().toString());
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(pay)));
        Screens.tap(main.findViewById(R.id.myfragment_my_order_rl));
        Activity orders = Backend.next(main);
        assertTrue(orders instanceof MyOrderActivity);
        Backend.waitFor(() -> Screens.texts(orders).contains("药学专业知识（一）-专业知识一 精讲班\n"));
        assertTrue(Screens.texts(orders).contains("已付款\n"));
        Screens.click(orders, "药学专业知识（一）-专业知识一 精讲班");
        Activity details = Backend.next(orders);
        assertTrue(details instanceof OrderDetailsActivity);
        Backend.waitFor(() -> Screens.texts(details).matches("(?s).*\n" + DATE_TIME + "\n.*"));

        Screens.tap(orders.findViewById(R.id.request_an_invoice_tv));
        Activity apply = Backend.next(orders);
        assertTrue(apply instanceof InvoiceApplyActivity);
        Backend.waitFor(() -> Screens.texts(apply).contains("279.00元\n"));
        Screens.tap(apply.findViewById(R.id.id_personal));
        assertTrue(!apply.findViewById(R.id.id_tv_number_value).isShown()); // a person has no taxpayer number
        ((EditText) apply.findViewById(R.id.id_tv_heart_value)).setText("张三");
        ((EditText) apply.findViewById(R.id.id_et_email)).setText("a@b.cn");
        ((EditText) apply.findViewById(R.id.id_et_money)).setText("300");
        Screens.tap(apply.findViewById(R.id.id_commit));
        assertTrue(Screens.dialog().contains("输入开票金额超出可开票金额"));
        assertNull(shadowOf(apply).peekNextStartedActivity());
        ((EditText) apply.findViewById(R.id.id_et_money)).setText("100");
        Screens.tap(apply.findViewById(R.id.id_commit));
        assertTrue(Backend.next(apply) instanceof InvoiceApplySuccessActivity);

        Screens.tap(orders.findViewById(R.id.request_an_invoice_tv));
        Activity again = Backend.next(orders);
        Backend.waitFor(() -> Screens.texts(again).contains("179.00元\n"));
        Screens.tap(again.findViewById(R.id.id_invoice_records));
        Activity records = Backend.next(again);
        Backend.waitFor(() -> Screens.texts(records).matches("(?s).*" + DATE_TIME + "\n.*"));
        Screens.click(records, "￥100.00");
        Activity invoice = Backend.next(records);
        assertTrue(invoice instanceof InvoiceDetailsActivity);
        Backend.waitFor(() -> Screens.texts(invoice).contains("张三\n"));
        assertTrue(Screens.texts(invoice).contains("待审核\n"));
        assertTrue(!invoice.findViewById(R.id.id_recipient_value).isShown()); // an e-invoice is not posted
    }

    @Test
    public void amountOfALonePointIsAskedForAgain() throws Exception {
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(SafePaymentTest.payPage("专业知识一 精讲班"))));
        MainActivity main = Backend.chooseExam("中药");
        Activity orders = myOrders(main);
        Backend.waitFor(() -> Screens.texts(orders).contains("已付款\n"));
        Screens.tap(orders.findViewById(R.id.request_an_invoice_tv));
        Activity apply = Backend.next(orders);
        Backend.waitFor(() -> Screens.texts(apply).contains("279.00元\n"));
        Screens.tap(apply.findViewById(R.id.id_personal));
        ((EditText) apply.findViewById(R.id.id_tv_heart_value)).setText("张三");
        ((EditText) apply.findViewById(R.id.id_et_email)).setText("a@b.cn");
        ((EditText) apply.findViewById(R.id.id_et_money)).setText(".");
        Screens.tap(apply.findViewById(R.id.id_commit));
        assertEquals("请输入开票金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apply).peekNextStartedActivity());
    }

    @Test
    public void orderLookedUpByItsStateShowsItsDetails() throws Exception {
        String session = App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid();
        String orderId = new JSONObject(Backend.post(server, "/order/buycourse", "sessionid", session, "commodityid", "5001"))
                .getString("orderid");
        assertTrue(server.markOrderPaid(orderId));
        // opened with a state: the order is found in the paid list first, then its details are asked for
        Activity details = Backend.show(OrderDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("state", "1").putExtra("categoryId", "1414").putExtra("OrderId", orderId));
        Backend.waitFor(() -> Screens.texts(details).contains("已付款\n"));
        assertTrue(Screens.texts(details).contains(orderId + "\n"));
    }

    /** My orders, opened from the home's 我的 tab. */
    private static Activity myOrders(MainActivity main) throws Exception {
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "我的") != null);
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.myfragment_my_order_rl) != null);
        Screens.tap(main.findViewById(R.id.myfragment_my_order_rl));
        return Backend.next(main);
    }
}
