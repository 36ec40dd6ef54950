/*
 * Turns UTF-8 text into Base64 cipher text and back with SM4, using a key held as a string. Each
 * public call first builds a context whose 32 round keys are ordered for its direction. It then
 * passes the context to cryptCbc, which pads on encrypt, chains each 16-byte block through
 * cryptBlock, and strips the padding on decrypt. The only state is secretKey, so SetSecretKey must
 * be given a value of 16 UTF-8 bytes before either call. Encrypt throws on a bad key, while
 * decrypt turns every runtime failure into null.
 */
package com.mirefen.sport.crypt;

import android.util.Base64;

import com.elvishew.xlog.XLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SM4 block cipher (GB/T 32907-2016) in CBC mode with PKCS#7 padding. The text is UTF-8, the
 * cipher text Base64. The 16-byte secret key also serves as the IV.
 */
public class SM4Utils {
    /**
     * Mode flags stored in the context; they choose the round-key order, the CBC direction and
     * whether padding is added or removed.
     */
    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    /**
     * Byte substitution table indexed 0 to 255, used by tau in both the key schedule and the block
     * rounds.
     */
    private static final int[] SBOX = {
            0xd6, 0x90, 0xe9, 0xfe, 0xcc, 0xe1, 0x3d, 0xb7, 0x16, 0xb6, 0x14, 0xc2, 0x28, 0xfb, 0x2c, 0x05,
            0x2b, 0x67, 0x9a, 0x76, 0x2a, 0xbe, 0x04, 0xc3, 0xaa, 0x44, 0x13, 0x26, 0x49, 0x86, 0x06, 0x99,
            0x9c, 0x42, 0x50, 0xf4, 0x91, 0xef, 0x98, 0x7a, 0x33, 0x54, 0x0b, 0x43, 0xed, 0xcf, 0xac, 0x62,
            0xe4, 0xb3, 0x1c, 0xa9, 0xc9, 0x08, 0xe8, 0x95, 0x80, 0xdf, 0x94, 0xfa, 0x75, 0x8f, 0x3f, 0xa6,
            0x47, 0x07, 0xa7, 0xfc, 0xf3, 0x73, 0x17, 0xba, 0x83, 0x59, 0x3c, 0x19, 0xe6, 0x85, 0x4f, 0xa8,
            0x68, 0x6b, 0x81, 0xb2, 0x71, 0x64, 0xda, 0x8b, 0xf8, 0xeb, 0x0f, 0x4b, 0x70, 0x56, 0x9d, 0x35,
            0x1e, 0x24, 0x0e, 0x5e, 0x63, 0x58, 0xd1, 0xa2, 0x25, 0x22, 0x7c, 0x3b, 0x01, 0x21, 0x78, 0x87,
            0xd4, 0x00, 0x46, 0x57, 0x9f, 0xd3, 0x27, 0x52, 0x4c, 0x36, 0x02, 0xe7, 0xa0, 0xc4, 0xc8, 0x9e,
            0xea, 0xbf, 0x8a, 0xd2, 0x40, 0xc7, 0x38, 0xb5, 0xa3, 0xf7, 0xf2, 0xce, 0xf9, 0x61, 0x15, 0xa1,
            0xe0, 0xae, 0x5d, 0xa4, 0x9b, 0x34, 0x1a, 0x55, 0xad, 0x93, 0x32, 0x30, 0xf5, 0x8c, 0xb1, 0xe3,
            0x1d, 0xf6, 0xe2, 0x2e, 0x82, 0x66, 0xca, 0x60, 0xc0, 0x29, 0x23, 0xab, 0x0d, 0x53, 0x4e, 0x6f,
            0xd5, 0xdb, 0x37, 0x45, 0xde, 0xfd, 0x8e, 0x2f, 0x03, 0xff, 0x6a, 0x72, 0x6d, 0x6c, 0x5b, 0x51,
            0x8d, 0x1b, 0xaf, 0x92, 0xbb, 0xdd, 0xbc, 0x7f, 0x11, 0xd9, 0x5c, 0x41, 0x1f, 0x10, 0x5a, 0xd8,
            0x0a, 0xc1, 0x31, 0x88, 0xa5, 0xcd, 0x7b, 0xbd, 0x2d, 0x74, 0xd0, 0x12, 0xb8, 0xe5, 0xb4, 0xb0,
            0x89, 0x69, 0x97, 0x4a, 0x0c, 0x96, 0x77, 0x7e, 0x65, 0xb9, 0xf1, 0x09, 0xc5, 0x6e, 0xc6, 0x84,
            0x18, 0xf0, 0x7d, 0xec, 0x3a, 0xdc, 0x4d, 0x20, 0x79, 0xee, 0x5f, 0x3e, 0xd7, 0xcb, 0x39, 0x48};
    /**
     * XORed into the four big-endian key words before the key schedule starts.
     */
    private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    private String secretKey = "";

