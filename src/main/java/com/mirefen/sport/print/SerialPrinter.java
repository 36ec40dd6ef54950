/*
 * Prints scores and text by writing bytes straight to the serial port named by
 * Machine.getInstance().printSerial, opened at 9600 baud. Each print copies mSerialPort and writes
 * on an xUtils background task. stop closes the port and clears the field, and prints are dropped
 * until init runs again. A failed list print also drops the port, with the same effect.
 */
package com.mirefen.sport.print;

import android.content.Context;
import android.serial.SerialPort;
import android.serial.SerialPortManager;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.PrintUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class SerialPrinter implements Iprint{
    Context context;
    SerialPort mSerialPort;
    /**
     * Written after every single-score print, ten milliseconds after the score bytes.
     */
    final byte[] lines5 = new byte[]{0x1b, 0x64, 0x03};

    public SerialPrinter(Context context){
        init(context);
    }
    @Override
    public void init(Context context) {
        this.context=context;
        // The port is reopened only when none is held or it has no output stream, so calling init
        // again on a working port keeps it.
        if (mSerialPort==null||mSerialPort.getOutputStream() == null) {
            SerialPortManager.init(Machine.getInstance().printSerial, 9600);
            // If this leaves mSerialPort null, every print returns without writing.
            mSerialPort = SerialPortManager.getInstance().getSerialPort(Machine.getInstance().printSerial);
        }
    }

    @Override
    public void print(List<Student> students, List<Score> res) {
        if (mSerialPort != null) {
            x.task().start(new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    // The local copy keeps a concurrent stop or error reset from nulling the field
                    // between the check and the write.
                    SerialPort port = mSerialPort;
                    if (port != null) {
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            for (int i = 0, j = students.size(); i < j; i++)
                                map.put(students.get(i).getStuNum(), students.get(i).getName());
                            port.getFileOutputStream().write(PrintUtil.getPrintBytes(res, map));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrowing sends the failure to onError below, which drops the port.
                            throw e;
                        }
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {

                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    // Only the list overload drops the port on failure; the other two swallow
                    // IOException and keep it.
                    mSerialPort = null;
                }
            });
        }
    }

    @Override
    public void print(Student student, Score res) {
        if (mSerialPort != null) {
            x.task().start(new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    SerialPort port = mSerialPort;
                    // Unlike the other overloads, this one also requires a non-null output stream
                    // before writing.
                    if (port != null && port.getFileOutputStream() != null) {
                        try {
                            port.getFileOutputStream().write(PrintUtil.getPrintBytes(res, student.getName()));
                            // Short pause between the score bytes and lines5.
                            Thread.sleep(10);
                            port.getFileOutputStream().write(lines5);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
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
    public void print(String str) {
        if (mSerialPort != null) {
            x.task().start(new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    SerialPort port = mSerialPort;
                    if (port != null) {
                        try {
                            // getBytes() with no argument encodes with the platform default
                            // charset, unlike the GBK text the service-based back end sends.
                            port.getFileOutputStream().write(str.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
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
    public void stop() {
        // Clearing the field makes later prints return at once until init reopens the port.
        if (mSerialPort!=null){
            mSerialPort.close();
            mSerialPort=null;
        }
    }
}
