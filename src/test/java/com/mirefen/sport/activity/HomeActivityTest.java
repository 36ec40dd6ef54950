/*
 * Starts the program from its launcher activity and checks the home screen: the first run's
 * database and base-settings screen, that every menu id given to showFragmentById attaches a
 * distinct fragment, and that showPreviousFragment walks back through the pages opened. Each test
 * begins with startApp(), so it gets the settings, database and singletons that AppTest reset.
 */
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
import com.mirefen.sport.frgment.QueryFragment;

import org.junit.Test;

/** Launch and device bring-up, home menu. */
public class HomeActivityTest extends AppTest {
    @Test
    public void launchOpensDatabaseAndShowsHomeMenu() throws Exception {
        HomeActivity home = startApp();
        assertTrue("database opened", Machine.getInstance().dbInitFlag);
        // project.sql loaded when the database was created
        assertTrue(MyDBUtils.getDaoSession().getProjectDao().count() > 0);
        // the first run opens base settings on top of the home menu, once
        assertTrue(home.getCurrentFragment() instanceof BaseSettingFragment);
        // Checked after startApp(): the first start has already cleared the flag.
        assertEquals(false, Machine.getInstance().isFirstRun);
        // Going back from base settings lands on the home menu beneath it.
        home.showPreviousFragment();
        idle(100);
        assertTrue(home.getCurrentFragment() instanceof HomeFragment);
        String shown = texts(home.getWindow().getDecorView());
        // Compared with the string resource, so the check holds for whatever text the resources
        // give.
        assertTrue(shown, shown.contains(home.getString(R.string.home_button_query)));
    }

    /** Every screen the home menu can open comes up through showFragmentById. */
    @Test
    public void everyMenuScreenOpens() throws Exception {
        HomeActivity home = startApp();
        int[] ids = {R.id.home_button_single_test, R.id.button_eyes_test, R.id.home_button_multi_test,
                R.id.home_button_multi_test_50m, R.id.home_button_multi_test_30m,
                R.id.home_button_multi_test_50m_round, R.id.home_button_multi_test_50m_guangzhoutelecom,
                R.id.home_button_multi_test_running, R.id.button_multi_test_one, R.id.button_multi_test_more,
                R.id.button_multi_test_one_multi_timer, R.id.button_multi_test_one_30,
                R.id.button_multi_test_one_50_round, R.id.button_multi_test_long_running,
                R.id.button_multi_test_sixminute, R.id.button_face_recognition, R.id.home_button_data_manager,
                R.id.dbm_lookup_scores, R.id.button_smart_group, R.id.home_button_query, R.id.button_log_analyze,
                R.id.button_test_upload, R.id.home_button_base_setting, R.id.button_advanced_setting,
                R.id.button_bluetooth_printer, R.id.button_wifi_module_setting,
                R.id.button_wifi_parameters_setting, R.id.button_adjust_hdmi, R.id.button_debug_tool,
                R.id.button_read_score, R.id.button_device_auto_check, R.id.button_long_running_auto_check};
        // Collects fragment classes; the count check at the end fails if two ids open the same
        // class.
        java.util.Set<Class<?>> opened = new java.util.HashSet<>();
        for (int id : ids) {
            // Printed so the output of a failed run shows the last id reached.
            System.out.println("open " + home.getResources().getResourceEntryName(id));
            home.showFragmentById(id);
            idle(50);
            // isAdded() shows the fragment was attached, not just chosen; the id's name is the
            // failure message.
            assertTrue(home.getResources().getResourceEntryName(id), home.getCurrentFragment().isAdded());
            opened.add(home.getCurrentFragment().getClass());
            // Going home between ids makes each one open from the home menu, and the check after
            // it fails if a screen blocks the way back.
            home.showFragmentById(R.id.button_home);
            idle(20);
            assertTrue(home.getCurrentFragment() instanceof HomeFragment);
        }
        assertEquals(ids.length, opened.size());
    }

    /** Back steps through the pages in the order they were opened, and not to and fro. */
    @Test
    public void backStepsThroughTheHistory() throws Exception {
        HomeActivity home = startApp();
        home.showFragmentById(R.id.button_home);
        home.showFragmentById(R.id.home_button_query);
        home.showFragmentById(R.id.dbm_lookup_scores);
        idle(50);
        // One back returns to query, and a second goes home rather than forward to score lookup
        // again, which the last check would catch.
        home.showPreviousFragment();
        idle(50);
        assertTrue(home.getCurrentFragment() instanceof QueryFragment);
        home.showPreviousFragment();
        idle(50);
        assertTrue(home.getCurrentFragment() instanceof HomeFragment);
    }
}
