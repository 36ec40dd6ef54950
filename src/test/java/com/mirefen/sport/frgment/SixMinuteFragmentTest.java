/*
 * Drives the six-minute walk flow through its screens. A station is started with two roster
 * students, and their numbers are entered on the multi-student input screen before the test is
 * started. Each student's result is then typed into the dialog that a double tap on the row opens.
 * The test checks the values on the list, then checks the two score rows written once the save box
 * is ticked.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.ScoreDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Six-minute walk: results typed in after a double tap on the row, no device needed. */
public class SixMinuteFragmentTest extends MultiSupport {
    @Test
    public void typedResultsAreSaved() throws Exception {
        // The project name given here is the title the test screen has to show at the check below.
        HomeActivity home = start("六分钟走", 35, 2, 1);
        student("2001", "王五");
        student("2002", "赵六");
        home.showFragmentById(R.id.home_button_multi_test);
        run(800);
        // Opening the multi test must leave the input fragment current; the cast throws if any
        // other fragment is shown.
        MultiInputFragment input = (MultiInputFragment) home.getCurrentFragment();
        enter(input, "2001", "2002");
        // no device has to answer: ids 1 and 2 are given out anyway
        assertEquals(2, Machine.testStudents.get(1).serialNum);
        input.buttonStart.performClick();
        run(300);
        // Pressing start has to swap in the six-minute fragment, or this cast fails.
        SixMinuteFragment six = (SixMinuteFragment) home.getCurrentFragment();
        assertEquals("六分钟走", six.headlayout.getTvTitle().getText().toString());

        RecyclerView rows = six.layout.findViewById(R.id.recyclerView);
        // Row 0 belongs to the first number entered, 2001, which the dialog check for its name
        // confirms.
        View first = rows.getChildAt(0).findViewById(R.id.ll_item);
        // Two clicks in a row make the double tap that opens the result dialog.
        first.performClick();
        first.performClick();
        run(100);
        // getLatestDialog returns the newest dialog, so it is read again after next to reach the
        // second student's dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("王五"));
        ((EditText) d.findViewById(R.id.et_res)).setText("520");
        d.findViewById(R.id.btn_next).performClick(); // saves and opens the next student
        run(100);
        d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("赵六"));
        ((EditText) d.findViewById(R.id.et_res)).setText("610");
        // Confirm stores the last typed result and leaves no further student to open.
        d.findViewById(R.id.btn_confirm).performClick();
        run(100);
        String shown = texts(six.layout);
        assertTrue(shown, shown.contains("520") && shown.contains("610"));

        // The database is only queried after this box is ticked, so the save is what the final
        // checks depend on.
        six.headlayout.getCheckBoxSave().setChecked(true);
        run(800);
        // Sorting by student number puts 2001 at index 0 and 2002 at index 1, which pairs them
        // with 520 and 610.
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().orderAsc(ScoreDao.Properties.StuNum).list();
        assertEquals(2, scores.size());
        assertEquals("520", scores.get(0).getRes());
        assertEquals("610", scores.get(1).getRes());
    }
}
