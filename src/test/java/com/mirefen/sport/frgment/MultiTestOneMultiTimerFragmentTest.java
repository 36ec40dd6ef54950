/*
 * Checks the per-row timer on device type 19. After the start, two time-of-day stamps from device
 * 1 mark the start and the end, and their gap is the result. The stamps are built from the
 * controller's own startTime, read by reflection, so both fall after the start that the app
 * recorded.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.project.ProjectUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** One attempt with a timer per row (篮球运球, device type 19): start and end stamps give the time. */
public class MultiTestOneMultiTimerFragmentTest extends MultiSupport {
    /** Time-of-day stamp as the device sends it: hour, minute, second, ms/4. */
    private static int[] stamp(long msOfDay) {
        // Example: 45296789 ms splits into 12 h, 34 min and 56 s, and 789 / 4 = 197, so the
        // milliseconds are kept only in steps of 4 ms.
        return new int[]{(int) (msOfDay / 3600000), (int) (msOfDay / 60000 % 60), (int) (msOfDay / 1000 % 60), (int) (msOfDay % 1000 / 4)};
    }

    @Test
    public void startAndEndStampsGiveTheTime() throws Exception {
        HomeActivity home = start("篮球运球", 19, 1, 1);
        student("9101", "运球");
        home.showFragmentById(R.id.home_button_multi_test);
        run(500);
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        MultiTestOneMultiTimerFragment timer = enterAndStart(home, input, "9101");
        mark();
        timer.cbControl.setChecked(true);
        run(3600);
        // this device type is started with payload 2
        assertTrue(sent(), sent().startsWith("55 05 00 FB 06 02"));
        // startTime of the controller returned by get(1), read through reflection.
        long start = ReflectionHelpers.getField(ProjectUtil.getControler().get(1), "startTime");
        // Stamps 1000 ms and 13500 ms after startTime are 12500 ms apart, which shows as 12.5;
        // both offsets are multiples of 4 ms, so no milliseconds are lost.
        feed(frame(0xC0, 1, stamp(start + 1000)));
        run(300);
        feed(frame(0xC0, 1, stamp(start + 13500)));
        run(600);
        assertEquals("12.5", Machine.testStudents.get(0).testScore.res);

        timer.headlayout.getCheckBoxSave().setChecked(true);
        run(800);
        Score score = MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0);
        assertEquals("9101", score.getStuNum());
        assertEquals("12.5", score.getRes());
    }
}
