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

    @Before
    public void pointDevicesAtFolder() throws Exception {
        dev = tmp.newFolder("dev");
        usbDisk = tmp.newFolder("usb");
        printerOut = new File(tmp.getRoot(), "printer.out");
        System.setProperty("serial.dev.dir", dev.getPath());
        System.setProperty("usb.disk.dir", usbDisk.getPath());
        System.setProperty("printer.out", printerOut.getPath());
    }

    /** Launches the app from its launcher activity and returns the home screen. */
    protected HomeActivity startApp() throws Exception {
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
