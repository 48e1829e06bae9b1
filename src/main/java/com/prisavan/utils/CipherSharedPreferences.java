/*
 * Wraps a plain preferences file and stores each value as the CryptoUtils encryption of its text
 * form, under the same name. Readers decrypt the text and parse it into the type they ask for.
 * They fall back to the default when the entry is missing, cannot be decrypted or does not parse.
 * The key comes from a second preferences file named after the first plus ".key"; it is created
 * once from random bytes and then reused, so values stay readable across launches. Writes go
 * through CipherEditor, which uses the outer instance's key.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences whose values are stored encrypted (CryptoUtils). The key is made at random
 * the first time a preferences file is used and kept beside it in a private file; a null name
 * means the app's default cipher file. Values are read back with the type the caller asks for.
 */
public class CipherSharedPreferences implements SharedPreferences {
    /**
     * File name used when the caller passes a null name.
     */
    private static final String DEFAULT_NAME = "cipher_prefs";
    private final SharedPreferences store;
    private final String key;

    public CipherSharedPreferences(Context context, String name, int mode) {
        String file = name == null ? DEFAULT_NAME : name;
        store = context.getSharedPreferences(file, mode);
        // Always private, whatever mode the data file uses.
        SharedPreferences keyStore = context.getSharedPreferences(file + ".key", Context.MODE_PRIVATE);
        // The class-wide lock keeps two instances created at the same time in this process from
        // each writing a different key for the same file.
        synchronized (CipherSharedPreferences.class) {
            String k = keyStore.getString("k", null);
            if (k == null) {
                // 24 random bytes give a 32-character Base64 key.
                byte[] bytes = new byte[24];
                new SecureRandom().nextBytes(bytes);
                k = Base64.encodeToString(bytes, Base64.NO_WRAP);
                // commit writes synchronously, so the key is stored before any value is encrypted
                // with it.
                keyStore.edit().putString("k", k).commit();
            }
            key = k;
        }
    }

    /**
     * The raw string goes to CryptoUtils.decrypt; an IllegalArgumentException from it becomes
     * null, which every getter treats as a missing entry.
     */
    private String read(String name) {
        String stored = store.getString(name, null);
        try {
            return CryptoUtils.decrypt(stored, key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, String> all = new HashMap<>();
        for (String name : store.getAll().keySet()) {
            // Values come back as decrypted strings, not as the types they were put with: an int
            // stored as 5 appears here as "5".
            all.put(name, read(name));
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        String value = read(name);
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        String value = read(name);
        if (value == null) {
            return defValues;
        }
        try {
            // Sets are stored as JSON array text, as written by putStringSet.
            JSONArray array = new JSONArray(value);
            Set<String> set = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
            return set;
        } catch (JSONException e) {
            return defValues;
        }
    }

    @Override
    public int getInt(String name, int defValue) {
        // An int put as 5 is stored as "5" and parsed back; text that is not an int, such as
        // "5.0", gives defValue.
        String value = read(name);
        try {
            return value == null ? defValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String name, long defValue) {
        String value = read(name);
        try {
            return value == null ? defValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String name, float defValue) {
        String value = read(name);
        try {
            return value == null ? defValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so any other stored
        // text reads as false, not as defValue.
        String value = read(name);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String name) {
        // Checks the raw entry, so an entry that fails to decrypt still counts as present.
        return store.contains(name);
    }

    @Override
    public CipherEditor edit() {
        return new CipherEditor(store.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** Editor that encrypts each value it puts. */
    public class CipherEditor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor editor;

        CipherEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * A null value removes the entry instead of storing anything; any other value is turned
         * into text by String.valueOf before encryption, so true becomes "true" and 2.5f becomes
         * "2.5".
         */
        private CipherEditor put(String name, Object value) {
            if (value == null) {
                editor.remove(name);
            } else {
                editor.putString(name, CryptoUtils.encrypt(String.valueOf(value), key));
            }
            return this;
        }

        @Override
        public CipherEditor putString(String name, String value) {
            return put(name, value);
        }

        @Override
        public CipherEditor putStringSet(String name, Set<String> values) {
            // new JSONArray(values) writes the set as array text, so {"a","b"} becomes ["a","b"]
            // in the set's iteration order.
            return put(name, values == null ? null : new JSONArray(values).toString());
        }

        @Override
        public CipherEditor putInt(String name, int value) {
            return put(name, value);
        }

        @Override
        public CipherEditor putLong(String name, long value) {
            return put(name, value);
        }

        @Override
        public CipherEditor putFloat(String name, float value) {
            return put(name, value);
        }

        @Override
        public CipherEditor putBoolean(String name, boolean value) {
            return put(name, value);
        }

        @Override
        public CipherEditor remove(String name) {
            editor.remove(name);
            return this;
        }

        @Override
        public CipherEditor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
