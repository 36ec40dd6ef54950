/*
 * Drives a serial LED text display. openLED binds the port and a PortReader. write encodes up to
 * MAX cells of text into a 17-byte payload, which LedOrder wraps into a frame. showHold keeps a
 * deduplicated list of messages that a Timer writes in turn. Every member is static, so all
 * callers share one port, reader, timer and list. The synchronized methods and the timer task lock
 * on LEDUtil.class, but write itself takes no lock and returns silently until openLED has obtained
 * a port.
 */
package com.mirefen.sport.led;

import android.content.Context;
import android.text.TextUtils;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.ThreadPoolUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class LEDUtil {
    /**
     * Display width in cells: an ASCII character takes one cell and a GB2312 double-byte character
     * takes two. write pads through index MAX inclusive, so eleven ASCII characters get one
     * trailing space.
     */
    public static final int MAX = 11;
    static SerialPort port;//串口端口
    static SerialManager serialManager;
    static PortReader reader;//串口读写器
    static Timer timer;
    static TimerTask task;
    static List<String> infos = new ArrayList<>();
    static int position = 0;
    static String sSerialPath = "ttyS1";//led串口

    /**
     * Repeating an existing message changes nothing, not even the period. A new message restarts
     * the timer, so the latest period applies to all entries, and position is kept so the rotation
     * resumes where it was.
     */
    public static synchronized void showHold(String content, int time) {
        if (infos.contains(content)) {
            return;
        }
        infos.add(content);

        // 存在就暂停，然后重新计时
        if (timer != null) {
            task.cancel();
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so it takes the same class lock before
                // touching infos and position. With three entries, ticks write entries 0, 1 and 2,
                // then position wraps back to 0.
                synchronized (LEDUtil.class) {
                    if (position < infos.size()) {
                        write(infos.get(position++));
                        if (position >= infos.size()) {
                            position = 0;
                        }
                    }
                }
            }
        };
        timer.scheduleAtFixedRate(task, time, time);

    }

    /**
     * Reuses any existing manager, port and reader, and opens sSerialPath at 9600 baud. Clearing
     * infos leaves a running timer alive but idle, because a tick writes nothing while the list is
     * empty. Returns false when no port was obtained.
     */
    public static synchronized boolean openLED(Context context) {
        if (serialManager == null) {
            serialManager = new SerialManager();
        }
        if (port == null) {
            port = serialManager.getSerialPorts(sSerialPath, 9600);
        }
        infos.clear();
        position = 0;

        if (port != null) {
            if (reader == null) {
                reader = new PortReader(context,port);
            }
            write("设备已连接");
            return true;
        }
        return false;
    }

    public static String getSerialPath(){
        return "/dev/"+sSerialPath;
    }

    /**
     * Stops the rotation and drops the reader, port and manager references. If anything throws,
     * the catch still clears all three, so a later openLED starts fresh.
     */
    public static synchronized void closeLED() {
        try {
            if(timer != null){
                timer.cancel();
                timer = null;
                task = null;
                position = 0;
                infos.clear();
            }
            if (reader != null) {

                // Must run before closePortReader, because write sends through reader.
                write("等待测试");

                reader.closePortReader();
                reader = null;
            }
            if (port != null) {
                port = null;
            }
            serialManager = null;
        } catch (Exception e) {
            port = null;
            serialManager = null;
            reader = null;
        }
    }

    /**
     * Shows a final result such as res "12.5" and unit "m" as "☆ 12.5m", then closes the serial
     * port before dropping it.
     */
    public static synchronized void closeLED(String res,String unit) {
        if(timer != null){
            timer.cancel();
            timer = null;
            task = null;
            position = 0;
            infos.clear();
        }
        if (reader != null) {
            write("☆ " + res+unit);

            reader.closePortReader();
            reader = null;
        }
        if (port != null) {
            port.SerialPortClose();
            port = null;
        }
        serialManager = null;
    }

    /**
     * Encodes one character at a time and stops at the first one that would exceed MAX cells, so
     * long text is cut off rather than wrapped.
     */
    public static void write(String s) {
        if(port == null){
            return;
        }

        // max是对led屏幕限制长度
        int limit = 0;
        // 17 bytes is the largest payload possible: five double-byte characters take 15 bytes
        // (three each, with the 0x03 marker) and 10 cells, plus two padding spaces.
        ByteBuffer buf = ByteBuffer.allocate(17);
        for(int i=0;i<s.length();i++){
            String s1 = s.substring(i,i+1);

            try {
                // 将字符转换为字节，多于一个字节的为汉字
                byte[] bs = s1.getBytes("GB2312");
                if(bs.length>1){// 汉字
                    if(limit+2 >MAX){
                        break;
                    }
                    buf.put((byte) 0x03); // 汉字开关
                    buf.put((byte) (bs[0] & 0x7f)).put((byte) (bs[1] & 0x7f)); // 把汉字编码最高位去掉，每个字节和0x7f(0111 1111)进行与运算
                    limit+=2;
                }else {//字母
                    if(limit +1 >MAX){
                        break;
                    }
                    buf.put(bs[0]);
                    limit ++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 不足部分补空格
        for(int i=limit;i<=MAX;i++){
            buf.put((byte) 0x20);
        }

        // 以上ByteBuffer转换结束
        byte[] all = buf.array();
        LedOrder order = new LedOrder(all);
        byte[] send = order.getBytes();

        reader.SendPacketToSerial(send, send.length);
    }


    public static void showMultiScoreToLed(final Student student) {
        if (port == null) {
            return;
        }
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                // For these device types, the display shows res1 plus correct, floored at 0. A
                // res1 that is non-empty but not all digits shows nothing. For example, res1 "12"
                // with correct -2 shows "10".
                switch (Machine.getInstance().deviceType) {
                    case Constant.DeviceType.PulmonaryCapacityPro:
                    case Constant.DeviceType.SitAndReachPro:
                    case 26:
                    case 34:
                    case Constant.DeviceType.XWCPro:
                        if (Machine.testStudents.size() == 1) {
                            Student s1 = Machine.testStudents.get(0);
                            String res = "";
                            if (TextUtils.isEmpty(s1.testScore.res1)) {
                                res = String.valueOf((s1.correct >= 0 ? s1.correct : 0));
                                write(res);
                            } else if (MyRegexUtils.checkIsDigit(s1.testScore.res1)) {
                                int result = Integer.parseInt(s1.testScore.res1) + s1.correct;
                                res = String.valueOf(result >= 0 ? result : 0);
                                write(res);
                            }
                        } else if (Machine.testStudents.size() > 1) {
                            // Only the first two students are shown. If each circled digit encodes
                            // to two GB2312 bytes, then "①10  ②5  " fills exactly MAX cells.
                            StringBuffer sb = new StringBuffer();

                            Student s1 = Machine.testStudents.get(0);
                            Student s2 = Machine.testStudents.get(1);

                            String res1 = "";
                            if (TextUtils.isEmpty(s1.testScore.res1)) {
                                res1 = String.valueOf((s1.correct < 0 ? 0 : s1.correct));
                            } else if (MyRegexUtils.checkIsDigit(s1.testScore.res1)) {
                                int result = Integer.parseInt( s1.testScore.res1) + s1.correct;
                                res1 = String.valueOf(result < 0 ? 0 : result);
                            }
                            sb.append(String.format("①%-3s", res1)).append(" ");
                            String res2 = "";
                            if (TextUtils.isEmpty(s2.testScore.res1)) {
                                res2 = String.valueOf(s2.correct < 0 ? 0 : s2.correct);
                            } else if (MyRegexUtils.checkIsDigit(s2.testScore.res1)) {
                                int result = Integer.parseInt( s2.testScore.res1) + s2.correct;
                                res2 = String.valueOf(result < 0 ? 0 : result);
                            }
                            sb.append(String.format("②%-3s", res2));
                            write(sb.toString());
                        }

                        break;
                    default:
                        if (student.isFinish) {
                            // A finished student joins the rotation as "serial|result" every 2000
                            // ms, using serialNum2 when it is set.
                            showHold(String.format("%s%s", ((student.serialNum2 != null ? student.serialNum2 : student.serialNum) + "|"), student.testScore.res), 2000);
                        }
                }
            }
        });
    }
}
