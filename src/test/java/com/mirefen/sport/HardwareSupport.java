package com.mirefen.sport;

import android.serial.SerialPortManager;

import com.mirefen.sport.usb.IServer;

import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Base of the area H tests (device links): device files in the stand-in's /dev folder. */
public abstract class HardwareSupport extends AppTest {
    /** Ports and link states are static: a port opened by the last test points at its old folder. */
    @Before
    public void freshDevices() throws Exception {
        SerialPortManager.getInstance().clear();
        IServer.statusMap.clear();
        // ButterKnife ignores clicks until a posted runnable re-enables them.
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Creates device name (input) and out.name (what the program writes). */
    protected File device(String name) throws IOException {
        File in = new File(dev, name);
        in.createNewFile();
        new File(dev, "out." + name).createNewFile();
        return in;
    }

    /** Appends bytes to what device name sends to the program. */
    protected void feed(String name, byte[] bytes) throws IOException {
        try (FileOutputStream o = new FileOutputStream(new File(dev, name), true)) {
            o.write(bytes);
        }
    }

    /** Bytes the program wrote to device name. */
    protected byte[] sent(String name) throws IOException {
        return Files.readAllBytes(new File(dev, "out." + name).toPath());
    }

    /**
     * Device name as a FIFO: reads block like a serial port instead of ending. The program's open
     * waits for a writer, so the test's end is opened on a thread; feed frames with write().
     */
    protected java.util.concurrent.Future<FileOutputStream> fifo(String name) throws Exception {
        File in = new File(dev, name);
        new ProcessBuilder("mkfifo", in.getPath()).start().waitFor();
        new File(dev, "out." + name).createNewFile();
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> new FileOutputStream(in));
    }

    /** Runs about ms of time: real time for worker threads and the same on the program's clock. */
    protected static void live(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
