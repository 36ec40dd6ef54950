/*
 * Encrypts UTF-8 text to Base64 and back with Triple DES under the key given at construction. Both
 * directions build a fresh Cipher through cipher(), so no cipher state is kept between calls; only
 * the key text is held.
 */
package com.mirefen.sport.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede/ECB/PKCS5Padding) with a 24-byte key; cipher text is Base64.
 */
public class Des3 {
    private final String key;

    public Des3(String key) {
        this.key = key;
    }

    public String encode(String plainText) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decode(String encryptText) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESedeKeySpec takes the first 24 bytes of the UTF-8 key, so a key shorter than 24 bytes
        // makes this throw InvalidKeyException.
        cipher.init(mode, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
