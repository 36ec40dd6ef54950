/*
 * Encrypts UTF-8 text with single DES under a key taken from the given text and returns the cipher
 * text as one Base64 line.
 */
package com.mirefen.sport.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding; the key is the first 8 bytes of the given text, the result Base64.
 */
public class DesECBUtil {
    public static String encryptDES(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every checked failure comes out as this unchecked exception, so callers need no
            // throws clause; one example is a key under 8 bytes, which DESKeySpec rejects.
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }
}
