/*
 * Walks the textbook shipping-address flow from the 我的 tab. The personal-data screen shows 收货地址 as
 * 待完善, and the empty address list offers a new address. The form rejects a short phone number,
 * then takes a full one, a province, city and district from ProvinceCityActivity, and a confirming
 * dialog. The personal-data screen, reopened from the same MainActivity, then shows the joined
 * address. Each test gets its own BackendServer, started and logged in before and stopped after.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the personal data (still 待完善) a new textbook address is checked, picked, saved and confirmed; the personal data then shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ShippingAddressTest {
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

    /**
     * Taps the avatar row on the 我的 tab and asserts that the screen it opens is
     * ModifyMyDataActivity; it is called twice, so the second visit can show the saved address.
     */
    private static Activity personalData(MainActivity main) throws Exception {
        Screens.tap(main.findViewById(R.id.head_portrait_rl));
        Activity data = Backend.next(main);
        assertTrue(data instanceof ModifyMyDataActivity);
        return data;
    }

    @Test
    public void addAddressFromPersonalData() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.head_portrait_rl) != null);
        Activity data = personalData(main);
        Backend.waitFor(() -> Screens.texts(data).contains("收货地址\n待完善\n"));
        Screens.tap(data.findViewById(R.id.id_rl_address));
        Activity list = Backend.next(data);
        assertTrue(list instanceof AddAddressActivity);
        assertTrue(!list.findViewById(R.id.address_listview).isShown()); // no address yet
        Screens.tap(list.findViewById(R.id.add_new_list_address_tv));
        Activity form = Backend.next(list);
        assertTrue(form instanceof AddNewAddressActivity);
        ((EditText) form.findViewById(R.id.edit_username)).setText("张三");
        ((EditText) form.findViewById(R.id.edit_userphone)).setText("1234");
        // The four-digit number 1234 is refused with a dialog; dismissing it means a later lookup
        // of the latest dialog finds the confirmation, not this warning.
        Screens.tap(form.findViewById(R.id.commit_user_btn));
        assertTrue(Screens.dialog().contains("请输入正确的手机号"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) form.findViewById(R.id.edit_userphone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.edit_useraddress)).setText("科技园1号");
        ((EditText) form.findViewById(R.id.edit_userzip)).setText("518000");
        // The city row starts ProvinceCityActivity for a result; each level's list loads before it
        // can be clicked, hence a wait before every click.
        Screens.tap(form.findViewById(R.id.layout_choose_city));
        Activity picker = Backend.next(form);
        assertTrue(picker instanceof ProvinceCityActivity);
        Backend.waitFor(() -> Screens.texts(picker).contains("广东\n"));
        Screens.click(picker, "广东"); // province
        Backend.waitFor(() -> Screens.texts(picker).contains("深圳市\n"));
        Screens.click(picker, "深圳市"); // city
        Backend.waitFor(() -> Screens.texts(picker).contains("南山区\n"));
        Screens.click(picker, "南山区");
        // Robolectric does not hand a result back on its own, so once the picker is finishing, its
        // result code and intent are passed to the form with the intent the form started it with.
        Backend.waitFor(picker::isFinishing);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.tap(form.findViewById(R.id.commit_user_btn));
        // A complete form asks for confirmation in a dialog, and its confirm button saves the
        // address, after which AddressSucceedActivity is the next screen.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm));
        assertTrue(Backend.next(form) instanceof AddressSucceedActivity);

        Activity again = personalData(main);
        // The address is shown as province, city, district and street joined without separators:
        // 广东 + 深圳市 + 南山区 + 科技园1号.
        Backend.waitFor(() -> Screens.texts(again).contains("收货地址\n广东深圳市南山区科技园1号\n"));
    }
}
