package com.mirefen.sport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.activity.LoadingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Base of the tests that run the program from its start: points the device stand-ins at a fresh
 * folder (serial.dev.dir, usb.disk.dir, printer.out), then launches LoadingActivity as Android
 * does and follows it to HomeActivity. HomeActivity is never destroyed: its onDestroy ends the
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File dev;
    protected File usbDisk;
    protected File printerOut;

    /**
     * Robolectric keeps static fields from one test to the next while it gives each test a new
     * application, settings and files: the program's singletons are dropped so each test starts
     * the program afresh.
     */
    @Before
    public void freshProgram() throws Exception {
        setStatic("com.mirefen.sport.bean.Machine", "instance", null);
        setStatic("com.mirefen.sport.db.MyDBUtils", "daoSession", null);
        setStatic("com.mirefen.sport.MyApplication", "fixInitialized", false);
        Object server = getStatic("com.mirefen.sport.usb.ServerFactory", "instance");
        if (server != null) ((com.mirefen.sport.usb.IServer) server).close();
        setStatic("com.mirefen.sport.usb.ServerFactory", "instance", null);
        // the card reader presenter registers itself on the bus once, when it is made
        setStatic("com.mirefen.sport.presenter.ICCardReaderPresenter", "instance", null);
        ((java.util.List<?>) getStatic("common.lib.utils.PrefUtils", "sListeners")).clear();
        org.simple.eventbus.EventBus.getDefault().getSubscriberMap().clear();
        com.mirefen.sport.bean.Machine.testStudents.clear();
        com.mirefen.sport.bean.Machine.testStudent = null;
        com.mirefen.sport.bean.Machine.testedStuNumSet.clear();
        // ButterKnife ignores clicks until a posted runnable re-enables them; a test ending right
        // after a click leaves them off for the next test.
        setStatic("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        // SPUtils' cached preferences of the last application, the camera helper bound to the
        // last activity, and the busy slot of a factory reset that ended with a restart
        ((java.util.Map<?, ?>) getStatic("com.blankj.utilcode.util.SPUtils", "SP_UTILS_MAP")).clear();
        setStatic("com.mirefen.sport.utils.CameraUtil", "instence", null);
        setStatic("com.mirefen.sport.presenter.FactoryResetJob", "active", null);
        // device polling, controllers, link states and open ports
        com.mirefen.sport.project.ProjectUtil.closeTimer();
        com.mirefen.sport.project.ProjectUtil.clear();
        com.mirefen.sport.usb.IServer.statusMap.clear();
        android.serial.SerialPortManager.getInstance().clear();
        // the USB link and the vest list
        setStatic("com.mirefen.sport.usb.USBServer", "usb", null);
        setStatic("com.mirefen.sport.usb.USBHostUtil", "usb", null);
        setStatic("com.mirefen.sport.presenter.LongRunningPresenter", "instance", null);
        // The user allows what the app asks for at its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    private static java.lang.reflect.Field field(String cls, String name) throws Exception {
        java.lang.reflect.Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object getStatic(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    private static void setStatic(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    @Before
    public void pointDevicesAtFolder() throws Exception {
        dev = tmp.newFolder("dev");
        usbDisk = tmp.newFolder("usb");
        printerOut = new File(tmp.getRoot(), "printer.out");
        System.setProperty("serial.dev.dir", dev.getPath());
        System.setProperty("usb.disk.dir", usbDisk.getPath());
        System.setProperty("printer.out", printerOut.getPath());
    }

    /**
     * Plugs in a CH34x USB-serial adapter (vendor 6790): the USB-serial stand-in pairs it with the
     * file ttyUSB0, which is returned (out.ttyUSB0 receives what the program writes).
     */
    protected File plugUsbSerial() throws Exception {
        File in = device("ttyUSB0");
        android.hardware.usb.UsbDevice device = ReflectionHelpers.callConstructor(android.hardware.usb.UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 6790),
                ClassParameter.from(int.class, 29987), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "QinHeng"), ClassParameter.from(String.class, "USB Serial"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(android.hardware.usb.UsbConfiguration[].class, new android.hardware.usb.UsbConfiguration[0]),
                ClassParameter.from(android.hardware.usb.IUsbSerialReader.class,
                        java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                                new Class<?>[]{android.hardware.usb.IUsbSerialReader.class}, (p, m, args) -> null)), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return in;
    }

    /** Creates device name (input) and out.name (what the program writes). */
    protected File device(String name) throws java.io.IOException {
        File in = new File(dev, name);
        in.createNewFile();
        new File(dev, "out." + name).createNewFile();
        return in;
    }

    /**
     * Device name as a FIFO: reads block like a serial port instead of ending. The program's open
     * waits for a writer, so the test's end is opened on a thread; feed frames with write().
     */
    protected java.util.concurrent.Future<java.io.FileOutputStream> fifo(String name) throws Exception {
        File in = new File(dev, name);
        new ProcessBuilder("mkfifo", in.getPath()).start().waitFor();
        new File(dev, "out." + name).createNewFile();
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> new java.io.FileOutputStream(in));
    }

    /** The app's settings ("config" preferences). */
    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", android.content.Context.MODE_PRIVATE);
    }

    /** The command port: frames for the program go to cmdIn, what it sends is read from cmdOut. */
    protected File cmdIn, cmdOut;
    private int mark;

    /**
     * Station whose command module is the serial port ttyS4: a board model with a serial module
     * (so HomeActivity keeps the USB module off), past its first run, command serial setting ttyS4.
     */
    protected void commandModuleOnSerial() throws Exception {
        cmdIn = device("ttyS4");
        cmdOut = new File(dev, "out.ttyS4");
        org.robolectric.shadows.ShadowBuild.setModel("rk3288");
        prefs().edit().putBoolean("key_first_run", false)
                .putString("key_cmd_serial", "/dev/ttyS4")
                .putBoolean("key_is_usb_module", false).commit();
    }

    /** A device frame (Command's layout and check byte): command, device id src, data, to the station (id 0). */
    protected static byte[] frame(int cmd, int src, int... data) {
        byte[] d = null;
        if (data.length > 0) {
            d = new byte[data.length];
            for (int i = 0; i < data.length; i++) d[i] = (byte) data[i];
        }
        return com.mirefen.sport.entity.command.Command.creatOrder((byte) cmd, (byte) src, (byte) 0, d).getBytes();
    }

    /** Appends frames to what the command port sends to the program. */
    protected void feed(byte[]... frames) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (byte[] f : frames) b.write(f);
        java.nio.file.Files.write(cmdIn.toPath(), b.toByteArray(), java.nio.file.StandardOpenOption.APPEND);
    }

    /** What the program wrote to the command port since the last mark(), as hex "55 05 ...". */
    protected String sent() throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(cmdOut.toPath());
        return spaced(java.util.Arrays.copyOfRange(b, mark, b.length));
    }

    /** Makes sent() start from what the program writes after now. */
    protected void mark() {
        mark = (int) cmdOut.length();
    }

    /** Bytes as hex digits, "AA0105..." */
    protected static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** Bytes as spaced hex, "55 05 00 ...". */
    protected static String spaced(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString();
    }

    /** A vest tag read of the long-run tag reader: AA 01 00 01 00 0B, 4 card bytes, a spare byte, reader id, padding (19 bytes). */
    protected static byte[] vestTag(int card, int reader) {
        return new byte[]{(byte) 0xAA, 1, 0, 1, 0, 0x0B, (byte) (card >> 24), (byte) (card >> 16), (byte) (card >> 8), (byte) card,
                0, (byte) reader, 0, 0, 0, 0, 0, 0, 0};
    }

    /** RFID card reader reply: 02, status 0, the command's two args, length, data, XOR of the bytes before, 03. */
    protected static byte[] rfidReply(int arg1, int arg2, byte... data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 0x02;
        f[2] = (byte) arg1;
        f[3] = (byte) arg2;
        f[4] = (byte) data.length;
        System.arraycopy(data, 0, f, 5, data.length);
        for (int i = 0; i < f.length - 2; i++) f[f.length - 2] ^= f[i];
        f[f.length - 1] = 0x03;
        return f;
    }

    /** Launches the app from its launcher activity and returns the home screen. */
    protected HomeActivity startApp() throws Exception {
        // threads left by an earlier test may have made the Machine from the settings of then
        setStatic("com.mirefen.sport.bean.Machine", "instance", null);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle(500);
        return home;
    }

    /** Lets worker threads run for about ms milliseconds while the main looper is idled. */
    protected static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like idle, but the program's clock (SystemClock, which Robolectric only moves on request)
     * moves with real time, so the controllers' timeouts run out as on a device.
     */
    protected static void pass(long ms) throws InterruptedException {
        long start = System.currentTimeMillis(), moved = 0;
        do {
            Thread.sleep(10);
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - moved));
            moved = now;
        } while (moved < ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets exactly ms pass on the program's clock, in 10 ms steps that each give worker threads
     * 10 ms of real time: the clock's moves stay the same however slow the machine is.
     */
    protected static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The first visible TextView under v that shows exactly text, or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (or its nearest clickable parent) under root. */
    protected static void click(View root, String text) throws Exception {
        View v = find(root, text);
        org.junit.Assert.assertNotNull(text + " not in " + texts(root), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(100);
    }

    /** The dialog shown last. */
    protected static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper until cond holds (or ms pass); returns whether it held. */
    protected static boolean waitFor(long ms, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.call()) return true;
            idle(20);
        }
        return cond.call();
    }

    /** Every visible text under v, in order, joined by '|'. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Text of the latest toast (its own view or plain text), "" when none. */
    protected static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return "";
        if (t.getView() != null) return texts(t.getView()).replace("|", "");
        CharSequence s = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return s == null ? "" : s.toString();
    }

    /** Texts of the toasts shown so far (the app's toasts carry their own view). */
    protected static String toasts() {
        StringBuilder sb = new StringBuilder();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null) sb.append(texts(t.getView()));
        }
        return sb.toString();
    }

    /** Whether any toast of this test showed text. */
    protected static boolean toasted(String text) {
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && texts(t.getView()).replace("|", "").equals(text)) return true;
        }
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    /** What the speech synthesizer logged, one message per utterance. */
    protected static java.util.List<String> spoken() {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            list.add(item.msg);
        }
        return list;
    }

    /** A roster student with this number, name and sex text, stored (set further fields on it and update it as needed). */
    protected static com.mirefen.sport.db.entities.Student student(String num, String name, String sex) {
        com.mirefen.sport.db.entities.Student s = new com.mirefen.sport.db.entities.Student();
        s.setStuNum(num);
        s.setName(name);
        s.setSex(sex);
        com.mirefen.sport.db.MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
        return s;
    }

    /** The platform (HTTP) and PC (socket) stand-ins of this test, closed when it ends. */
    protected com.mirefen.standin.PlatformServer web, pc;

    /** Chooses the platform (display name) and points its URL setting at a fresh HTTP stand-in. */
    protected com.mirefen.standin.PlatformServer platform(String name, String urlTail) throws Exception {
        if (web != null) web.close();
        web = com.mirefen.standin.PlatformServer.http();
        com.mirefen.sport.bean.Machine.getInstance().setPlatform(name);
        com.mirefen.sport.bean.Machine.getInstance().setUrl(web.url() + urlTail);
        return web;
    }

    /** Starts the PC stand-in on the port the app uses and points the PC address setting at it. */
    protected com.mirefen.standin.PlatformServer pcServer(int port) throws Exception {
        pc = com.mirefen.standin.PlatformServer.socket(port);
        com.mirefen.sport.bean.Machine.getInstance().setSocketServer("127.0.0.1");
        return pc;
    }

    @org.junit.After
    public void closeServers() throws Exception {
        if (web != null) web.close();
        if (pc != null) pc.close();
    }
}
