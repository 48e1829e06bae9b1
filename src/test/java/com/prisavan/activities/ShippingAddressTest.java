package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.prisavan.Backend;
import com.prisavan.Screens;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: a new textbook address is checked, saved, confirmed as the user's, and the success page opens. */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {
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
    public void addAddressFromPersonalCentre() throws Exception {
        AddAddressActivity list = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("frompage", "PersonalCenter")).setup().get();
        list.findViewById(R.id.add_new_list_address_tv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddNewAddressActivity.class.getName(), next.getComponent().getClassName());
        AddNewAddressActivity form = Robolectric.buildActivity(AddNewAddressActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.edit_username)).setText("张三");
        ((EditText) form.findViewById(R.id.edit_userphone)).setText("1234");
        form.findViewById(R.id.commit_user_btn).performClick();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入正确的手机号"));

        ((EditText) form.findViewById(R.id.edit_userphone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.edit_useraddress)).setText("长安街1号");
        ((EditText) form.findViewById(R.id.edit_userzip)).setText("100000");
        form.findViewById(R.id.layout_choose_city).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cityOne", "北京市").putExtra("cityTwo", "北京市").putExtra("cityThree", "东城区"));
        form.findViewById(R.id.commit_user_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        Backend.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(AddressSucceedActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        String addresses = Backend.post(server, "/userInfo/getUserReceiveinfoList", "uid", "10001",
                "sessionid", com.prisavan.App.loadAccount(form).getSessionid());
        assertTrue(addresses.contains("长安街1号") && addresses.contains("\"isdefault\":\"1\""));
    }
}
