/*
 * Drives the multi-person roster screen and its run for the lung-capacity project on device type
 * 5, with commands sent through the serial port. Each test starts the home activity with persons
 * per group and attempts, then opens the roster fragment. Power-poll replies are fed so that
 * devices count as connected, and then student numbers are entered. The first test follows the run
 * into MultiTestOneFragment and checks that score frames become results and then database rows.
 * The other tests cover the settings dialog, the choice of device ids and the entry rules with
 * their toasts. Machine.testStudents is the shared roster that every one of these screens reads
 * and writes.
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
import com.mirefen.sport.db.gen.ScoreDao;

import org.junit.Test;

import java.util.List;

/** Roster entry and one-attempt run: 肺活量 (device type 5) on two devices. */
public class MultiInputFragmentTest extends MultiSupport {
    @Test
    public void rosterThenOneAttemptRunStoresScores() throws Exception {
        // Two persons per group and one attempt; each student takes the device id that matches his
        // place in the order of entry.
        HomeActivity home = start("肺活量", 5, 2, 1);
        student("1001", "张三");
        student("1002", "李四");
        home.showFragmentById(R.id.home_button_multi_test);
        run(1000);
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        // both devices answer the power polls (level 0 = full)
        feed(frame(0x82, 1, 0), frame(0x82, 2, 1));
        run(300);
        enter(input, "1001", "1002");
        assertEquals(2, Machine.testStudents.size());
        assertEquals(1, Machine.testStudents.get(0).serialNum);
        assertEquals(2, Machine.testStudents.get(1).serialNum);
        String shown = texts(input.layout);
        // The progress text reads entered/persons, here 2/2.
        assertTrue(shown, shown.contains("张三") && shown.contains("2/2"));

        input.buttonStart.performClick();
        run(200);
        assertTrue(home.getCurrentFragment() instanceof MultiTestOneFragment);
        mark();
        MultiTestOneFragment run = (MultiTestOneFragment) home.getCurrentFragment();
        run.cbControl.setChecked(true);
        run(4000); // the start follows the 3 s start delay
        // start broadcast (with test time) to all, then score polls per device
        assertTrue(sent(), sent().startsWith("55 07 00 FB 06 01"));
        assertTrue(sent(), sent().contains("55 04 00 01 03 F7 AA"));
        // The score bytes per device give 0x0BB8 = 3000 and 0x0FA0 = 4000, the values asserted
        // below.
        feed(frame(0x98, 1, 0x0B, 0xB8, 0), frame(0x98, 2, 0x0F, 0xA0, 0));
        run(1000);
        assertEquals("3000", Machine.testStudents.get(0).testScore.res);
        assertEquals("4000", Machine.testStudents.get(1).testScore.res);

        // Checking the save box writes both results and then empties the roster.
        run.headlayout.getCheckBoxSave().setChecked(true);
        run(1000);
        // Ordered by student number, so index 0 is 1001 with 3000 and index 1 is 1002 with 4000.
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().orderAsc(ScoreDao.Properties.StuNum).list();
        assertEquals(2, scores.size());
        assertEquals("3000", scores.get(0).getRes());
        assertEquals("肺活量", scores.get(1).getProjectName());
        assertEquals("4000", scores.get(1).getRes());
        assertTrue(Machine.testStudents.isEmpty());
    }

    /** Persons per group from the test settings, choosing which device ids take part. */
    @Test
    public void settingsAndDeviceIdsDecideWhoGoesWhere() throws Exception {
        HomeActivity home = start("肺活量", 5, 2, 1);
        for (int i = 1; i <= 3; i++) student("300" + i, "S" + i);
        home.showFragmentById(R.id.home_button_multi_test);
        run(800);
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        // Devices 2, 3 and 4 answer, and device 1 stays silent.
        feed(frame(0x82, 2, 0), frame(0x82, 3, 0), frame(0x82, 4, 0));
        run(300);

        input.tvTestSetting.performClick();
        run(100);
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) settings.findViewById(R.id.sp_person_count)).setSelection(2);
        run(200);
        assertEquals(3, Machine.getInstance().testPersonCount);
        assertEquals(3, prefs().getInt("5key_person_count", 0));
        // The progress text follows the new count at once, before any student is entered.
        assertTrue(texts(input.layout).contains("0/3"));
        settings.findViewById(R.id.btn_cancel).performClick();
        run(100);

        // title tap: device 1 out, device 4 in
        input.headlayout.getTvTitle().performClick();
        run(200);
        android.app.Dialog ids = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView list = ids.findViewById(R.id.recyclerView);
        // Positions 0 and 3 hold the checkboxes of ids 1 and 4; each click toggles one of them, so
        // id 1 goes out and id 4 comes in.
        for (int pos : new int[]{0, 3}) {
            list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.cb_id).performClick();
        }
        ids.findViewById(R.id.button_confirm).performClick();
        run(200);
        // The chosen ids are kept as strings.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("2", "3", "4")), Machine.getInstance().hashSetClientIds);
        enter(input, "3001", "3002", "3003");
        // With ids 2, 3 and 4 the students take them in order, so the first gets id 2 and the
        // third gets id 4.
        assertEquals(2, Machine.testStudents.get(0).serialNum);
        assertEquals(4, Machine.testStudents.get(2).serialNum);
    }

    /** Entry rules: empty start, tested before, twice, unknown, full; clearing the list. */
    @Test
    public void entryRulesKeepTheRosterClean() throws Exception {
        HomeActivity home = start("肺活量", 5, 2, 1);
        student("9001", "甲");
        student("9002", "乙");
        student("9003", "丙");
        // A stored result for 9003 in this project marks that student as already tested.
        Score done = new Score();
        done.setStuNum("9003");
        done.setProjectName("肺活量");
        done.setRes("2500");
        MyDBUtils.getDaoSession().getScoreDao().insert(done);
        home.showFragmentById(R.id.home_button_multi_test);
        run(500);
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        feed(frame(0x82, 1, 0), frame(0x82, 2, 0));
        run(200);

        // Start with an empty roster only shows a toast and stays on this screen.
        input.buttonStart.performClick();
        run(100);
        // toast() keeps the view's '|' separator, so every expected message ends with "|".
        assertEquals(home.getString(R.string.msg_enter_test_persion) + "|", toast());
        assertTrue(home.getCurrentFragment() == input);

        enter(input, "9003");
        assertEquals("该学生已经测试完毕|", toast());
        enter(input, "9999");
        assertEquals(home.getString(R.string.msg_not_found_student) + "|", toast());
        // The same number twice: the second entry is refused with the already-entered message.
        enter(input, "9001", "9001");
        assertTrue(toast(), toast().contains(com.mirefen.sport.utils.AppStyleUtils.getAlreadyInputMsg()));
        enter(input, "9002");
        // By this point 9001 and 9002 fill both places, so a fourth, valid student is refused.
        Student third = student("9004", "丁");
        enter(input, third.stuNum);
        assertEquals(home.getString(R.string.msg_reach_max_person_count) + "|", toast());
        assertEquals(2, Machine.testStudents.size());

        // Clear asks for confirmation first; only after the confirm does the roster empty and the
        // counter return to 0/2.
        input.buttonClear.performClick();
        run(100);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        run(100);
        assertTrue(Machine.testStudents.isEmpty());
        assertTrue(texts(input.layout).contains("0/2"));
    }
}
