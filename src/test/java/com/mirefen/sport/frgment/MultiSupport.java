package com.mirefen.sport.frgment;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.project.ProjectUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Multi-person test screens (B5-B15): project set as the settings screen stores it, command serial port ttyS1. */
public abstract class MultiSupport extends AppTest {
    protected File port, portOut;
    private int mark;

    @Before
    public void freshPolling() {
        // statics the program keeps between runs: polling timer, controllers, open serial ports
        ProjectUtil.closeTimer();
        ProjectUtil.clear();
        ProjectUtil.setStatus(0);
        android.serial.SerialPortManager.getInstance().clear();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Project, persons per group and attempts as the settings screen saves them; commands go through ttyS1. */
    protected HomeActivity start(String project, int deviceType, int persons, int count) throws Exception {
        port = new File(dev, "ttyS1");
        portOut = new File(dev, "out.ttyS1");
        port.createNewFile();
        portOut.createNewFile();
        prefs().edit().putString("key_project_name", project)
                .putBoolean("key_is_usb_module", false).putString("key_cmd_serial", "ttyS1")
                .putInt(deviceType + "key_person_count", persons)
                .putInt(deviceType + "key_test_count", count).commit();
        // the station board whose command module sits on a serial port (HomeActivity picks USB for others)
        org.robolectric.shadows.ShadowBuild.setModel("rk3288");
        HomeActivity home = startApp();
        home.showPreviousFragment();
        idle(100);
        return home;
    }

    protected static Student student(String num, String name) {
        Student s = new Student();
        s.setStuNum(num);
        s.setName(name);
        s.setGradeId("1");
        s.setClassNo("1");
        s.setSexId(com.mirefen.sport.utils.StudentUtils.SEX_BOY_ID);
        s.setSex();
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
        return s;
    }

    /** A device frame: source id, command, data (Command's layout and check byte). */
    protected static byte[] frame(int src, int cmd, int... data) {
        byte[] d = null;
        if (data.length > 0) {
            d = new byte[data.length];
            for (int i = 0; i < data.length; i++) d[i] = (byte) data[i];
        }
        return Command.creatOrder((byte) cmd, (byte) src, (byte) 0, d).getBytes();
    }

    protected void feed(byte[]... frames) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] f : frames) b.write(f);
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(b.toByteArray());
        }
    }

    /** What the app wrote to the command port since the last mark(), as hex "55 05 ..." */
    protected String sent() throws Exception {
        byte[] b = Files.readAllBytes(portOut.toPath());
        return hex(java.util.Arrays.copyOfRange(b, mark, b.length));
    }

    protected void mark() {
        mark = (int) portOut.length();
    }

    /** Lets about ms pass on the main looper's clock (timers, SystemClock) while workers run. */
    protected static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10); // workers get the same time in real time
        }
    }

    /** Clicks the home tile showing text (as the user taps it). */
    protected static void tapTile(HomeActivity home, String text) throws InterruptedException {
        android.view.View v = find(home.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        v.performClick();
        run(300);
    }

    /** Types each number and confirms it on a roster screen. */
    protected static void enter(MultiInputFragment input, String... nums) throws InterruptedException {
        for (String n : nums) {
            input.actvInputNum.setText(n);
            input.buttonConfirm.performClick();
            run(50);
        }
    }

    /** Station 1 comes up, the numbers are entered and start opens the run screen, which is returned. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T enterAndStart(HomeActivity home, MultiInputFragment input, String... nums) throws Exception {
        feed(frame(1, 0x82, 0));
        run(300);
        enter(input, nums);
        input.buttonStart.performClick();
        run(200);
        return (T) home.getCurrentFragment();
    }

    /** Text of the last toast (the app's toasts carry their own view). */
    protected static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : t.getView() != null ? texts(t.getView()) : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString();
    }
}
