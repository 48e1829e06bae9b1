/*
 * Tests the signing of a paid course's agreement and exposes its steps as static helpers. The
 * order is paid through SafePaymentTest's Alipay flow and then marked paid on the server. myOrders
 * reaches the order list from 我的, and fill and place complete the SignAnAgreementActivity form in
 * two rounds of checks. sign then confirms the e-mail with the code the server recorded and signs
 * in AgreementDetailsActivity. The helpers run in that order on one form, since each takes the
 * screen the previous submit opened.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A paid course that needs an agreement offers 签署协议 on its order; the form checks the ID number,
 * the e-mail is confirmed by its code, the agreement is signed and the order then shows it (查看协议).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SignAgreementTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
        Backend.acceptAgreement();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shows a new MainActivity on each call, so the order list is loaded from the server's current
     * state. Being static and package-private, it can be called from other tests in this package.
     */
    static Activity myOrders() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.order_ll) != null);
        Screens.tap(main.findViewById(R.id.order_ll));
        return Backend.next(main);
    }

    /** Fills the agreement form for name, a 身份证 numbered id, and submits it. */
    static void fill(Activity form, String name, String id) throws Exception {
        Backend.waitFor(() -> ((TextView) form.findViewById(R.id.text_usercity)).length() > 0); // the user's details came
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        Screens.tap(form.findViewById(R.id.id_select_tv)); // 证件类型
        // clickDialog picks the 身份证 option in the dialog that the 证件类型 row opens.
        Screens.clickDialog("身份证");
        ((EditText) form.findViewById(R.id.et_identifier_number)).setText(id);
        ((EditText) form.findViewById(R.id.et_mobile_number)).setText("13800000001");
        ((EditText) form.findViewById(R.id.et_email)).setText("zhangsan@example.cn");
        Screens.tap(form.findViewById(R.id.tv_submit));
    }

    /** Chooses the exam period and the place on the form, and submits it. */
    static void place(Activity form) throws Exception {
        Screens.tap(form.findViewById(R.id.rl_time));
        // The exam period is chosen in a dialog by its date text.
        Screens.clickDialog("2027-10-23");
        Screens.tap(form.findViewById(R.id.layout_choose_city));
        // The district picker's lists are clicked in order, and its result is delivered to the
        // form by hand. This pairs the intent the form started it with and the picker's code and
        // data.
        Activity picker = Backend.next(form);
        Screens.click(picker, "广东");
        Screens.click(picker, "深圳市");
        Screens.click(picker, "南山区");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) form.findViewById(R.id.et_address)).setText("科技园1号");
        Screens.tap(form.findViewById(R.id.tv_submit));
    }

    /** After the form is taken: the e-mail is confirmed by the code sent to it, and the agreement is read and signed. */
    static void sign(BackendServer server, Activity form) throws Exception {
        // A form that passes its checks opens SetEmailActivity. Its result is passed back to the
        // form before the form's next screen, the agreement, is taken.
        Activity email = Backend.next(form);
        assertTrue(email instanceof SetEmailActivity);
        Screens.tap(email.findViewById(R.id.id_get_code));
        // Tapping 获取 leads the server to record a code for the address. smsCode stays null until
        // then, so the test polls and types exactly the code that was recorded.
        Backend.waitFor(() -> server.smsCode("zhangsan@example.cn") != null);
        ((EditText) email.findViewById(R.id.id_code)).setText(server.smsCode("zhangsan@example.cn"));
        Screens.tap(email.findViewById(R.id.loginok_btn));
        Backend.waitFor(email::isFinishing);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());

        Activity agreement = Backend.next(form);
        assertTrue(agreement instanceof AgreementDetailsActivity);
        // The agreement text is loaded into the WebView with loadDataWithBaseURL, so its arrival
        // is checked through the shadow's last such call.
        Backend.waitFor(() -> shadowOf((WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadDataWithBaseURL() != null);
        assertFalse(agreement.findViewById(R.id.sign_agreement_tv).isShown()); // 签署此协议(nS) counts down first
        // idleFor advances the main looper's clock and runs what falls due, so the countdown ends
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // it may be signed after 10 s
        Screens.tap(agreement.findViewById(R.id.sign_agreement_tv));
        // The confirmation dialog names the course's subject (药事管理与法规); queren_iv accepts it, and
        // a toast reports success.
        Backend.waitFor(() -> Screens.dialog().contains("药事管理与法规"));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.queren_iv));
        Backend.waitFor(() -> "协议签署成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(agreement.findViewById(R.id.sign_agreement_tv).isShown()); // the signed agreement's button goes with its row
    }

    @Test
    public void paidCoursesAgreementIsSigned() throws Exception {
        // The 法规 协议班 course is bought through SafePaymentTest's pay page and Alipay step, and the
        // server marks that order paid, so the order list offers 签署协议.
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(SafePaymentTest.payPage("法规", "法规 协议班"))));
        Activity orders = myOrders();
        Backend.waitFor(() -> Screens.texts(orders).contains("药事管理与法规-法规 协议班\n"));
        Screens.click(orders, "签署协议");
        Activity form = Backend.next(orders);
        assertTrue(form instanceof SignAnAgreementActivity);
        fill(form, "张三", "12345");
        assertEquals("请输入正确的证件号", ShadowToast.getTextOfLatestToast()); // a 身份证 number has 15 or 18 digits
        ((EditText) form.findViewById(R.id.et_identifier_number)).setText("110101199001011234");
        Screens.tap(form.findViewById(R.id.tv_submit));
        assertEquals("请选择参考时间", ShadowToast.getTextOfLatestToast()); // the checks go on past a valid ID
        place(form);
        sign(server, form);

        Activity after = myOrders();
        // A fresh MainActivity reloads the orders, where 查看协议 now shows on the signed order.
        Backend.waitFor(() -> Screens.texts(after).contains("查看协议\n"));
    }
}
