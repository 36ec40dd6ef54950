/*
 * Computes the digest in one pass over a padded copy of the input and offers a hex form for
 * request signing. hash pads the message, expands each 64-byte block into 68 words, runs 64 rounds
 * over the eight working words and XORs them back into the chaining state, which is then written
 * out big-endian. No state is kept between calls.
 */
package com.mirefen.sport.crypt;

import com.blankj.utilcode.util.ConvertUtils;

import java.nio.charset.StandardCharsets;

/**
 * SM3 hash (GB/T 32905-2016): 256-bit digest, 512-bit blocks, Merkle-Damgard padding as in SHA-256.
 */
public class SM3Digest {
    private static final int[] IV = {0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
            0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e};

    /**
     * Signs a request body: lowercase hex of SM3 over its UTF-8 bytes.
     */
    public static String signEncode(String src) {
        return ConvertUtils.bytes2HexString(hash(src.getBytes(StandardCharsets.UTF_8)), false);
    }

    public static byte[] hash(byte[] msg) {
        // padding: 0x80, zeros, then the bit length as a 64-bit big-endian number
        int n = ((msg.length + 8) / 64 + 1) * 64;
        byte[] m = new byte[n];
        System.arraycopy(msg, 0, m, 0, msg.length);
        m[msg.length] = (byte) 0x80;
        long bits = (long) msg.length * 8;
        for (int i = 0; i < 8; i++) {
            m[n - 1 - i] = (byte) (bits >>> (8 * i));
        }
        // Cloned so that updating the state never changes the shared starting values used by later
        // calls.
        int[] v = IV.clone();
        int[] w = new int[68];
        for (int off = 0; off < n; off += 64) {
            for (int j = 0; j < 16; j++) {
                int p = off + 4 * j;
                w[j] = (m[p] & 0xff) << 24 | (m[p + 1] & 0xff) << 16 | (m[p + 2] & 0xff) << 8 | (m[p + 3] & 0xff);
            }
            for (int j = 16; j < 68; j++) {
                w[j] = p1(w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15))
                        ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
            }
            int a = v[0], b = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
            for (int j = 0; j < 64; j++) {
                int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
                int a12 = Integer.rotateLeft(a, 12);
                int ss1 = Integer.rotateLeft(a12 + e + Integer.rotateLeft(t, j % 32), 7);
                int ss2 = ss1 ^ a12;
                int ff = j < 16 ? a ^ b ^ c : (a & b) | (a & c) | (b & c);
                int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
                // w[j] ^ w[j + 4] needs words up to index 67, which is why the expansion fills 68
                // words for a block of 16.
                int tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]);
                int tt2 = gg + h + ss1 + w[j];
                d = c;
                c = Integer.rotateLeft(b, 9);
                b = a;
                a = tt1;
                h = g;
                g = Integer.rotateLeft(f, 19);
                f = e;
                e = p0(tt2);
            }
            // The block's result is XORed into the chaining value rather than added, and it
            // becomes the start for the next block.
            v[0] ^= a; v[1] ^= b; v[2] ^= c; v[3] ^= d;
            v[4] ^= e; v[5] ^= f; v[6] ^= g; v[7] ^= h;
        }
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++) {
            for (int k = 0; k < 4; k++) {
                // Each state word is written most significant byte first, giving the 32-byte
                // digest.
                out[4 * i + k] = (byte) (v[i] >>> (24 - 8 * k));
            }
        }
        return out;
    }

    private static int p0(int x) {
        return x ^ Integer.rotateLeft(x, 9) ^ Integer.rotateLeft(x, 17);
    }

    private static int p1(int x) {
        return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
    }
}
