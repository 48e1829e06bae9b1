package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J12: the VIP centre of a course shows its rights and price; it stays "open" until a tier is paid.
 * The question-bank tab's 考前押题 leads to the purchase choice (SelectServicesActivity), whose order
 * stays unpaid and opens the checkout; the papers stay locked until the order is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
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
        App.currentCategory = null;
        MainActivity.homeSelectCourse = null;
        server.stop();
    }

    /** The user studies exam 1500 (nurses), whose question-bank tab lists 考前押题. */
    private String nurses() throws Exception {
        String homeCourses = Backend.post(server, "/exam/findCourceByExamId", "examId", "1500");
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit().putString("App_category", homeCourses).apply();
        App.getInstance().homeCourses = null; // a cold start restores it from App_category
        return homeCourses;
    }

    private PreexamQuestionsActivity preexam() throws Exception {
        PreexamQuestionsActivity screen = Backend.show(PreexamQuestionsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PreexamQuestionsActivity.class).putExtra("type", "6").putExtra("courseId", "301"));
        Backend.waitFor(() -> Screens.texts(screen).contains("考前押题在考前20天推出") && Screens.texts(screen).contains("第一章 基础护理"));
        return screen;
    }

    @Test
    public void preexamPurchaseCreatesUnpaidOrderAndOpensCheckout() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent().putExtra("homeSelectCourse", nurses()).putExtra("showtag", 19));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "考前押题") != null);
        Screens.click(main, "考前押题");
        Activity papers = Backend.next(main);
        assertTrue(papers instanceof PreexamQuestionsActivity);
        Backend.waitFor(() -> papers.findViewById(R.id.id_buy).getVisibility() == View.VISIBLE);
        papers.findViewById(R.id.id_buy).performClick();
        Activity choose = Backend.next(papers);
        assertTrue(choose instanceof SelectServicesActivity);
        Backend.waitFor(() -> Screens.texts(choose).contains("《专业实务》护士实务 考前押题") && Screens.texts(choose).contains("￥39.00"));
        Screens.click(choose, "确认购买");
        Activity pay = Backend.next(choose);
        assertTrue(pay instanceof SafePaymentActivity);
        String orderId = pay.getIntent().getStringExtra("orderid");
        JSONObject order = new JSONObject(Backend.post(server, "/order/getOrderDetail", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "orderid", orderId));
        assertEquals("0", order.getString("state"));
        assertEquals("6101", order.getJSONObject("order").getString("commodityId"));
    }

    @Test
    public void preexamPapersStayLockedUntilPaid() throws Exception {
        nurses();
        String orderId = new JSONObject(Backend.post(server, "/order/buymember", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "memberSystemid", "6101")).getString("orderid");
        PreexamQuestionsActivity screen = preexam();
        assertEquals("考前押题在考前20天推出~", ((TextView) screen.findViewById(R.id.id_tip_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.popw_btn).getVisibility());
        Screens.click(screen, "第一章 基础护理");
        assertTrue(Screens.dialog().contains("该试卷需要购买才能做"));
        // The papers open within 20 days of the exam (the next period, 2027-10-23, as no period was chosen).
        server.advanceClock(LocalDate.parse("2027-10-23").minusDays(10).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli() - System.currentTimeMillis());
        account = Backend.login(server);
        assertTrue(server.markOrderPaid(orderId));
        PreexamQuestionsActivity paid = preexam();
        assertEquals("考前押题在考前20天推出，及时关注哦！", ((TextView) paid.findViewById(R.id.id_tip_text)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.popw_btn).getVisibility());
    }

    /** Bought, but the next exam (no period chosen) is more than 20 days away: the papers wait, the period may change. */
    @Test
    public void preexamWaitsUntilTwentyDaysBeforeTheExam() throws Exception {
        String orderId = new JSONObject(Backend.post(server, "/order/buymember", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "memberSystemid", "6101")).getString("orderid");
        assertTrue(server.markOrderPaid(orderId));
        Activity modules = Backend.show(TestBaseManagementActivity.class, new Intent().putExtra("courseId", "301"));
        Backend.waitFor(() -> Screens.find(modules.getWindow().getDecorView(), "考前押题") != null);
        Screens.click(modules, "考前押题");
        Activity units = Backend.next(modules);
        assertTrue(units instanceof SelectUnitActivity);
        Backend.waitFor(() -> Screens.dialog().contains("考前押题在您当次考试前20天推出，请先完成其它模块的学习"));
        Screens.clickDialog("修改考期");
        assertTrue(Backend.next(units) instanceof ChangeTimeActivity);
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
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认支付99.00学币"));

        String orderId = new JSONObject(Backend.post(server, "/order/buymember", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "memberSystemid", "6001")).getString("orderid");
        TextView again = open().findViewById(R.id.id_to_buy);
        Backend.waitFor(() -> "立即开通".contentEquals(again.getText()));
        assertTrue(server.markOrderPaid(orderId));
        TextView paid = open().findViewById(R.id.id_to_buy);
        Backend.waitFor(() -> "立即续费".contentEquals(paid.getText()));
    }
}
