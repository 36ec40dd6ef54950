/*
 * Packs the string into words with toIntArray, runs encrypt over them in place, then writes the
 * words back as little-endian bytes in Base64.
 */
package com.mirefen.sport.xxtea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * XXTEA (Corrected Block TEA) encryption. The data is taken as little-endian 32-bit words with its
 * byte length appended as a last word; the key is the first 16 bytes of its UTF-8 form, zero
 * padded.
 */
public final class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    private XXTEA() {
    }

    public static String encryptToBase64String(String data, String key) {
        byte[] d = data.getBytes(StandardCharsets.UTF_8);
        if (d.length == 0) return "";
        // For 5 bytes this gives 2 data words plus the length word 5, so 3 words.
        int[] v = toIntArray(d, true);
        // copyOf truncates a longer key or zero-fills a shorter one to exactly 16 bytes, which
        // makes 4 key words.
        encrypt(v, toIntArray(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), false));
        byte[] out = new byte[v.length << 2];
        // Every word is written, the length word included, so 5 input bytes come out as 12 bytes.
        for (int i = 0; i < out.length; i++) out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) result[n] = data.length;
        for (int i = 0; i < data.length; i++) result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        return result;
    }

    private static void encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) return;
        // The round count falls as the word count grows: 3 words give 6 + 52 / 3 = 23 rounds.
        int z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // Plus binds tighter than caret, so this is the xor of two sums; int overflow wraps modulo
        // 2^32, and >>> shifts in zeros.
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }
}
