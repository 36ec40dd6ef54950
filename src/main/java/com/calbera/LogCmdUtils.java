/*
 * Logs frames as uppercase two-digit hex, each byte followed by a space, under TAG with a "send
 * cmd:" or "receive cmd:" prefix; showLogFlag false silences both.
 */
package com.calbera;

import android.util.Log;

public final class LogCmdUtils {
    public static final String TAG = "xxx5";
    protected static boolean showLogFlag = true;
    /**
     * Static buffers reused by every call and emptied after each log line.
     */
    public static StringBuffer sendSb = new StringBuffer();
    public static StringBuffer receiveSb = new StringBuffer();

    public static void sendBytes(byte[] bytes) {
        if (!showLogFlag)
            return;

        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0 to 255, so (byte) 0xC0 prints as C0 rather than a negative value,
            // and 0x05 is padded to 05.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sendSb.append(0);
            }
            sendSb.append(hv);
            sendSb.append(" ");
        }


        Log.i(TAG, "send cmd:" + sendSb.toString().toUpperCase());
        sendSb.delete(0, sendSb.length());


    }

    public static void receiveBytes(byte[] bytes) {

        if (!showLogFlag)
            return;
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                receiveSb.append(0);
            }
            receiveSb.append(hv);
            receiveSb.append(" ");
        }
        Log.i(TAG, "receive cmd:" + receiveSb.toString().toUpperCase());
        receiveSb.delete(0, receiveSb.length());

    }

}
