package com.prisavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values come back as stored, also through a new instance, and never sit in the file as plain text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CipherSharedPreferencesTest {

    @Test
    public void roundTripKeepsValuesAndEncryptsThem() {
        Context context = RuntimeEnvironment.getApplication();
        new CipherSharedPreferences(context, "user", Context.MODE_PRIVATE).edit()
                .putString("account_pwd", "secret-123").putInt("count", 7).putBoolean("login_state", true)
                .putLong("app_account_time", 1234567890123L).commit();

        CipherSharedPreferences prefs = new CipherSharedPreferences(context, "user", Context.MODE_PRIVATE);
        assertEquals("secret-123", prefs.getString("account_pwd", null));
        assertEquals(7, prefs.getInt("count", 0));
        assertTrue(prefs.getBoolean("login_state", false));
        assertEquals(1234567890123L, prefs.getLong("app_account_time", 0L));
        assertEquals("fallback", prefs.getString("missing", "fallback"));

        SharedPreferences raw = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String stored = raw.getString("account_pwd", null);
        assertFalse(stored.contains("secret"));

        prefs.edit().remove("account_pwd").apply();
        assertNull(prefs.getString("account_pwd", null));
    }

    @Test
    public void cryptoNeedsTheSameKey() {
        String encrypted = CryptoUtils.encrypt("pay-params", "k1");
        assertEquals("pay-params", CryptoUtils.decrypt(encrypted, "k1"));
        assertFalse("pay-params".equals(CryptoUtils.decrypt(encrypted, "k2")));
    }
}
