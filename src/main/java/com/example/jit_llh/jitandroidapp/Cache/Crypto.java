package com.example.jit_llh.jitandroidapp.Cache;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that Caching keeps in the Setter table: AES with the key held here and a
 * random IV written before each cipher text, the bytes stored as Base64 text.
 */
public class Crypto {
    private static final SecretKeySpec key = new SecretKeySpec("JitAndroidAppKey".getBytes(), "AES");
    private static final String transformation = "AES/CBC/PKCS5Padding";

    public static String encrypt(String value) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
        byte[] stored = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, stored, 0, iv.length);
        System.arraycopy(data, 0, stored, iv.length, data.length);
        return Base64.encodeToString(stored, Base64.NO_WRAP);
    }

    public static String decrypt(String value) throws Exception {
        byte[] stored = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(stored, 0, 16));
        return new String(cipher.doFinal(stored, 16, stored.length - 16), "UTF-8");
    }
}
