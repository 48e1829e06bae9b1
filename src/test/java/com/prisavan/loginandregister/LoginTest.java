package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prisavan.App;
import com.prisavan.Backend;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J02: sign in with the password or an SMS code and reach the main screen; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    private PassWordLoginActivity passwordLogin(String password) {
        PassWordLoginActivity screen = Backend.show(PassWordLoginActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText(password);
        ((CheckBox) screen.findViewById(R.id.bottom_check)).setChecked(true);
        screen.findViewById(R.id.loginok_btn).performClick();
        return screen;
    }

    @Test
    public void seedUserSignsInWithPassword() throws Exception {
        Activity main = Backend.next(passwordLogin("123456"));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("10001", App.loadAccount(RuntimeEnvironment.getApplication()).getUid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        PassWordLoginActivity screen = passwordLogin("654321");
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signsInWithSmsCode() throws Exception {
        ShortMessageLoginActivity screen = Backend.show(ShortMessageLoginActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.enterNum_et)).setText("13800000001");
        ((CheckBox) screen.findViewById(R.id.bottom_check)).setChecked(true);
        screen.findViewById(R.id.getshortokenter_btn).performClick();
        Activity verify = Backend.next(screen);
        assertEquals(VerificationCodeLoginActivity.class, verify.getClass());
        ((EditText) verify.findViewById(R.id.verify_code_view).findViewById(R.id.item_edittext))
                .setText(server.smsCode("13800000001"));
        assertEquals(MainActivity.class, Backend.next(verify).getClass());
    }
}
