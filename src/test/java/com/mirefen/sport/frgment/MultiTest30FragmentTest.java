/*
 * Runs the 400 m evacuation project under app type 4 on two-station device type 24, and checks
 * that the gate's finish frame becomes the stored result. The roster screen opened from the tile
 * must be MultiInput30MRoundFragment. A single student is entered and started through
 * enterAndStart before the control box is checked.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;

import org.junit.Test;

import java.util.List;

/** 400 m evacuation run (fire-fitness edition, two-station device type 24). */
public class MultiTest30FragmentTest extends MultiSupport {
    @Test
    public void evacuationRunTimeIsStored() throws Exception {
        // Set before start() so the app opens with this app type.
        prefs().edit().putInt("key_app_type", 4).commit();
        HomeActivity home = start("400米疏散物资救援人", 24, 1, 1);
        student("6001", "吴二");
        tapTile(home, home.getString(R.string.home_button_multi_test));
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        assertTrue(input instanceof MultiInput30MRoundFragment);
        MultiTest30Fragment run = enterAndStart(home, input, "6001");
        mark();
        run.cbControl.setChecked(true);
        run(1000);
        assertTrue(sent(), sent().startsWith("55 05 00 FB 06 01"));
        // start/finish gate (id 1): finished, 95.4 s
        feed(frame(0xD8, 1, 0, 0, 0, 0, 0x03, 0xBA, 0));
        run(600);
        assertEquals("95.4", Machine.testStudents.get(0).testScore.res);

        run.headlayout.getCheckBoxSave().setChecked(true);
        run(800);
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().loadAll();
        // One student gives exactly one row, carrying the project name and the time.
        assertEquals(1, scores.size());
        assertEquals("400米疏散物资救援人", scores.get(0).getProjectName());
        assertEquals("95.4", scores.get(0).getRes());
    }
}
