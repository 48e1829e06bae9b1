/*
 * Tests WeChat sign-in from the SMS login screen against the local server, with WeChat marked as
 * installed before the agreement. A first sign-in goes to the phone-binding screen. There, a badly
 * formed number is refused by a toast, while a valid one is bound with the server's SMS code and
 * signs into that number's account. A second WeChat sign-in for the same nickname then goes
 * straight to MainActivity.
 */
package com.prisavan.loginandregister;

import com.prisavan.Screens;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.WeChat;
import com.prisavan.activities.MainActivity;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

/** A new WeChat user signs in from the SMS login screen, binds a phone, and next time signs in at once. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // WeChat is installed before the app starts its login screens, so the WeChat icon is
        // shown, as the helper asserts.
        WeChat.install();
        Backend.acceptAgreement();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen's WeChat icon, with the agreement ticked; WeChat's user confirms. */
    private Activity wechatLogin(String nickname) throws Exception {
        ShortMessageLoginActivity login = Backend.show(ShortMessageLoginActivity.class, new Intent());
        ((CheckBox) login.findViewById(R.id.bottom_check)).setChecked(true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.wxlogin_iv).getVisibility());
        Screens.tap(login.findViewById(R.id.wxlogin_iv));
        // Plays WeChat's side of the sign-in: its user confirms, and the server receives the
        // sign-in for this nickname.
        WeChat.signIn(server, nickname);
        return Backend.next(login);
    }

    @Test
    public void newWechatUserBindsAPhoneThenSignsInDirectly() throws Exception {
        Activity bind = wechatLogin("晨读的小周");
        assertEquals(BindingWxActivity.class, bind.getClass());
        EditText phone = bind.findViewById(R.id.entertelphone_et);
        // The number starts with 2, so the app's format check refuses it with a toast and starts
        // no new screen.
        phone.setText("23800000001");
        Screens.tap(bind.findViewById(R.id.getonmssage_btn));
        Backend.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));

        phone.setText("13800000001");
        Screens.tap(bind.findViewById(R.id.getonmssage_btn));
        Activity code = Backend.next(bind);
        assertEquals(VerificationCodeBindWXActivity.class, code.getClass());
        ((EditText) code.findViewById(R.id.verify_code_view).findViewById(R.id.item_edittext))
                .setText(server.smsCode("13800000001"));
        assertEquals(MainActivity.class, Backend.next(code).getClass());
        // Binding to 13800000001 signs into that number's existing account, uid 10001, instead of
        // making a new one.
        assertEquals("10001", App.loadAccount(RuntimeEnvironment.getApplication()).getUid());

        // The nickname is now bound, so the same sign-in skips binding and reaches MainActivity
        // directly.
        assertEquals(MainActivity.class, wechatLogin("晨读的小周").getClass());
        assertEquals("10001", App.loadAccount(RuntimeEnvironment.getApplication()).getUid());
    }
}
