/*
 * Tests the sign-in screens against a local backend server that is started for each test, after
 * the user agreement is accepted, and stopped after it. SMS sign-up of a new number leads through
 * code entry to the profile survey and then to the main screen. A wrong password is refused with a
 * toast while the user stays on the screen, and the right one opens MainActivity and stores the
 * account. The eye icons switch the password field between hidden and plain text, even while it is
 * empty. signUp is public and static so other tests can reuse it; it reads the code the server
 * issued for the number.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new number registers by SMS code and fills the survey; a password signs in, a wrong one is refused; the eye icons show and hide the password, typed or not. */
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

    /** Signs mobile up on the SMS login screen with the code sent to it; returns the screen that follows. */
    public static Activity signUp(BackendServer server, String mobile) throws Exception {
        ShortMessageLoginActivity screen = Backend.show(ShortMessageLoginActivity.class, new Intent());
        assertNull(Screens.find(screen.getWindow().getDecorView(), "微信登录")); // the one-key bar stays hidden
        ((EditText) screen.findViewById(R.id.enterNum_et)).setText(mobile);
        ((CheckBox) screen.findViewById(R.id.bottom_check)).setChecked(true);
        // With the agreement box ticked, the tap must open the code screen, which the next lines
        // check.
        Screens.tap(screen.findViewById(R.id.getshortokenter_btn));
        Activity verify = Backend.next(screen);
        assertEquals(VerificationCodeLoginActivity.class, verify.getClass());
        ((EditText) verify.findViewById(R.id.verify_code_view).findViewById(R.id.item_edittext))
                .setText(server.smsCode(mobile));
        // No further tap is made: entering the code the server sent to mobile is enough for the
        // following screen to start, and that screen is returned.
        return Backend.next(verify);
    }

    @Test
    public void newNumberRegistersBySmsAndFillsTheSurvey() throws Exception {
        // A number the server has not seen before must land on the survey rather than the main
        // screen.
        Activity survey = signUp(server, "13655501234");
        assertEquals(ChooseUserMessageActivity.class, survey.getClass());
        Screens.click(survey, "25-40岁");
        Screens.click(survey, "在职");
        Screens.click(survey, "本科");
        Screens.tap(survey.findViewById(R.id.id_choose_city));
        // Commits the city dialog without choosing anything, so the field takes the dialog's first
        // choice, checked on the next line.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_commit));
        assertEquals("北京", ((TextView) survey.findViewById(R.id.id_choose_city)).getText().toString());
        Screens.click(survey, "开始学习");
        assertEquals(MainActivity.class, Backend.next(survey).getClass());
        assertEquals("13655501234", App.loadAccount(RuntimeEnvironment.getApplication()).getUsername());
    }

    /**
     * Fills the fixed account name and the given password, ticks the box and taps log in, then
     * returns at once; callers wait for a toast or the next screen themselves.
     */
    private PassWordLoginActivity passwordLogin(String password) {
        PassWordLoginActivity screen = Backend.show(PassWordLoginActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText(password);
        ((CheckBox) screen.findViewById(R.id.bottom_check)).setChecked(true);
        Screens.tap(screen.findViewById(R.id.loginok_btn));
        return screen;
    }

    @Test
    public void passwordSignsInAndAWrongOneIsRefused() throws Exception {
        PassWordLoginActivity wrong = passwordLogin("654321");
        assertNull(Screens.find(wrong.getWindow().getDecorView(), "短信登录")); // the one-key bar stays hidden
        // The refusal comes back from the server later, so the test first waits for any toast and
        // only then checks its text.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        assertEquals(MainActivity.class, Backend.next(passwordLogin("123456")).getClass());
        // After the right password the stored account must carry the uid the server returned.
        assertEquals("10001", App.loadAccount(RuntimeEnvironment.getApplication()).getUid());
    }

    @Test
    public void eyeIconsShowAndHideThePasswordBeforeAnyIsTyped() throws Exception {
        PassWordLoginActivity screen = Backend.show(PassWordLoginActivity.class, new Intent());
        EditText pwd = screen.findViewById(R.id.enterpwd_et);
        Screens.tap(screen.findViewById(R.id.showpwd_iv)); // 隐藏密码 on the field still empty (and hidden)
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Moves the main looper's clock on by a second before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's taps are let through a second apart
        Screens.tap(screen.findViewById(R.id.closepwd_iv)); // 显示密码
        // HideReturnsTransformationMethod means the password is now shown as plain text.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertFalse(screen.isFinishing());
    }
}
