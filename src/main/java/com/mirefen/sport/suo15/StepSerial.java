/*
 * Keeps one process-wide handle to the "ttysWK0" serial port at 115200 baud. The first getInstence
 * call opens the port through MySerialManager and starts a SerialReader on it. write sends raw
 * bytes on that port. close tears down the reader, port and manager, then drops the singleton so
 * the next getInstence opens everything again. All state is static and shared by every caller.
 */
package com.mirefen.sport.suo15;

import android.util.Log;

import java.io.IOException;

import zhongluan.hua.serialleds.SerialPort;

public class StepSerial {
    static boolean isRun=false;
    private static SerialPort sp;
    private static MySerialManager serialManager;
    private static SerialReader reader;
    private static StepSerial serial;

    public static StepSerial getInstence(){
        if (serial==null) {
            serial=new StepSerial();
            if(sp == null) {
                serialManager = new MySerialManager();
                sp = serialManager.getSerialPorts("ttysWK0",115200);
                // If the port has no input stream, the singleton and port are reset and null is
                // returned. Callers must handle null, and the next call retries the open.
                if(sp == null || sp.getFileInputStream()==null) {
                    serial=null;
                    sp=null;
                    return null;
                }
                reader=new SerialReader(sp);
                isRun=true;
                Log.e("433","");
            }
        }
        return serial;
    }
    public void close(){
        // Cleared first, so write() returns immediately from this point on while teardown
        // proceeds.
        isRun=false;
        if(reader!=null){
            reader.closeShopinReader();
            reader=null;
        }
        if (sp != null) {
            if(sp.getFileInputStream()!=null)
                sp.SerialPortClose();
            sp=null;
        }
        if (serialManager!=null) {
            serialManager.close();
            serialManager=null;
        }
        if (serial!=null) {
            serial=null;
        }
    }
    public void write(byte[] send){
        // Writes made before a successful open, or after close, are dropped silently.
        if (!isRun) {
            return;
        }
        try {
            if (sp.getFileOutputStream()!=null) {
                sp.getFileOutputStream().write(send);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
