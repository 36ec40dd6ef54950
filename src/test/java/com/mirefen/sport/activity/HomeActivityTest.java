package com.mirefen.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.frgment.BaseSettingFragment;
import com.mirefen.sport.frgment.HomeFragment;

import org.junit.Test;

/** A1 launch and device bring-up, A2 home menu. */
public class HomeActivityTest extends AppTest {
    @Test
    public void launchOpensDatabaseAndShowsHomeMenu() throws Exception {
        HomeActivity home = startApp();
        assertTrue("database opened", Machine.getInstance().dbInitFlag);
        // project.sql loaded when the database was created
        assertTrue(MyDBUtils.getDaoSession().getProjectDao().count() > 0);
        // the first run opens base settings on top of the home menu, once
        assertTrue(home.getCurrentFragment() instanceof BaseSettingFragment);
        assertEquals(false, Machine.getInstance().isFirstRun);
        home.showPreviousFragment();
        idle(100);
        assertTrue(home.getCurrentFragment() instanceof HomeFragment);
        String shown = texts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains(home.getString(R.string.home_button_query)));
    }
}
