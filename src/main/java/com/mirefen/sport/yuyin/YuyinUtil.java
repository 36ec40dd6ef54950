/*
 * Opens the voice-module port ttysWK2 at 9600 baud and starts a YuyinReader on it; write sends raw
 * bytes straight to the port's output stream, and close stops the reader, which closes the port,
 * then drops the references.
 */
package com.mirefen.sport.yuyin;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class YuyinUtil {

    private SerialManager serialManager;
    private SerialPort sp;
    private YuyinReader reader;
    private String serialPath = "ttysWK2";


    public YuyinUtil(Context context){
        try {
            serialManager = new SerialManager();
            Log.e("语音","语音初始化"+serialPath);
            sp = serialManager.getSerialPorts(serialPath, 9600);
            // A SecurityException while opening is only printed, leaving sp and reader null.
            reader=new YuyinReader(context,sp);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public String getSerialPath(){
        return  "/dev/" + serialPath;
    }

    public void close() {
        if (reader!=null) {
            reader.closeShopinReader();
            reader =null;
        }
        sp=null;
        serialManager=null;
    }


    public void write(byte[] send){
        try {
            sp.getFileOutputStream().write(send);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
