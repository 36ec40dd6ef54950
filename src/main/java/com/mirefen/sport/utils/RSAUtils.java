/*
 * Produces a SHA1withRSA signature over raw bytes; the key text is decoded and parsed again on
 * each call.
 */
package com.mirefen.sport.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing (SHA1withRSA) with a Base64 PKCS#8 private key.
 */
public class RSAUtils {
    public static byte[] sign(byte[] data, String privateKey) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
        signature.update(data);
        // Returns raw signature bytes, not Base64; their length is the key modulus size, for
        // example 256 bytes for a 2048-bit key.
        return signature.sign();
    }
}
