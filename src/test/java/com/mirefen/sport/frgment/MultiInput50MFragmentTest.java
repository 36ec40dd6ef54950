package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import org.junit.Test;

/** Two-lane sprint entry: each connected two-station device gives lanes 2*id-1 and 2*id. */
public class MultiInput50MFragmentTest extends MultiSupport {
    @Test
    public void lanesFollowConnectedDevices() throws Exception {
        HomeActivity home = start("50米跑", 4, 3, 1);
        student("4001", "甲");
        student("4002", "乙");
        student("4003", "丙");
        tapTile(home, home.getString(R.string.home_button_multi_test));
        MultiInput50MFragment input = (MultiInput50MFragment) home.getCurrentFragment();
        // of devices 1..3 only device 2 answers; the others count as gone 3 s after the first poll
        run(3000);
        feed(frame(0x82, 2, 0));
        run(300);
        enter(input, "4001", "4002", "4003");
        // two lanes only: the third student is dropped
        assertEquals(2, Machine.testStudents.size());
        Student a = Machine.testStudents.get(0), b = Machine.testStudents.get(1);
        assertEquals("3", a.serialNum2);
        assertEquals("4", b.serialNum2);
        assertEquals(2, a.serialNum);
        assertEquals(2, b.serialNum);
        // the missing device is named by its lanes
        assertTrue(toast(), toast().startsWith("1-2"));

        input.buttonStart.performClick();
        run(200);
        assertTrue(home.getCurrentFragment() instanceof MultiTestOneFragment);
    }
}
