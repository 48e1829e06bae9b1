/*
 * Robolectric tests of the account screens, each run against a fresh BackendServer with a user
 * already logged in. The first changes the avatar from the 我的 tab and then tries a password change
 * with a wrong old password. The others check the masked phone number and account deletion through
 * an agreement, a phone number and an SMS code, the dialer offered after deletion, and how typed
 * phone digits are grouped.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置: a wrong old password is refused on 修改密码; the settings show the account; deleting it goes through an SMS check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * Started and logged into before each test and stopped after it.
     */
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
    public void wrongOldPasswordIsRefusedFromTheMyTab() throws Exception {
        Backend.acceptAgreement();
        PassWordLoginActivity login = Backend.show(PassWordLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.enterpwd_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.bottom_check)).setChecked(true);
        // Backend.next returns the screen the tapped login starts.
        Screens.tap(login.findViewById(R.id.loginok_btn));
        Activity main = Backend.next(login);
        // The tab bar is built after the main screen opens, so the test waits for 我的 before
        // tapping it.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "我的") != null);
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.set_up_rl) != null);
        // 个人资料: a photo taken (and cropped) for the avatar is stored and shown.
        Screens.camera();
        Screens.tap(main.findViewById(R.id.head_portrait_rl));
        // Renames the user on the server only, so the nickname shown can tell the fetched profile
        // apart from the stored account.
        Backend.post(server, "/userInfo/updateNickName", "nickname", "小林", "sessionid", App.loadAccount(main).getSessionid());
        Activity data = Backend.next(main); // it shows the stored account until the profile comes
        Backend.waitFor(() -> "小林".contentEquals(((TextView) data.findViewById(R.id.nickname_modify_tv)).getText())); // the profile has come
        Screens.tap(data.findViewById(R.id.modify_head_icon_rl));
        Screens.clickDialog("拍摄照片");
        Screens.photoInto(data);
        Screens.photoInto(data);
        Screens.waitTimed(() -> "头像修改成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The profile that the screen fetches again on coming back from the crop may be answered before the
        // upload and put the old avatar back there; the stored one shows when the profile is opened again.
        Screens.tap(main.findViewById(R.id.head_portrait_rl));
        ImageView icon = Backend.next(main).findViewById(R.id.head_icon_cni);
        Screens.waitTimed(() -> Screens.shownWidth(icon) == 40);
        Screens.tap(main.findViewById(R.id.set_up_rl));
        Activity setUp = Backend.next(main);
        assertEquals(SetUpActivity.class, setUp.getClass());
        Screens.tap(setUp.findViewById(R.id.modify_pwd_rl));
        Activity modify = Backend.next(setUp);
        assertEquals(ModifyPassWordActivity.class, modify.getClass());

        ((EditText) modify.findViewById(R.id.enter_used_pwd_et)).setText("qiuyu88");
        ((EditText) modify.findViewById(R.id.enter_new_pwd_et)).setText("qiuyu99");
        Screens.tap(modify.findViewById(R.id.finsh_ok_btn));
        // The account's password is 123456, so qiuyu88 as the old one is wrong; the toast is
        // checked straight after the tap.
        assertEquals("原密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The screen stays open for another try.
        assertFalse(modify.isFinishing());
    }

    @Test
    public void deleteAccountBySmsCode() throws Exception {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        TextView phone = setUp.findViewById(R.id.telphone_num_tv);
        // The number arrives after the screen opens, so the test waits for text before checking
        // it.
        Backend.waitFor(() -> phone.getText().length() > 0);
        // Shown masked: it starts with 138 but the digits 00000001 do not appear.
        assertTrue(phone.getText().toString().startsWith("138"));
        assertFalse(phone.getText().toString().contains("00000001"));

        // WeChat is not on the device: the WeChat binding row is not offered
        assertEquals(android.view.View.GONE, setUp.findViewById(R.id.wx_bind_rl).getVisibility());

        Screens.tap(setUp.findViewById(R.id.destroyAccount_rl));
        // getNextStartedActivity takes the intent, and buildActivity then runs the deletion screen
        // with it.
        Intent next = shadowOf(setUp).getNextStartedActivity();
        DestroyAccountActivity destroy = Robolectric.buildActivity(DestroyAccountActivity.class, next).setup().get();
        Screens.tap(destroy.findViewById(R.id.destroy_next_tv));
        // With the box unchecked the tap only shows the toast and starts no screen.
        assertEquals("请先阅读并同意注销须知", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(destroy).getNextStartedActivity());
        ((CheckBox) destroy.findViewById(R.id.destroy_agree_cb)).setChecked(true);
        Screens.tap(destroy.findViewById(R.id.destroy_next_tv));

        BindTelPhoneNumActivity bind = Robolectric.buildActivity(BindTelPhoneNumActivity.class,
                shadowOf(destroy).getNextStartedActivity()).setup().get();
        ((EditText) bind.findViewById(R.id.telphone_num_et)).setText("13800000001");
        Screens.tap(bind.findViewById(R.id.getshortokenter_btn));
        // The code is requested over the network, so peek waits without taking the intent that the
        // next line takes.
        Backend.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent codeScreen = shadowOf(bind).getNextStartedActivity();
        assertEquals("ACTIONID_BINDPHONE", codeScreen.getStringExtra("actionType"));

        // a wrong code is refused with the server's message and the account stays
        GetSettingCodeActivity check = Robolectric.buildActivity(GetSettingCodeActivity.class, codeScreen).setup().get();
        EditText code = check.findViewById(R.id.setting_code_et);
        String sms = server.smsCode("13800000001");
        // The wrong code is whichever of 000000 and 111111 differs from the one sent, so it can
        // never match by chance.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        Screens.tap(check.findViewById(R.id.setting_code_submit_tv));
        // The loading dialog shown by the submit is kept so the wait below can tell the error
        // dialog from it.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"));
        assertFalse(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());

        // The same screen resubmits, now with the code the server sent.
        code.setText(sms);
        Screens.tap(check.findViewById(R.id.setting_code_submit_tv));
        Backend.waitFor(check::isFinishing);
        assertEquals(DestroyAccountSuccessActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // The test expects the login reply for the deleted number to contain 40003.
        assertTrue(Backend.post(server, "/userInfo/applogin", "user", "13800000001",
                "pwd", "e10adc3949ba59abbe56e057f20f883e").contains("40003"));
    }

    @Test
    public void dialAfterDeletingOpensTheDialer() throws Exception {
        // Opened directly, without going through the deletion flow.
        DestroyAccountSuccessActivity done = Backend.show(DestroyAccountSuccessActivity.class, new Intent());
        Screens.tap(done.findViewById(R.id.tv_tel));
        Screens.clickDialog("拨打客服电话");
        // the app holds no call permission: a call placed directly throws on a device
        assertEquals(Intent.ACTION_DIAL, shadowOf(done).getNextStartedActivity().getAction());
    }

    @Test
    public void spaceTypedInThePhoneNumberIsDropped() throws Exception {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        Screens.tap(setUp.findViewById(R.id.destroyAccount_rl));
        DestroyAccountActivity destroy = Robolectric.buildActivity(DestroyAccountActivity.class,
                shadowOf(setUp).getNextStartedActivity()).setup().get();
        ((CheckBox) destroy.findViewById(R.id.destroy_agree_cb)).setChecked(true);
        Screens.tap(destroy.findViewById(R.id.destroy_next_tv));
        BindTelPhoneNumActivity bind = Robolectric.buildActivity(BindTelPhoneNumActivity.class,
                shadowOf(destroy).getNextStartedActivity()).setup().get();
        EditText phone = bind.findViewById(R.id.telphone_num_et);
        for (char c : "13 800000001".toCharArray()) { // typed key by key, a space after 13
            // Each character is inserted at the cursor so the field reacts to it as to a key
            // press.
            phone.getText().insert(phone.getSelectionEnd(), String.valueOf(c));
        }
        // The typed space is dropped and the digits are grouped 3-4-4: "13 800000001" becomes "138
        // 0000 0001".
        assertEquals("138 0000 0001", phone.getText().toString());
        Screens.tap(bind.findViewById(R.id.getshortokenter_btn));
        // The grouped number still leads to a started screen.
        Backend.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
    }
}
