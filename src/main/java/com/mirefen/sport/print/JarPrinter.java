/*
 * Prints scores through an IZKCService handed over by ZkcManager. init registers a Handler with
 * ZkcManager, and only after message 17 delivers the service do the print methods do anything, so
 * earlier calls are dropped without notice. Each score print builds its text with PrintUtil and
 * sends it as GBK text on an xUtils background task. Text printing and stop have empty bodies.
 */
package com.mirefen.sport.print;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.PrintUtil;
import com.smartdevice.aidl.IZKCService;
import com.zkc.baseLibrary.ZkcManager;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class JarPrinter implements Iprint{
    Context context;
    /**
     * 打印服务 IZKCService。
     */
    IZKCService service;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs JarPrinter, and that thread needs one.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:// 打印机连接成功
                    // 获取打印服务
                    service = (IZKCService) msg.obj;
                    // Once the service is stored, ZkcManager is told to begin linking to the
                    // printer.
                    ZkcManager.getInstance().beginLinkToPrinter();
                    break;
                case 18:// 打印机连接失败
                    ToastUtils.showShort(R.string.connect_printer_failed);
                    break;
                case 22:// 打印机连接超时
                    ToastUtils.showShort(R.string.connect_printer_timeout);
                    break;
                // Message 21 carries a details string, which is logged together with the service
                // version after a status query.
                case 21:
                    String details=(String)msg.obj;
                    checkPrintStateAndDisplayPrinterInfo(details);
                    break;
            }
        }
    };
    public JarPrinter(Context context){
        init(context);
    }
    @Override
    public void init(Context context) {
        this.context=context;
        ZkcManager.getInstance().onCreate(context,handler);
    }

    @Override
    public void print(List<Student> students, List<Score> res) {
        // The service is checked here and again inside the task, which reads the same field later
        // on another thread.
        if (service != null){
            x.task().start(new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    if (service != null){
                        HashMap<String, String> map = new HashMap<>();
                        // Duplicate student numbers keep the last name, as in the other back ends.
                        for (int i = 0, j = students.size(); i < j; i++)
                            map.put(students.get(i).getStuNum(), students.get(i).getName());
                        printData(PrintUtil.getPrintStr(res,map));
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {

                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {

                }
            });
        }
    }

    @Override
    public void print(Student student, Score res) {
        if (service != null){
            x.task().start(new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    if (service != null){
                        printData(PrintUtil.getPrintStr(res,student.getName()));
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {

                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                }
            });
        }
    }

    /**
     * Plain text is not printed by this back end.
     */
    @Override
    public void print(String str) {

    }

    /**
     * Nothing is released here; the service field stays set.
     */
    @Override
    public void stop() {

    }

    /**
     * The status result is discarded; only the details and the service version reach the log.
     */
    private void checkPrintStateAndDisplayPrinterInfo(String details){
        try {
            // 查询打印机状态
            service.getPrinterStatus();
            // 获取打印服务的版本号。
            String serviceVersion = service.getServiceVersion();
            Log.e("print", details + "\nAIDL Service Version:" + serviceVersion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * A RemoteException is logged and swallowed, so a failed print never reaches the task's
     * onError.
     */
    private void printData(String text){
        try {
            //向打印机打印一段GBK文本
            service.printGBKText(text);
        } catch (RemoteException e) {
            Log.e("", "远程服务未连接...");
            e.printStackTrace();
        }
    }
}
