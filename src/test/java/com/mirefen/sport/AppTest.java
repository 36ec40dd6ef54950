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
        File in = new File(dev, "ttyUSB0");
        in.createNewFile();
        new File(dev, "out.ttyUSB0").createNewFile();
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

    /** Bytes as hex digits, "AA0105..." */
    protected static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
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
}
