package com.mirefen.sport.frgment;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.project.ProjectUtil;

import org.junit.Before;

import java.io.File;

/** Multi-person test screens: project set as the settings screen stores it, command serial port ttyS1. */
public abstract class MultiSupport extends AppTest {
    @Before
    public void freshPolling() {
        // the polling status the program keeps between runs (AppTest drops timer, controllers and ports)
        ProjectUtil.setStatus(0);
    }

    /** Project, persons per group and attempts as the settings screen saves them; commands go through ttyS1. */
    protected HomeActivity start(String project, int deviceType, int persons, int count) throws Exception {
        cmdIn = device("ttyS1");
        cmdOut = new File(dev, "out.ttyS1");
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

    /** A boy of grade 1 class 1 on the roster. */
    protected static Student student(String num, String name) {
        Student s = student(num, name, null);
        s.setGradeId("1");
        s.setClassNo("1");
        s.setSexId(com.mirefen.sport.utils.StudentUtils.SEX_BOY_ID);
        s.setSex();
        MyDBUtils.getDaoSession().getStudentDao().update(s);
        return s;
    }

    /** Clicks the home tile showing text (as the user taps it). */
    protected static void tapTile(HomeActivity home, String text) throws Exception {
        click(home.getWindow().getDecorView(), text);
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
        feed(frame(0x82, 1, 0));
        run(300);
        enter(input, nums);
        input.buttonStart.performClick();
        run(200);
        return (T) home.getCurrentFragment();
    }

    /** Text of the last toast with its view's '|' separators (null when none): the callers expect "text|". */
    protected static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : t.getView() != null ? texts(t.getView()) : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
