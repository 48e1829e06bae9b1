/*
 * Encrypts strings with AES (ECB mode, PKCS5 padding) into Base64 text and decrypts such text
 * back, through one shared instance. The key is derived once in the constructor from a SHA-256 hex
 * digest and held in aesKey, so encrypt and decrypt on that instance use the same key. Both
 * methods catch every exception and return null instead.
 */
package com.prisavan.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    private static CryptoHelper instance = null;
    private String aesKey;

    /**
     * Only the first call builds the instance; the constructor ignores its context, and later
     * calls return the existing instance whatever context they pass.
     */
    public static CryptoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CryptoHelper.class) {
                if (instance == null) {
                    instance = new CryptoHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The 16 hex characters become 16 ASCII bytes in the key spec, so the cipher runs as AES-128.
     */
    private CryptoHelper(Context context) {
        // AES key: first 16 hex chars of the SHA-256 of the seed
        aesKey = sha256Hex("AES_KEY_SEED_PLACEHOLDER").substring(0, 16);
    }

    /**
     * Returns null for null or empty input, or if SHA-256 is unavailable.
     */
    private String sha256Hex(String content) {
        if (content == null || content.length() <= 0)
            return null;
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("SHA-256");
            messageDigest.update(content.getBytes());
            byte[] cipherData = messageDigest.digest();
            StringBuffer res = new StringBuffer();
            for (int i = 0; i < cipherData.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than a sign-extended value.
                String tmp = Integer.toHexString(0xFF & cipherData[i]);
                // Pads single digits, so 0x0a gives "0a" and the result is always 64 characters.
                if (tmp.length() == 1) {
                    res.append('0');
                }
                res.append(tmp);
            }
            return res.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // A null data throws here and is caught, so the method returns null; text bytes use
            // the platform default charset, which decrypt also uses to rebuild the string.
            byte[] bytes = cipher.doFinal(data.getBytes());
            String base64String = Base64.encodeToString(bytes, Base64.NO_WRAP);

            return base64String;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Malformed Base64, a wrong key or bad padding throws and ends in the null return
            // below.
            byte[] decodedBytes = cipher.doFinal(bytes);
            return new String(decodedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
