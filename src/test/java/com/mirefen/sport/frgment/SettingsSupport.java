package com.mirefen.sport.frgment;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

/** Helpers for the settings and self-check tests: open a menu, log in, read toasts. */
public abstract class SettingsSupport extends AppTest {
    protected static final String PWD = "4321";
    protected HomeActivity home;

    /** Starts the app with a known settings password and returns the first-run base settings view. */
    protected View start() throws Exception {
        home = startApp();
        Machine.getInstance().setPassword(MD5.md5(PWD));
        return home.getCurrentFragment().getView();
    }

    protected View open(int menuId) throws Exception {
        home.showFragmentById(menuId);
        idle(300);
        return home.getCurrentFragment().getView();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types text into the EditText id of root. */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        idle(100);
    }

    /** Answers the login dialog that is showing. */
    protected static void login(String pwd) throws Exception {
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.et_input, pwd);
        click(d, R.id.button_confirm);
    }

    /** Text of the latest toast (plain or with its own view), "" when none. */
    protected static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        if (t.getView() != null) return texts(t.getView()).replace("|", "");
        CharSequence s = ShadowToast.getTextOfLatestToast();
        return s == null ? "" : s.toString();
    }

    protected java.io.File cmdIn, cmdOut;

    /**
     * Starts a station whose command module is the serial port ttyS4 (board model with a serial
     * module, past its first run) and returns the home menu view. Frames are fed to ttyS4, and
     * what the station sends is read from out.ttyS4.
     */
    protected View startStation() throws Exception {
        cmdIn = new java.io.File(dev, "ttyS4");
        cmdOut = new java.io.File(dev, "out.ttyS4");
        cmdIn.createNewFile();
        cmdOut.createNewFile();
        org.robolectric.shadows.ShadowBuild.setModel("rk3288");
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putBoolean("key_first_run", false).putString("key_cmd_serial", "/dev/ttyS4")
                .putBoolean("key_is_usb_module", false).commit();
        return start();
    }

    /** Like idle, but the program's clock moves with real time so its timers run out. */
    protected static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A device frame (Command's layout) from device src to the station. */
    protected static byte[] frame(int cmd, int src, int... data) {
        byte[] d = null;
        if (data.length > 0) {
            d = new byte[data.length];
            for (int i = 0; i < data.length; i++) d[i] = (byte) data[i];
        }
        return com.mirefen.sport.entity.command.Command.creatOrder((byte) cmd, (byte) src, (byte) 0, d).getBytes();
    }

    protected void feed(byte[] bytes) throws Exception {
        java.nio.file.Files.write(cmdIn.toPath(), bytes, java.nio.file.StandardOpenOption.APPEND);
    }

    /** What the station wrote to the command port, as hex "AA01...". */
    protected String sent() throws Exception {
        return hex(java.nio.file.Files.readAllBytes(cmdOut.toPath()));
    }

    /** Stops the device polling and reader threads a test started, so they don't run into the next. */
    @org.junit.After
    public void stopDeviceThreads() {
        com.mirefen.sport.project.ProjectUtil.closeTimer();
        com.mirefen.sport.project.ProjectUtil.clear();
        com.calbera.RfidThread.getInstance().close();
        android.serial.SerialPortManager.getInstance().clear();
    }

    /** Taps the home menu tile labelled label. */
    protected void tapTile(String label) throws Exception {
        View t = find(home.getCurrentFragment().getView(), label);
        while (!t.isClickable()) t = (View) t.getParent();
        t.performClick();
        idle(100);
    }

    /** Whether any toast of this test showed text. */
    protected static boolean toasted(String text) {
        for (android.widget.Toast t : org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && texts(t.getView()).replace("|", "").equals(text)) return true;
        }
        return ShadowToast.showedToast(text);
    }

    /**
     * Statics that outlive a test: ButterKnife's click debounce (re-enabled by a main-looper post
     * that a finished test never runs), SPUtils' cached preferences of the last application and
     * the camera helper bound to the last activity.
     */
    @org.junit.Before
    public void resetLeakedStatics() throws Exception {
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.set(null, true);
        f = com.blankj.utilcode.util.SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        f = com.mirefen.sport.utils.CameraUtil.class.getDeclaredField("instence");
        f.setAccessible(true);
        f.set(null, null);
        // a factory reset that ended with a restart (never run here) keeps its busy slot
        f = com.mirefen.sport.presenter.FactoryResetJob.class.getDeclaredField("active");
        f.setAccessible(true);
        f.set(null, null);
        // device polling, controllers, link states and open ports
        com.mirefen.sport.project.ProjectUtil.closeTimer();
        com.mirefen.sport.project.ProjectUtil.clear();
        com.mirefen.sport.usb.IServer.statusMap.clear();
        android.serial.SerialPortManager.getInstance().clear();
        // the USB link and the vest list
        org.robolectric.util.ReflectionHelpers.setStaticField(com.mirefen.sport.usb.USBServer.class, "usb", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.mirefen.sport.presenter.LongRunningPresenter.class, "instance", null);
    }

    /** Drops the in-memory settings so the next read comes from what was stored, as after a restart. */
    protected static Machine reloaded() throws Exception {
        java.lang.reflect.Field f = Machine.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return Machine.getInstance();
    }
}
