/*
 * Picks and caches the single IServer used to talk to the machine, choosing among four
 * implementations from the Machine singleton's flags. getInstance builds it on first use. init()
 * rebuilds it after clearing IServer's shared static maps and closing the current server, so the
 * old and new servers never run together.
 */
package com.mirefen.sport.usb;

import android.content.Context;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;

/**
 * describe : 串口工厂
 */
public final class ServerFactory {
    public static boolean testMode=false;
    private static IServer instance;
    private static IServer init(Context context){
        // The shared maps are emptied before a new server is chosen so that entries left by the
        // previous server are dropped.
        IServer.map.clear();
        IServer.sendMap.clear();
        IServer.powerMap.clear();
        if (instance != null) instance.close();
        // The order of checks sets priority: isLongRunning wins over the StepPro type, which wins
        // over isUsbModule or an empty cmdSerial. For example, a StepPro machine with isUsbModule
        // true still gets RxStepSerialServer.
        if (Machine.getInstance().isLongRunning)
            instance = LongRunningUSBServer.getInstance(context);
       else if (Machine.getInstance().deviceType == Constant.DeviceType.StepPro) {
            instance = RxStepSerialServer.getInstance(context);
        } else if (Machine.getInstance().isUsbModule || TextUtils.isEmpty(Machine.getInstance().cmdSerial)) {
            instance = USBServer.getInstance(context);
        } else {
            instance = RxSerialServer.getInstance(context);
        }
        XLog.i("server type:"+instance.getClass().getSimpleName());
        return instance;
    }

    public static IServer getInstance(Context context) {
        if (instance == null) instance = init(context);
        return instance;
    }

    public static void init() {
        init(MyApplication.getContext());
    }

}
