/*
 * Buys the 考前押题 of exam 护士 and then changes the exam period, confirming the change with an SMS
 * code, under Robolectric against a per-test BackendServer. The purchase runs from
 * PreexamQuestionsActivity through SelectServicesActivity to a payment page at ￥39.00 with no
 * usable coupon. The order is then confirmed on the server. With 6002 also bought, the module list
 * under 中药's 班级 tab raises the 20-day notice, and 修改考期 leads through ChangeTimeActivity to
 * ValidateCodeActivity. There a wrong code is rejected first; only the code the server recorded
 * for 13800000001 ends the page with RESULT_OK.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.view.View;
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

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 题库 tab's 考前押题 is bought (its order unpaid until the provider confirms it); bought, the
 * papers wait until 20 days before the exam, and 修改考期 changes the period, confirmed with the SMS code
 * sent to the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ExamPeriodChangeTest {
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
    public void boughtPreexamWaitsAndItsPeriodChangesBySms() throws Exception {
        // the user studies exam 护士, whose 题库 tab lists 考前押题
        MainActivity main = Backend.chooseExam("护士");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "题库") != null);
        Screens.click(main, "题库");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "考前押题") != null);
        Screens.click(main, "考前押题");
        Activity papers = Backend.next(main);
        assertTrue(papers instanceof PreexamQuestionsActivity);
        // The buy button shows only once the page has loaded; it is tapped after that.
        Backend.waitFor(() -> papers.findViewById(R.id.id_buy).getVisibility() == View.VISIBLE);
        Screens.tap(papers.findViewById(R.id.id_buy));
        Activity choose = Backend.next(papers);
        assertTrue(choose instanceof SelectServicesActivity);
        // The goods' title and its ￥39.00 price are awaited together, so the confirm tap hits a
        // filled-in page.
        Backend.waitFor(() -> Screens.texts(choose).contains("《专业实务》护士实务 考前押题") && Screens.texts(choose).contains("￥39.00"));
        Screens.click(choose, "确认购买");
        Activity pay = Backend.next(choose);
        // A non-empty order number shows the order exists, and it is needed to mark that order
        // paid below.
        Backend.waitFor(() -> Screens.texts(pay).contains("确认支付：￥39.00\n") && !SafePaymentTest.orderNumber(pay).isEmpty());
        Backend.waitFor(() -> !pay.findViewById(R.id.discountMoney).isShown()); // the user's coupon needs 100
        assertTrue(Screens.texts(pay).contains("暂无可用优惠券\n"));
        // The order stays unpaid until the server marks it paid; markOrderPaid returns true when
        // it does.
        assertTrue(server.markOrderPaid(SafePaymentTest.orderNumber(pay)));

        // with the nurses' class (the whole course) bought too, 中药's 班级 tab opens its 练习做题; the next exam is more than 20 days away
        Backend.buyPaid(server, "6002");
        MainActivity classes = Backend.chooseExam("中药");
        Screens.click(classes, "班级");
        // 0道题 shows the class page has loaded, so its 练习做题 entry can be tapped.
        Backend.waitFor(() -> Screens.texts(classes).contains("0道题"));
        Screens.tap(classes.findViewById(R.id.class_study_do_exercise));
        Activity modules = Backend.next(classes);
        assertTrue(modules instanceof TestBaseManagementActivity);
        Backend.waitFor(() -> Screens.find(modules.getWindow().getDecorView(), "考前押题") != null);
        Screens.click(modules, "考前押题");
        Activity units = Backend.next(modules);
        assertTrue(units instanceof SelectUnitActivity);
        // Because the exam is more than 20 days away, opening 考前押题 gives the notice instead of the
        // papers.
        Backend.waitFor(() -> Screens.dialog().contains("考前押题在您当次考试前20天推出，请先完成其它模块的学习"));
        Screens.clickDialog("修改考期");
        Activity change = Backend.next(units);
        assertTrue(change instanceof ChangeTimeActivity);
        Screens.tap(change.findViewById(R.id.layoutSignIn_act_change_time)); // 是否在官网报名: 是
        // Answering 是 and confirming with 确定 sets the sign-up choice before the exam time can be
        // picked.
        Screens.clickDialog("是");
        Screens.clickDialog("确定");
        // The exam-time row only gets its click listener after the sign-up answer, so the test
        // waits for it before tapping.
        Backend.waitFor(() -> change.findViewById(R.id.layoutTime_act_change_time).hasOnClickListeners());
        Screens.tap(change.findViewById(R.id.layoutTime_act_change_time)); // 考试时间
        Screens.clickDialog("2027-10-23");
        Screens.clickDialog("确定");
        Screens.tap(change.findViewById(R.id.btnSure_act_change_time));
        Activity validate = Backend.next(change);
        assertTrue(validate instanceof ValidateCodeActivity);
        // The server must have recorded a code for the phone, and the send button must be enabled
        // again, before any code is typed.
        Backend.waitFor(() -> server.smsCode("13800000001") != null && validate.findViewById(R.id.validate_send_tv).isEnabled());

        ((EditText) validate.findViewById(R.id.validate_code_et)).setText("000000x");
        // A code that does not match shows 验证码错误 and leaves the page open for another try.
        Screens.tap(validate.findViewById(R.id.validate_submit_btn));
        Backend.waitFor(() -> Screens.dialog().contains("验证码错误"));
        assertFalse(validate.isFinishing());
        ((EditText) validate.findViewById(R.id.validate_code_et)).setText(server.smsCode("13800000001"));
        // The code the server sent is accepted; the page finishes and reports RESULT_OK to its
        // caller.
        Screens.tap(validate.findViewById(R.id.validate_submit_btn));
        Backend.waitFor(validate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
    }
}
