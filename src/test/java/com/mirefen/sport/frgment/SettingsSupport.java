package com.mirefen.sport.frgment;

import android.view.View;
import android.widget.EditText;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;

import org.xutils.common.util.MD5;

/** Helpers for the settings and self-check tests: open a menu, log in. */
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

    /**
     * Starts a station whose command module is the serial port ttyS4 (see commandModuleOnSerial)
     * and returns the home menu view.
     */
    protected View startStation() throws Exception {
        commandModuleOnSerial();
        return start();
    }

    /** Stops the device polling and reader threads a test started, so they don't run into the next. */
    @org.junit.After
    public void stopDeviceThreads() {
        com.mirefen.sport.project.ProjectUtil.closeTimer();
        com.mirefen.sport.project.ProjectUtil.clear();
        com.calbera.RfidThread.getInstance().close();
        android.serial.SerialPortManager.getInstance().clear();
    }

    /** Drops the in-memory settings so the next read comes from what was stored, as after a restart. */
    protected static Machine reloaded() throws Exception {
        java.lang.reflect.Field f = Machine.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return Machine.getInstance();
    }
}
