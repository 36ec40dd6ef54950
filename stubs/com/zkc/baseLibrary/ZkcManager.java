// Stand-in for the ZKC printer SDK (com.zkc.baseLibrary). No printer service exists here: when the
// system property printer.out names a file, onCreate reports "connected" (message 17 with an
// IZKCService whose printed text is appended to that file as GBK bytes); otherwise it reports
// "failed" (message 18). beginLinkToPrinter then sends the printer details (message 21).
package com.zkc.baseLibrary;

import android.os.Handler;
import android.os.RemoteException;
import android.content.Context;

import com.smartdevice.aidl.IZKCService;

import java.io.FileOutputStream;
import java.io.IOException;

public class ZkcManager {
    private static final int CONNECTED = 17, FAILED = 18, DETAILS = 21;
    private static final ZkcManager sInstance = new ZkcManager();
    private Handler mHandler;

    private final IZKCService mService = new IZKCService() {
        @Override
        public String getPrinterStatus() {
            return "ok";
        }

        @Override
        public String getServiceVersion() {
            return "stand-in";
        }

        @Override
        public void printGBKText(String text) throws RemoteException {
            String path = System.getProperty("printer.out");
            if (path == null) throw new RemoteException("printer.out not set");
            synchronized (ZkcManager.class) {
                try (FileOutputStream out = new FileOutputStream(path, true)) {
                    out.write(text.getBytes("GBK"));
                } catch (IOException e) {
                    throw new RemoteException(e.toString());
                }
            }
        }
    };

    public static ZkcManager getInstance() {
        return sInstance;
    }

    public void onCreate(Context context, Handler handler) {
        mHandler = handler;
        if (System.getProperty("printer.out") != null)
            handler.obtainMessage(CONNECTED, mService).sendToTarget();
        else
            handler.obtainMessage(FAILED).sendToTarget();
    }

    public void beginLinkToPrinter() {
        if (mHandler != null) mHandler.obtainMessage(DETAILS, "printer: " + System.getProperty("printer.out")).sendToTarget();
    }
}
