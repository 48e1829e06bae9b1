package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.WeChat;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promotion centre (我的 tab) shows the goods to promote with their commission, the user
 * brought in and the order that earned the commission, the rules, and the account: bound through
 * WeChat (its sign-in, then the binding mini program), the commission is withdrawn and recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AccountDetailTest {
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

    private static Activity open(Activity from, int id) throws Exception {
        Screens.tap(from.findViewById(id));
        return Backend.next(from);
    }

    @Test
    public void promotionCentreShowsWhatReferralsBrought() throws Exception {
        WeChat.install(); // 我的 offers 推广中心 only where WeChat is there to share with
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Screens.click(main, "我的");
        Screens.click(main, "推广中心");
        Activity centre = Backend.next(main);
        assertTrue(centre instanceof PromotionCenterActivity);
        Backend.waitFor(() -> Screens.texts(centre).contains("药学专业知识（一）精讲班 视频+题库\n￥299.00\n￥29.90\n"));
        Backend.waitFor(() -> Screens.texts(centre).contains("累计订单\n0\n考友0001\n推广规则\n0.00\n立即提现\n0.00\n"));
        assertTrue(server.markOrderPaid("90001")); // 考友0002's order: paid, it credits its commission
        Screens.click(centre, "药事管理与法规 协议班"); // its poster: 10 % of the ￥999.00 listed
        Activity poster = Backend.next(centre);
        Backend.waitFor(() -> Screens.texts(poster).contains("99.90>"));

        Activity customers = open(centre, R.id.customer_rl);
        Backend.waitFor(() -> Screens.texts(customers).contains("考友0002\n成交金额：￥299.00\n"));
        Activity orders = open(centre, R.id.order_rl);
        Backend.waitFor(() -> Screens.texts(orders).contains("299.00\n考友0002\n+29.90\n"));
        Activity rules = open(centre, R.id.extension_tv);
        Backend.waitFor(() -> Screens.texts(rules).contains("如何获得推广奖励？\n"));

        Activity account = open(centre, R.id.immediate_withdrawals_tv);
        assertTrue(account instanceof MyAccountActivity);
        Backend.waitFor(() -> Screens.texts(account).contains("\n29.9\n查看\n"));
        // 绑定微信 once the page knows the mini program that binds (its bind check has answered)
        Backend.waitFor(() -> Backend.field(account, "miniProgramUrl") != null);
        // 绑定微信: WeChat signs its user in, and the mini program the app then opens binds that user
        Screens.tap(account.findViewById(R.id.id_binding));
        WeChat.signIn(server, "推广员");
        WeChat.miniProgram(server, "推广员");
        Activity bound = open(centre, R.id.immediate_withdrawals_tv);
        Backend.waitFor(() -> Screens.texts(bound).contains("到账微信号（推广员）") && Screens.texts(bound).contains("\n29.9\n")); // with the amount to withdraw
        ((EditText) bound.findViewById(R.id.id_et_name)).setText("张三");
        ((EditText) bound.findViewById(R.id.id_et_card)).setText("110101199001011234");
        Screens.tap(bound.findViewById(R.id.id_ll_four));
        assertTrue(open(bound, R.id.id_image_commit) instanceof WithdrawalSuccessActivity);
        Activity records = open(bound, R.id.id_tv_look_account);
        // the record's time is what the stand-in's clock stamped when order 90001 was paid, not the clock now
        org.json.JSONArray stamps = new org.json.JSONObject(Backend.post(server, "/fanli/getAccountDetail",
                "sessionid", App.loadAccount(records).getSessionid())).getJSONArray("list");
        String stamped = null;
        for (int i = 0; i < stamps.length(); i++) {
            stamped = "90001".equals(stamps.getJSONObject(i).optString("orderid")) ? stamps.getJSONObject(i).getString("addTime") : stamped;
        }
        String record = "推荐奖励\n" + stamped + "\n￥29.90\n";
        Backend.waitFor(() -> Screens.texts(records).contains(record));
        Screens.tap(records.findViewById(R.id.account_tab_withdrawal));
        Backend.waitFor(() -> !Screens.texts(records).contains("推荐奖励") && Screens.texts(records).contains("提现(推广员)\n"));
    }

    @Test
    public void promotionCentreOfflineAsksOnce() throws Exception {
        WeChat.install();
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Screens.click(main, "我的");
        App.apiHost = "http://127.0.0.1:1"; // the device goes offline: nothing answers
        Screens.click(main, "推广中心");
        assertTrue(Backend.next(main) instanceof PromotionCenterActivity);
        // each failed request shows the network error once; no failure sends the list request again
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = ShadowToast.shownToastCount();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /** Waits for the reply to the request just sent: its loading dialog closes. */
    private static void replied() throws InterruptedException {
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void posterNotDownloadedIsNotSaidSaved() throws Exception {
        PromotionCenterActivity centre = Robolectric.buildActivity(PromotionCenterActivity.class, new Intent()).setup().get();
        Backend.waitFor(() -> Screens.texts(centre).contains("药事管理与法规 协议班\n"));
        App.apiHost = "http://127.0.0.1:1"; // the device goes offline: the goods' posters never come
        Screens.click(centre, "药事管理与法规 协议班");
        Activity poster = Backend.next(centre);
        replied();
        Screens.tap(poster.findViewById(R.id.share_rqcode_tv));
        Screens.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "保存到相册");
        assertEquals("保存相册失败", ShadowToast.getTextOfLatestToast());
    }
}
