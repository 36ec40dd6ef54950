package com.mirefen.sport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Toast;

import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.presenter.ICCardReaderPresenter;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.IServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

/**
 * Station set up as a serial command-module device: the board model is one whose command module
 * is a serial port (so HomeActivity keeps the USB module off) and the command serial setting
 * names ttyS4 in the stand-in dev folder. Frames are fed to ttyS4 and answers read from out.ttyS4.
 */
public abstract class StationSupport extends AppTest {
    protected File cmdIn;
    protected File cmdOut;

    @Before
    public void commandModuleOnSerial() throws Exception {
        // Static state the program keeps across Robolectric tests: the device controllers and the
        // per-device link status.
        ProjectUtil.closeTimer();
        ProjectUtil.clear();
        IServer.statusMap.clear();
        // ButterKnife ignores clicks until a posted runnable re-enables them; a test ending right
        // after a click leaves them off for the next test.
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // The card-reader presenter registers itself on the event bus once, when built; the bus is
        // cleared for each test, so the presenter is built afresh too.
        java.lang.reflect.Field reader = ICCardReaderPresenter.class.getDeclaredField("instance");
        reader.setAccessible(true);
        reader.set(null, null);
        ShadowBuild.setModel("rk3288");
        // A station that has been up for a while (Robolectric's clock starts near 0).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        cmdIn = new File(dev, "ttyS4");
        cmdOut = new File(dev, "out.ttyS4");
        cmdIn.createNewFile();
        cmdOut.createNewFile();
        prefs().edit().putBoolean("key_first_run", false)
                .putString("key_cmd_serial", "/dev/ttyS4")
                .putBoolean("key_is_usb_module", false).commit();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved));
            moved = now;
        } while (moved < ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the toasts shown so far (the app's toasts carry their own view). */
    protected static String toasts() {
        StringBuilder sb = new StringBuilder();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null) sb.append(texts(t.getView()));
        }
        return sb.toString();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** A device frame from device id src to the station (id 0). */
    protected void feed(int cmd, int src, byte... data) throws Exception {
        byte[] frame = Command.creatOrder((byte) cmd, (byte) src, (byte) 0, data.length == 0 ? null : data).getBytes();
        Files.write(cmdIn.toPath(), frame, StandardOpenOption.APPEND);
    }

    /** What the station sent on the command port, as hex "55 05 ...". */
    protected String sent() throws Exception {
        byte[] b = Files.readAllBytes(cmdOut.toPath());
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString();
    }

    protected static String hex(Command c) {
        StringBuilder sb = new StringBuilder();
        for (byte x : c.getBytes()) sb.append(String.format("%02X ", x));
        return sb.toString();
    }
}
