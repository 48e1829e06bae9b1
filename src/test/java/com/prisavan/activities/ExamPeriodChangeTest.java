package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the exam-period change token from ChangeTimeActivity is confirmed with the SMS code sent to the user. */
@RunWith(RobolectricTestRunner.class)
public class ExamPeriodChangeTest {
    private BackendServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        account = Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongCodeIsRefusedRightCodeChangesThePeriod() throws Exception {
        String token = JsonParser.parseString(Backend.post(server, "/study/getChangekaoqiToken", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "courseid", "201", "kaoqi", "2027")).getAsJsonObject().get("token").getAsString();
        ValidateCodeActivity screen = Robolectric.buildActivity(ValidateCodeActivity.class,
                new Intent().putExtra("token", token)).setup().get();
        Backend.waitFor(() -> server.smsCode("13800000001") != null && screen.findViewById(R.id.validate_send_tv).isEnabled());

        ((EditText) screen.findViewById(R.id.validate_code_et)).setText("000000x");
        screen.findViewById(R.id.validate_submit_btn).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.validate_code_et)).setText(server.smsCode("13800000001"));
        screen.findViewById(R.id.validate_submit_btn).performClick();
        Backend.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
