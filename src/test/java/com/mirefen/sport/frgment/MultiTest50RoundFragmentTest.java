/*
 * Covers the round-trip run with one student on two-station device type 24. Entry assigns lane 1,
 * and the run screen starts after its delay. Gate 1 is then polled, and its finish frame becomes
 * the result that is shown and stored. The steps must come in this order: entry, start, the
 * control check, and then the gate reply.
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

/** Round-trip entry and round-trip run (往返跑, two-station device type 24). */
public class MultiTest50RoundFragmentTest extends MultiSupport {
    @Test
    public void roundTripTimeIsStored() throws Exception {
        HomeActivity home = start("往返跑", 24, 1, 1);
        student("5001", "周一");
        tapTile(home, home.getString(R.string.home_button_multi_test));
        MultiInput50MRoundFragment input = (MultiInput50MRoundFragment) home.getCurrentFragment();
        feed(frame(0x82, 1, 0));
        run(300);
        enter(input, "5001");
        // serialNum2 holds the lane as text, and the only student gets lane 1.
        assertEquals("1", Machine.testStudents.get(0).serialNum2);
        input.buttonStart.performClick();
        run(200);
        MultiTest50RoundFragment run = (MultiTest50RoundFragment) home.getCurrentFragment();
        mark();
        run.cbControl.setChecked(true);
        run(3600); // 3 s start delay
        // start broadcast, then the start/finish gate (id 1) is polled for times
        assertTrue(sent(), sent().startsWith("55 05 00 FB 06 01"));
        assertTrue(sent(), sent().contains("55 08 00 01 03 00 00 00 00"));
        // gate 1: finished, 12.3 s (tenths in bytes 4-5)
        feed(frame(0xD8, 1, 0, 0, 0, 0, 0x00, 0x7B, 0));
        run(600);
        assertEquals("12.3", Machine.testStudents.get(0).testScore.res);
        // The run screen's rows show the same text as the stored result.
        assertTrue(texts(run.layout).contains("12.3"));

        // Saving writes one row with the student's number and time.
        run.headlayout.getCheckBoxSave().setChecked(true);
        run(800);
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().loadAll();
        assertEquals(1, scores.size());
        assertEquals("5001", scores.get(0).getStuNum());
        assertEquals("12.3", scores.get(0).getRes());
    }
}
