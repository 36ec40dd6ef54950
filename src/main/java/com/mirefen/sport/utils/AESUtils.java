package com.mirefen.sport.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the QR code of the student card: AES/CBC/PKCS5Padding over Base64 text.
 */
public class AESUtils {

    public static String decrypt(String key, String iv, String base64Data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * Undoes the URL encoding (UTF-8) of the decrypted text.
     */
    public static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
