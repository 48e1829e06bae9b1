package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's recharge is an order of its own that stays unpaid (the balance stays); its details list what was paid, when. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ConsumptionDetailsTest {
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
    public void rechargeStaysUnpaidAndPaidOrdersAreListed() throws Exception {
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(SafePaymentTest.payPage("专业知识一 精讲班"))));
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.wallet_ll) != null);
        Screens.tap(main.findViewById(R.id.wallet_ll));
        Activity wallet = Backend.next(main);
        assertTrue(wallet instanceof MyWalletActivity);
        Backend.waitFor(() -> Screens.texts(wallet).contains("100学币\n"));
        Screens.click(wallet, "100学币");
        Screens.tap(wallet.findViewById(R.id.immediate_recharge_tv));
        Activity pay = Backend.next(wallet);
        Backend.waitFor(() -> Screens.texts(pay).contains("确认支付：￥100.00\n"));
        assertTrue(SystemClock.elapsedRealtime() < 3000); // Alipay's PayTask refuses before any network (see SafePaymentTest)
        Screens.tap(pay.findViewById(R.id.pay_safe_ll_sure_pay));
        Backend.waitFor(() -> Screens.dialog().contains("支付失败"));
        assertFalse(pay.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wallet ignores a tap within a second of the last
        Screens.tap(wallet.findViewById(R.id.detailed_ll));
        Activity details = Backend.next(wallet);
        assertTrue(details instanceof ConsumptionDetailsActivity);
        Backend.waitFor(() -> Screens.texts(details).matches("(?s).*专业知识一 精讲班\n订单号：\\d+\n20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n-279.00\n.*"));
        assertFalse(Screens.texts(details).contains("学币")); // the unpaid recharge is not among them
    }

    /** A custom amount stays within 100000 wherever it is edited: a digit typed in front, the point taken out. */
    @Test
    public void customAmountStaysWithinTheLimit() throws Exception {
        MyWalletActivity wallet = Backend.show(MyWalletActivity.class, new Intent());
        EditText amount = wallet.findViewById(R.id.id_txt_number);
        Screens.tap(amount);
        for (char c : "10000.5".toCharArray()) {
            amount.getText().append(c);
        }
        amount.getText().insert(0, "9");
        amount.getText().delete(5, 6);
        assertEquals("10000.5", amount.getText().toString());
    }
}
