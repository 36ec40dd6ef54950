/*
 * Follows the long-run project on device type 200 from vest registration through lap counting to a
 * stored time. Tag reads are appended to the reader's serial file, and each read acts on whichever
 * screen is current: the auto-check screen records vests, and the race screen counts laps. Two
 * laps per boy are set before start, so the second pass of the first vest ends that runner's run.
 * The clock is moved a minute forward before each group of passes. Lap counts and results are read
 * from Machine.testStudents.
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Long-run entry with vest tags, vest renumbering and lap counting: tag reader on the USB-serial module. */
public class MultiTestLongRunningFragmentTest extends MultiSupport {
    /**
     * The serial channel file from plugUsbSerial; read() appends tag frames to it.
     */
    File tags;

    /** The tag reader (vendor 6790) plugged in, its serial channel the file ttyUSB0. */
    private void plugReader() throws Exception {
        tags = plugUsbSerial();
    }

    /** A tag read by reader 1. */
    private void read(int card) throws Exception {
        // Append mode keeps the earlier frames, so each call adds one more tag to the stream.
        try (FileOutputStream out = new FileOutputStream(tags, true)) {
            out.write(vestTag(card, 1));
        }
        // Gives the app time to take up the new frame before the next step.
        run(300);
    }

    @Test
    public void vestsThenLapsGiveRunTime() throws Exception {
        plugReader();
        // Two laps finish a boy's run; like the other settings, the key is prefixed with device
        // type 200.
        prefs().edit().putInt("200key_boy_cycles", 2).commit();
        HomeActivity home = start("800米跑", 200, 2, 1);
        student("6001", "跑一");
        student("6002", "跑二");
        tapTile(home, home.getString(R.string.home_button_multi_test));
        MultiInputLongRunningFragment input = (MultiInputLongRunningFragment) home.getCurrentFragment();

        // no runner before the vests are known
        enter(input, "6001");
        // Entering a number before the vest check shows the auto-check message and seats nobody.
        assertEquals(home.getString(R.string.msg_auto_check) + "|", toast());
        assertTrue(Machine.testStudents.isEmpty());
        // self-check: the vests are read once and numbered 1, 2
        input.buttonEntering.performClick();
        run(300);
        LongRunningAutoCheckFragment check = (LongRunningAutoCheckFragment) home.getCurrentFragment();
        // Cards 0x1001 and 0x1002 are stored as the eight-digit texts 00001001 and 00001002 and
        // numbered 1 and 2.
        read(0x1001);
        read(0x1002);
        assertEquals(2, MyDBUtils.getDaoSession().getVestInfoDao().count());
        // a long press on a vest renumbers it
        check.recyclerView.getChildAt(1).performLongClick();
        run(100);
        ((android.widget.EditText) dialog().findViewById(R.id.et_vest_num)).setText("5");
        dialog().findViewById(R.id.btn_confirm).performClick();
        run(300);
        assertEquals("5", MyDBUtils.getDaoSession().getVestInfoDao().queryBuilder()
                .where(com.mirefen.sport.db.gen.VestInfoDao.Properties.Card.eq("00001002")).unique().num);
        // Confirm on the check screen returns to the same roster fragment instance.
        check.getView().findViewById(R.id.button_confirm).performClick();
        run(300);
        assertTrue(home.getCurrentFragment() == input);

        enter(input, "6001", "6002");
        Student a = Machine.testStudents.get(0);
        // The first student gets serialNum 1 and vest 1's card as serialNum2; the second gets card
        // 00001002 even though that vest is now number 5.
        assertEquals(1, a.serialNum);
        assertEquals("00001001", a.serialNum2);
        assertEquals("00001002", Machine.testStudents.get(1).serialNum2);
        input.buttonStart.performClick();
        run(200);
        MultiTestLongRunningFragment race = (MultiTestLongRunningFragment) home.getCurrentFragment();
        race.cbControl.setChecked(true);
        run(3200); // 3 s start delay

        // each pass of a vest under the reader is a lap; two laps finish a boy's run
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        // A minute after the start each vest passes once, giving both runners lap 1.
        read(0x1001);
        read(0x1002);
        assertEquals(1, a.currentQs);
        assertEquals(1, Machine.testStudents.get(1).currentQs);
        // A minute later only the first vest passes, and this second lap completes the first
        // runner's two laps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        read(0x1001);
        assertEquals(2, a.currentQs);
        assertEquals(android.view.View.VISIBLE, race.headlayout.getCheckBoxSave().getVisibility()); // finished: save offered
        // The time is minutes, two-digit seconds and three-digit milliseconds, as the pattern
        // requires.
        assertTrue(a.testScore.res, a.testScore.res.matches("\\d+:\\d\\d\\.\\d{3}"));
        String time = a.testScore.res;
        assertTrue(texts(race.layout).contains(time));

        // Saving here asks for confirmation, and the score is written only after the dialog's
        // confirm.
        race.headlayout.getCheckBoxSave().setChecked(true);
        run(300);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_confirm).performClick();
        run(800);
        // Only 6001's rows are fetched; the single row must hold the same text that the race
        // screen showed.
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                .where(com.mirefen.sport.db.gen.ScoreDao.Properties.StuNum.eq("6001")).list();
        assertEquals(1, scores.size());
        assertEquals(time, scores.get(0).getRes());
    }
}
