/*
 * Checks the two-attempt flow on device type 5 with one student. Each attempt needs the control
 * box checked again, and each score frame fills the next attempt field. Saving stores both
 * attempts and takes the best one as the result, so 4000 followed by 3000 gives 4000.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import org.junit.Test;

/** Several attempts: each round is started again; the best attempt is the result. */
public class MultiTestMoreFragmentTest extends MultiSupport {
    @Test
    public void twoAttemptsKeepTheBest() throws Exception {
        // One person per group and two attempts.
        HomeActivity home = start("肺活量", 5, 1, 2);
        student("8001", "多次");
        home.showFragmentById(R.id.home_button_multi_test);
        run(500);
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        MultiTestMoreFragment more = enterAndStart(home, input, "8001");
        Student s = Machine.testStudents.get(0);

        more.cbControl.setChecked(true);
        run(3600);
        feed(frame(0x98, 1, 0x0F, 0xA0, 0)); // 4000
        run(600);
        assertEquals("4000", s.testScore.res1);
        // the round is over: start is offered again, save only as an interim
        assertTrue(!more.cbControl.isChecked());

        // The second round is started again, and its frame goes to res2.
        more.cbControl.setChecked(true);
        run(3600);
        feed(frame(0x98, 1, 0x0B, 0xB8, 0)); // 3000
        run(600);
        assertEquals("3000", s.testScore.res2);

        more.headlayout.getCheckBoxSave().setChecked(true);
        run(800);
        Score score = MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0);
        assertEquals("4000", score.getRes1());
        assertEquals("3000", score.getRes2());
        // The larger of the two attempts, 4000, becomes res.
        assertEquals("4000", score.getRes());
    }
}