    /**
     * secretKey is read again on every call and nothing derived from it is cached, so a new key
     * takes effect on the next encrypt or decrypt.
     */
    public void SetSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Throws IllegalArgumentException when the key is not 16 UTF-8 bytes: 16 ASCII characters
     * pass, but 16 characters that include one two-byte character make 17 bytes and fail.
     */
    public String encryptData_CBC(String plainText) {
        SM4_Context ctx = context(SM4_ENCRYPT);
        // The output length is always a multiple of 16 and at least 16, even for empty text,
        // because padding always adds bytes.
        byte[] out = cryptCbc(ctx, keyBytes(), plainText.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Returns null when the text is not valid cipher text for this key.
     */
    public String decryptData_CBC(String cipherText) {
        // Every RuntimeException inside ends here and becomes null: a wrong-length key, bad
        // Base64, a length that is not a multiple of 16, or a last byte outside 1 to 16.
        try {
            SM4_Context ctx = context(SM4_DECRYPT);
            byte[] out = cryptCbc(ctx, keyBytes(), Base64.decode(cipherText, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            XLog.i("sm4 decrypt failed:" + e);
            return null;
        }
    }

    private byte[] keyBytes() {
        byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
        if (key.length != 16) throw new IllegalArgumentException("SM4 key must be 16 bytes");
        return key;
    }

    /**
     * A fresh context is built for every call, with padding always on.
     */
    private SM4_Context context(int mode) {
        SM4_Context ctx = new SM4_Context();
        ctx.mode = mode;
        ctx.isPadding = true;
        byte[] key = keyBytes();
        int[] k = new int[36];
        // Loads the key as four big-endian words and mixes in FK.
        for (int i = 0; i < 4; i++) k[i] = getInt(key, 4 * i) ^ FK[i];
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            // Round constant i is built from the bytes (4i+j)*7 mod 256. For i = 0 that gives
            // bytes 0, 7, 14, 21, so 0x00070E15; for i = 9 the last byte is 39*7 = 273, which
            // wraps to 17.
            for (int j = 0; j < 4; j++) ck = ck << 8 | ((4 * i + j) * 7 & 0xff);
            int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
            // Each new word needs the four before it, so k must be filled in index order; k[4] to
            // k[35] become the round keys.
            k[i + 4] = k[i] ^ b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
            // decryption uses the round keys in reverse order
            ctx.sk[mode == SM4_ENCRYPT ? i : 31 - i] = k[i + 4] & 0xffffffffL;
        }
        return ctx;
    }

    private static byte[] cryptCbc(SM4_Context ctx, byte[] iv, byte[] input) {
        byte[] data = input;
        if (ctx.isPadding && ctx.mode == SM4_ENCRYPT) {
            // Always adds 1 to 16 bytes, each equal to the count: 5 input bytes get 11 bytes of
            // 0x0B, and 16 input bytes get a whole extra block of 0x10.
            int pad = 16 - input.length % 16;
            data = Arrays.copyOf(input, input.length + pad);
            Arrays.fill(data, input.length, data.length, (byte) pad);
        }
        // Also applies to decrypt input, so empty or ragged cipher text fails here.
        if (data.length == 0 || data.length % 16 != 0) throw new IllegalArgumentException("bad SM4 data length");
        byte[] out = new byte[data.length];
        // Cloned so the chaining below never writes into the array it was given.
        byte[] chain = iv.clone();
        byte[] block = new byte[16];
        for (int off = 0; off < data.length; off += 16) {
            if (ctx.mode == SM4_ENCRYPT) {
                // Encrypt: XOR the plain block with the previous cipher block, or with the key
                // bytes for the first block, then encrypt it.
                for (int i = 0; i < 16; i++) block[i] = (byte) (data[off + i] ^ chain[i]);
                cryptBlock(ctx.sk, block, out, off);
                System.arraycopy(out, off, chain, 0, 16);
            } else {
                System.arraycopy(data, off, block, 0, 16);
                cryptBlock(ctx.sk, block, out, off);
                // Decrypt runs the other way: decrypt first, then XOR with the previous cipher
                // block. The chain must take the cipher block from data, because out now holds
                // plain text.
                for (int i = 0; i < 16; i++) out[off + i] ^= chain[i];
                System.arraycopy(data, off, chain, 0, 16);
            }
        }
        if (ctx.isPadding && ctx.mode == SM4_DECRYPT) {
            // Only the last byte gives the pad length; 0x0B, for example, trims 11 bytes.
            int pad = out[out.length - 1] & 0xff;
            if (pad < 1 || pad > 16) throw new IllegalArgumentException("bad SM4 padding");
            out = Arrays.copyOf(out, out.length - pad);
        }
        return out;
    }

    /**
     * Runs 32 rounds on one 16-byte block and writes 16 bytes into out at off. The same code
     * encrypts or decrypts; only the order of sk differs.
     */
    private static void cryptBlock(long[] sk, byte[] in, byte[] out, int off) {
        int[] x = new int[36];
        for (int i = 0; i < 4; i++) x[i] = getInt(in, 4 * i);
        for (int i = 0; i < 32; i++) {
            int b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ (int) sk[i]);
            // Round mixing uses rotations by 2, 10, 18 and 24 bits, unlike the 13 and 23 the key
            // schedule uses.
            x[i + 4] = x[i] ^ b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10)
                    ^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
        }
        // Writes the last four words in reverse order, x[35] first, each big-endian.
        for (int i = 0; i < 4; i++) {
            int v = x[35 - i];
            for (int j = 0; j < 4; j++) out[off + 4 * i + j] = (byte) (v >>> (24 - 8 * j));
        }
    }

    /**
     * Substitutes each of the four bytes through SBOX; a >>> 24 needs no mask because the unsigned
     * shift leaves only the top byte.
     */
    private static int tau(int a) {
        return SBOX[a >>> 24] << 24 | SBOX[a >>> 16 & 0xff] << 16 | SBOX[a >>> 8 & 0xff] << 8 | SBOX[a & 0xff];
    }

    /**
     * Reads four bytes from i as a big-endian int, so i + 3 must lie within b.
     */
    private static int getInt(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }
}
