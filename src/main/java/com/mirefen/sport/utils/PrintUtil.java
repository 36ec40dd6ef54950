/*
 * Keeps one shared Iprint printer picked by Machine's print type and formats test results into
 * receipt text for it. init must run before printing: type 1 builds a serial printer, type 2 looks
 * for an attached USB device with fixed product and vendor IDs, and type 3 builds a Bluetooth
 * printer. When the needed setting or device is missing, a toast is shown and the field keeps its
 * earlier value. Each print method does nothing while no printer is set, and stop clears it until
 * the next init. The formatters build the same block per score, returned as GB2312 bytes or as a
 * String.
 */
package com.mirefen.sport.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.print.BluetoothPrinter;
import com.mirefen.sport.print.Iprint;
import com.mirefen.sport.print.SerialPrinter;
import com.mirefen.sport.print.UsbPrinter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class PrintUtil {


    /**
     * Shared by all methods: null means printing is off; init sets it and stop clears it.
     */
    static Iprint print;

    /**
     * These labels are read from app resources once, when the class loads, so the application
     * context must exist by then and later resource changes are not picked up.
     */
    private static final String TEST_PROJECT2 = MyApplication.getContext().getString(R.string.test_project2);
    private static final String STU_NUM2 = MyApplication.getContext().getString(R.string.stu_num2);
    private static final String STU_NAME2 = MyApplication.getContext().getString(R.string.stu_name2);
    private static final String NUM2 = MyApplication.getContext().getString(R.string.ui_no2);
    private static final String NAME2 = MyApplication.getContext().getString(R.string.name2);
    private static final String TEST_RESULT2 = MyApplication.getContext().getString(R.string.test_result2);
    private static final String TEST_RESULT_SCORE2 = MyApplication.getContext().getString(R.string.test_result_score2);
    private static final String TEST_DATE2 = MyApplication.getContext().getString(R.string.test_date2);
    private static final String STU_SIGN2 = MyApplication.getContext().getString(R.string.stu_sign2);

    public static void init(Context context) {
        // Any printType other than 1, 2 or 3 leaves the current printer as it is.
        if (Machine.getInstance().printType == 1) {
            if (!TextUtils.isEmpty(Machine.getInstance().printSerial)) {
                // Types 1 and 3 build a new printer object on every init call, replacing the old
                // reference.
                print = new SerialPrinter(context);
            } else {
                ToastUtils.showShort(R.string.msg_serial_printer_not_config);
            }
        } else if (Machine.getInstance().printType == 2) {
            // A USB printer already in place is kept, so repeated init calls do not rebuild it.
            if (print != null && print instanceof UsbPrinter)
                return;
            UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            for (UsbDevice usbDevice : deviceList.values()) {

                // The first attached device with exactly these product and vendor IDs is used, and
                // the early return means the toast below shows only when none matched.
                if (usbDevice.getProductId() == 33054 && usbDevice.getVendorId() == 4070) {
                    print = new UsbPrinter(context);
                    return;
                }

            }

            ToastUtils.showShort(R.string.msg_not_found_usb_printer);

        } else if (Machine.getInstance().printType == 3) {
            if (!TextUtils.isEmpty(Machine.getInstance().bluetoothPrinterAddress)) {
                print = new BluetoothPrinter(context);
            } else {
                ToastUtils.showShort(R.string.msg_bth_printer_not_config);
            }
        }
    }

    public static void print(final List<Student> students, final List<Score> res) {
        if (print != null) {
            // The batch runs on the thread pool, so the caller is not blocked by the printing or
            // the pauses.
            ThreadPoolUtils.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        int len = 5;
                        int i=0;
                        // Students and scores are paired by index and printed five at a time: for
                        // 12 students, 12/5 = 2 full groups (0–4, 5–9), then rem = 2 prints 10–11.
                        // res must be at least as long as students, or subList throws.
                        for(int j=0;j<students.size()/len;j++){//每5个一组打印
                            List<Student> students1= students.subList(i,i+len);
                            List<Score> res1= res.subList(i,i+len);
                            print.print(students1, res1);
                            // Waits 1.5 s after each full group, including the last one; no wait
                            // follows the remainder.
                            Thread.sleep(1500);
                            i=i+len;
                        }
                        int rem=students.size()%len;//打印剩余不足5个的部分
                        if(rem>0){
                            List<Student> students2= students.subList(i,i+rem);
                            List<Score> res2= res.subList(i,i+rem);
                            print.print(students2,res2 );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Unlike the list version, this runs on the caller's thread.
     */
    public static void print(Student student, Score res) {
        if (print != null) {
            print.print(student, res);
        }
    }

    /**
     * 查询打印
     * @param student
     * @param res
     */
    public static void printQuery(Student student, Score res) {
        // Makes the same printer call as print(Student, Score).
        if (print != null) {
            print.print(student, res);
        }
    }

    public static void print(String str) {
        if (print != null) {
            print.print(str);
        }
    }

    public static void stop() {
        if (print != null) {
            // The printer is stopped before the reference is dropped, so later print calls do
            // nothing until init runs again.
            print.stop();
            print = null;
        }
    }

    /**
     * Builds one receipt: app types 3 and 4 use the NUM2/NAME2 labels, others STU_NUM2/STU_NAME2;
     * the name line is left out when name is empty.
     */
    public static byte[] getPrintBytes(Score res, String name) {
        StringBuilder buf = new StringBuilder();
        buf.append(TEST_PROJECT2)
                .append(res.getProjectName())
                .append("\n");
        switch (Machine.getInstance().appType) {
            case 3:
            case 4:
                buf.append(NUM2)
                        .append(res.getStuNum())
                        .append("\n");
                if (!TextUtils.isEmpty(name)) {
                    buf.append(NAME2)
                            .append(name)
                            .append("\n");
                }
                break;
            default:
                buf.append(STU_NUM2)
                        .append(res.getStuNum())
                        .append("\n");
                if (!TextUtils.isEmpty(name)) {
                    buf.append(STU_NAME2)
                            .append(name)
                            .append("\n");
                }
                break;
        }
        // Height-and-weight devices print the raw result with no label or unit; other devices
        // print label, result and unit together.
        if (Machine.getInstance().isHeightAndWeightDevice()) {
            buf.append(res.getRes());
        } else {
            buf.append(TEST_RESULT2)
            .append(res.getRes())
            .append(res.getUnit());
        }
        buf.append("\n");
        // The score line appears only when resultScore is non-empty.
        if (!TextUtils.isEmpty(res.resultScore)) {
            buf.append(TEST_RESULT_SCORE2)
                    .append(res.resultScore)
                    .append("\n");
        }
        buf.append(TEST_DATE2)
                .append(res.getTime())
                .append("\n");

        buf.append("\n")
                .append(STU_SIGN2)
                .append("________");
        // The bytes end with two CRLF pairs after the signature line, while getPrintStr ends with
        // three "\n".
        buf.append("\r\n");
        buf.append("\r\n");

        byte[] bs = null;
        try {
            // If GB2312 is not supported the method returns null, so callers must handle null;
            // characters GB2312 cannot encode become the charset's replacement byte.
            bs = buf.toString().getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * Same layout and branches as the single-score getPrintBytes, but returned as a String with
     * three "\n" at the end and no encoding step.
     */
    public static String getPrintStr(Score res,String name) {
        StringBuilder buf = new StringBuilder();
        buf.append(TEST_PROJECT2)
                .append(res.getProjectName())
                .append("\n");
        switch (Machine.getInstance().appType) {
            case 3:
            case 4:
                buf.append(NUM2)
                        .append(res.getStuNum())
                        .append("\n");
                if (!TextUtils.isEmpty(name)) {
                    buf.append(NAME2)
                            .append(name)
                            .append("\n");
                }
                break;
            default:
                buf.append(STU_NUM2)
                        .append(res.getStuNum())
                        .append("\n");
                if (!TextUtils.isEmpty(name)) {
                    buf.append(STU_NAME2)
                            .append(name)
                            .append("\n");
                }
                break;
        }
        if (Machine.getInstance().isHeightAndWeightDevice()) {
            buf.append(res.getRes());
        } else {
            buf.append(TEST_RESULT2)
                    .append(res.getRes())
                    .append(res.getUnit());
        }
        buf.append("\n");
        if (!TextUtils.isEmpty(res.resultScore)) {
            buf.append(TEST_RESULT_SCORE2)
                    .append(res.resultScore)
                    .append("\n");
        }
        buf.append(TEST_DATE2)
                .append(res.getTime())
                .append("\n");

        buf.append("\n")
                .append(STU_SIGN2)
                .append("________");

        buf.append("\n");
        buf.append("\n");
        buf.append("\n");

        return buf.toString();
    }

    /**
     * Builds one block per score, looking up names by student number in names; each block ends
     * with two CRLF pairs and the whole text gets two more. An empty list gives just those last
     * two pairs.
     */
    public static byte[] getPrintBytes(List<Score> results, HashMap<String, String> names) {
        StringBuilder buf = new StringBuilder();

        for (int i = 0, j = results.size(); i < j; i++) {
            Score res = results.get(i);
            buf.append(TEST_PROJECT2)
                    .append(res.getProjectName())
                    .append("\n");
            switch (Machine.getInstance().appType) {
                case 3:
                case 4:
                    buf.append(NUM2)
                            .append(res.getStuNum())
                            .append("\n");
                    // A student number missing from the map, or mapped to an empty name, gets no
                    // name line.
                    if (names.containsKey(res.getStuNum()) && !TextUtils.isEmpty(names.get(res.getStuNum()))) {
                        buf.append(NAME2)
                                .append(names.get(res.getStuNum()))
                                .append("\n");
                    }
                    break;
                default:
                    buf.append(STU_NUM2)
                            .append(res.getStuNum())
                            .append("\n");
                    if (names.containsKey(res.getStuNum()) && !TextUtils.isEmpty(names.get(res.getStuNum()))) {
                        buf.append(STU_NAME2)
                                .append(names.get(res.getStuNum()))
                                .append("\n");
                    }
                    break;
            }
            if (Machine.getInstance().isHeightAndWeightDevice()) {
                buf.append(res.getRes());
            } else {
                buf.append(TEST_RESULT2)
                .append(res.getRes())
                        .append(res.getUnit());
            }

            buf.append("\n");
            if (!TextUtils.isEmpty(res.resultScore)) {
                buf.append(TEST_RESULT_SCORE2)
                        .append(res.resultScore)
                        .append("\n");
            }
            buf.append(TEST_DATE2)
                    .append(res.getTime())
                    .append("\n");

            buf.append("\n")
                    .append(STU_SIGN2)
                    .append("________");
            buf.append("\r\n");
            buf.append("\r\n");
        }
        buf.append("\r\n");
        buf.append("\r\n");

        byte[] bs = null;
        try {
            bs = buf.toString().getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    public static String getPrintStr(List<Score> results, HashMap<String, String> names) {
        StringBuilder buf = new StringBuilder();

        for (int i = 0, j = results.size(); i < j; i++) {
            Score res = results.get(i);
            buf.append(TEST_PROJECT2)
                    .append(res.getProjectName())
                    .append("\n");
            switch (Machine.getInstance().appType) {
                case 3:
                case 4:
                    buf.append(NUM2)
                            .append(res.getStuNum())
                            .append("\n");
                    if (names.containsKey(res.getStuNum()) && !TextUtils.isEmpty(names.get(res.getStuNum()))) {
                        buf.append(NAME2)
                                .append(names.get(res.getStuNum()))
                                .append("\n");
                    }
                    break;
                default:
                    buf.append(STU_NUM2)
                            .append(res.getStuNum())
                            .append("\n");
                    if (names.containsKey(res.getStuNum()) && !TextUtils.isEmpty(names.get(res.getStuNum()))) {
                        buf.append(STU_NAME2)
                                .append(names.get(res.getStuNum()))
                                .append("\n");
                    }
                    break;
            }
            if (Machine.getInstance().isHeightAndWeightDevice()) {
                buf.append(res.getRes());
            } else {
                buf.append(TEST_RESULT2)
                        .append(res.getRes())
                        .append(res.getUnit());
            }

            buf.append("\n");
            if (!TextUtils.isEmpty(res.resultScore)) {
                buf.append(TEST_RESULT_SCORE2)
                        .append(res.resultScore)
                        .append("\n");
            }
            buf.append(TEST_DATE2)
                    .append(res.getTime())
                    .append("\n");

            buf.append("\n")
                    .append(STU_SIGN2)
                    .append("________");
            buf.append("\n");
            buf.append("\n");
            buf.append("\n");
        }
        buf.append("\n");
        buf.append("\n");

        return buf.toString();
    }
}
