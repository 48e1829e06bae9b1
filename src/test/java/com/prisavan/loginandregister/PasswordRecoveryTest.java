package com.prisavan.loginandregister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.prisavan.Backend;
import com.prisavan.model.Md5Utils;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

/** J03: forgotten password -> SMS code to the user's mobile -> new password, which then signs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int login(String password) throws Exception {
        return JsonParser.parseString(Backend.post(server, "/userInfo/applogin", "user", "13800000001",
                "pwd", Md5Utils.md5(password))).getAsJsonObject().get("errcode").getAsInt();
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        ForgetPwdUernameActivity forget = Backend.show(ForgetPwdUernameActivity.class, new Intent());
        ((EditText) forget.findViewById(R.id.enterusername_et)).setText("13800000001");
        forget.findViewById(R.id.next_on_btn).performClick();
        Activity enterCode = Backend.next(forget);
        assertEquals(FindPasswordEnterCodeActivity.class, enterCode.getClass());

        ((EditText) enterCode.findViewById(R.id.verify_code_view).findViewById(R.id.item_edittext))
                .setText(server.smsCode("13800000001"));
        Activity newPwd = Backend.next(enterCode);
        assertEquals(SetNewPwdActivity.class, newPwd.getClass());

        ((EditText) newPwd.findViewById(R.id.enterpwd_et)).setText("abc12345");
        newPwd.findViewById(R.id.finsh_on_btn).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.dialog_button_confirm).performClick();
        assertEquals(PassWordLoginActivity.class, Backend.next(newPwd).getClass());

        assertEquals(0, login("abc12345"));
        assertEquals(40003, login("123456"));
    }
}
