/*
 * Turns byte arrays into upper-case, space-separated two-digit hex text and writes it to the
 * Android log, using one shared static buffer for sent bytes and one for received bytes.
 */
package com.mirefen.sport.utils;

import android.util.Log;

public final class LogCmdUtils {
    public static final String TAG="cmd";
    public static boolean flag=false;
    public static StringBuffer sendSb=new StringBuffer();
    public static StringBuffer receiveSb=new StringBuffer();

    public static void sendBytes(byte[] bytes){
        // Sent bytes are logged only while flag is true; receiveBytes has no such check and always
        // logs.
        if (!flag)
            return;

        int temp=0;
        for (int i = 0; i < bytes.length; i++) {
            temp = bytes[i] & 0xFF;
            String tempHex = Integer.toHexString(temp);

            // Pads single-digit values so every byte takes two characters: 0x0A gives "a", which
            // becomes "0a" and then "0A" after toUpperCase.
            if (tempHex.length() < 2) {
                sendSb.append(0);
            }

            sendSb.append(tempHex);
            sendSb.append(" ");
        }

        Log.i("xxx5"+TAG+"s:",sendSb.toString().toUpperCase());
        // The send buffer is emptied after logging, so each call starts from nothing.
        sendSb.delete(0,sendSb.length());
    }

    public static void receiveBytes(byte[] bytes){
        // The receive buffer is emptied before use, so it still holds the last frame after the
        // call returns.
        receiveSb.delete(0,receiveSb.length());

        int temp=0;
        for (int i = 0; i < bytes.length; i++) {
            temp = bytes[i] & 0xFF;
            String tempHex = Integer.toHexString(temp);

            if (tempHex.length() < 2) {
                receiveSb.append(0);
            }

            receiveSb.append(tempHex);
            receiveSb.append(" ");
        }

        Log.i("xxx5"+TAG+"r:",receiveSb.toString().toUpperCase());
    }

}
