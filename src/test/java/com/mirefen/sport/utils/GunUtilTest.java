package com.mirefen.sport.utils;

import static org.junit.Assert.assertEquals;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/** Start gun on its serial port. */
public class GunUtilTest extends HardwareSupport {
    public final List<String> shots = new ArrayList<>();

    @Subscriber(tag = "tag_start_gun")
    public void onGun(String s) {
        shots.add(s);
    }

    /** The gun is opened once per process; an earlier screen may have opened it on no port. */
    @Before
    public void freshGun() throws Exception {
        java.lang.reflect.Field f = GunUtil.class.getDeclaredField("util");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void closeGun() {
        GunUtil.getInstence().close();
    }

    @Test
    public void longRunScreenListensToTheStartGun() throws Exception {
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_project_name", "1000米跑");
        // base settings were done (their first run would take the only port for the printer)
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_first_run", false);
        device("ttysWK4");   // the gun's port on boards of no known model
        HomeActivity home = startApp();
        home.showFragmentById(R.id.home_button_multi_test_running);
        idle(300);
        EventBus.getDefault().register(this);
        feed("ttysWK4", "Run".getBytes("GBK"));
        idle(300);
        feed("ttysWK4", "Start".getBytes("GBK"));
        waitFor(5000, () -> !shots.isEmpty());
        // a message is posted once 8 characters have come in
        assertEquals("[RunStart]", shots.toString());
    }
}
