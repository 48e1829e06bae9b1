package com.prisavan.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption with a key given as text: AES-128-CBC/PKCS5 with the first 16 bytes of the
 * key's SHA-256 as key; the result is Base64 (no wrap) of a random 16-byte IV followed by the
 * ciphertext.
 */
public class CryptoUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return null;
        }
        try {
            // A fresh random IV on every call, so the same text and key give a different result
            // each time; decrypt reads it back from the first 16 bytes.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            AppLogger.logError("CryptoUtils", "encrypt: " + e);
            return null;
        }
    }

    /**
     * The plain text; throws IllegalArgumentException when encrypted is not something encrypt
     * made with this key (the callers catch it and keep their default).
     */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null) {
            return null;
        }
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        // 16 bytes are the IV alone. A ciphertext needs at least one 16-byte block, so nothing of
        // 16 bytes or fewer can be valid.
        if (in.length <= 16) {
            throw new IllegalArgumentException("decrypt: too short");
        }
        try {
            // A wrong key or altered data normally fails the padding check here and reaches the
            // caller as IllegalArgumentException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("decrypt: " + e, e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // SHA-256 turns key text of any length into 32 bytes. Only the first 16 are used, which
        // gives AES-128.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
