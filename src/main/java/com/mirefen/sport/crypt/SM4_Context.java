/*
 * Mutable holder for SM4 settings: a mode value, a padding flag and 32 long slots.
 */
package com.mirefen.sport.crypt;

public class SM4_Context {
    public int mode = 1;
    public boolean isPadding = false;
    public long[] sk = new long[32];
}
