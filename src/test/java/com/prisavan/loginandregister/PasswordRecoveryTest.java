/*
 * Walks the forgotten-password path against the local server. The number typed on the password
 * screen is carried to the username screen, a code is sent to it, and the code read from the
 * server opens the new-password screen. The success dialog's confirm returns to password login,
 * where the new password then signs in.
 */
package com.prisavan.loginandregister;

import com.prisavan.Screens;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prisavan.Backend;
import com.prisavan.activities.MainActivity;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

/** 忘记密码 on the password screen -> SMS code to the user's mobile -> new password, which then signs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.acceptAgreement();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndSignsIn() throws Exception {
        PassWordLoginActivity login = Backend.show(PassWordLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.enterusername_et)).setText("13800000001");
        Screens.tap(login.findViewById(R.id.forgetpwd_tv));
        Activity forget = Backend.next(login);
        assertEquals(ForgetPwdUernameActivity.class, forget.getClass());
        // The forget screen starts with the number already entered on the login screen.
        assertEquals("13800000001", ((EditText) forget.findViewById(R.id.enterusername_et)).getText().toString());
        Screens.tap(forget.findViewById(R.id.next_on_btn));
        Activity enterCode = Backend.next(forget);
        assertEquals(FindPasswordEnterCodeActivity.class, enterCode.getClass());

        ((EditText) enterCode.findViewById(R.id.verify_code_view).findViewById(R.id.item_edittext))
                .setText(server.smsCode("13800000001"));
        Activity newPwd = Backend.next(enterCode);
        assertEquals(SetNewPwdActivity.class, newPwd.getClass());

        ((EditText) newPwd.findViewById(R.id.enterpwd_et)).setText("chun2024ok");
        Screens.tap(newPwd.findViewById(R.id.finsh_on_btn));
        // The reset request is asynchronous, so the test waits until the dialog is both created
        // and showing before it reads it.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        Screens.tap(done.findViewById(R.id.dialog_button_confirm));
        // The confirm button leads back to a new password login screen, not into the app.
        Activity again = Backend.next(newPwd);
        assertEquals(PassWordLoginActivity.class, again.getClass());

        ((EditText) again.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) again.findViewById(R.id.enterpwd_et)).setText("chun2024ok");
        ((CheckBox) again.findViewById(R.id.bottom_check)).setChecked(true);
        Screens.tap(again.findViewById(R.id.loginok_btn));
        // The new password must be accepted by the same login request a normal sign-in uses.
        assertEquals(MainActivity.class, Backend.next(again).getClass());
    }
}
