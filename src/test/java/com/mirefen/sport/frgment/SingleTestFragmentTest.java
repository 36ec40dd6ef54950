package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mirefen.sport.R;
import com.mirefen.sport.StationSupport;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.StudentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/** B1 single test, B2 student identification, B3 save (default project: vital capacity, device 1). */
public class SingleTestFragmentTest extends StationSupport {
    static final String START = hex(Command.creatOrder((byte) 6, (byte) 0, (byte) 0xFB, new byte[]{1}));
    static final String STOP = hex(Command.creatOrder((byte) 6, (byte) 0, (byte) 0xFB, new byte[]{0}));
    static final String ASK_SCORE = hex(Command.creatOrder((byte) 3, (byte) 0, (byte) 1, null));

    HomeActivity home;
    SingleTestFragment frg;

    static Student student(String num, String name) {
        Student s = new Student();
        s.setStuNum(num);
        s.setName(name);
        s.setSexId("1");
        s.setSex();
        s.setGradeId("11");
        return s;
    }

    /** Starts the app with one student on the roster and opens the single-test tile. */
    void openSingleTest() throws Exception {
        home = startApp();
        MyDBUtils.getDaoSession().getStudentDao().insert(student("2024001", "Li Lei"));
        home.showFragmentById(R.id.home_button_single_test);
        pass(800);
        frg = (SingleTestFragment) home.getCurrentFragment();
    }

    View view(int id) {
        return frg.getView().findViewById(id);
    }

    void confirm(String num) throws Exception {
        ((EditText) view(R.id.actv_input_num)).setText(num);
        view(R.id.button_confirm).performClick();
        pass(100);
    }

    /** After start: the start delay, then the start broadcast until the device is polled for its score. */
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Machine.getInstance().delayStart * 1000) + 100));
        pass(Machine.getInstance().waitTime + 300);
    }

    /** Start, the 3 s start delay, the start broadcast, then a vital-capacity reading from device 1. */
    void attempt(int ml) throws Exception {
        view(R.id.button_start).performClick();
        settle();
        feed(0x98, 1, (byte) (ml >> 8), (byte) ml, (byte) 0);
        pass(400);
    }

    @Test
    public void singleTestStartsDeviceAndSavesItsScore() throws Exception {
        openSingleTest();
        System.out.println("DBGT 1 " + System.currentTimeMillis());
        confirm("2024001");
        System.out.println("DBGT 2 " + System.currentTimeMillis());
        assertEquals("2024001", Machine.testStudent.stuNum);
        System.out.println("DBGT 3 " + System.currentTimeMillis());
        assertTrue(texts(frg.getView()).contains("Li Lei"));
        System.out.println("DBGT 4 " + System.currentTimeMillis());

        attempt(3000);
        System.out.println("DBGT 6 " + System.currentTimeMillis());
        String sent = sent();
        System.out.println("DBGT 7 " + System.currentTimeMillis());
        assertTrue(sent, sent.contains(START));
        System.out.println("DBGT 8 " + System.currentTimeMillis());
        assertTrue("asks device 1 for its score: " + sent, sent.contains(ASK_SCORE));
        System.out.println("DBGT 9 " + System.currentTimeMillis());
        assertTrue("stops the device after the last attempt", sent.indexOf(STOP) > sent.indexOf(ASK_SCORE));
        System.out.println("DBGT 10 " + System.currentTimeMillis());
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("3000毫升"));
        System.out.println("DBGT 11 " + System.currentTimeMillis());

        view(R.id.button_save).performClick();
        System.out.println("DBGT 13 " + System.currentTimeMillis());
        pass(300);
        System.out.println("DBGT 14 " + System.currentTimeMillis());
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().loadAll();
        System.out.println("DBGT 15 " + System.currentTimeMillis());
        assertEquals(1, scores.size());
        System.out.println("DBGT 16 " + System.currentTimeMillis());
        assertEquals("2024001", scores.get(0).stuNum);
        System.out.println("DBGT 17 " + System.currentTimeMillis());
        assertEquals("肺活量", scores.get(0).projectName);
        System.out.println("DBGT 18 " + System.currentTimeMillis());
        assertEquals("3000", scores.get(0).res);
        System.out.println("DBGT 19 " + System.currentTimeMillis());
        assertEquals(View.VISIBLE, view(R.id.button_start).getVisibility());
        System.out.println("DBGT 20 " + System.currentTimeMillis());
        // without retests the student is now refused
        confirm("2024001");
        System.out.println("DBGT 22 " + System.currentTimeMillis());
        view(R.id.button_start).performClick();
        System.out.println("DBGT 23 " + System.currentTimeMillis());
        pass(100);
        System.out.println("DBGT 24 " + System.currentTimeMillis());
        assertEquals(View.VISIBLE, view(R.id.button_start).getVisibility());
        System.out.println("DBGT 25 " + System.currentTimeMillis());
        assertTrue(toasts().contains(home.getString(R.string.msg_student_is_tested)));
        System.out.println("DBGT 26 " + System.currentTimeMillis());
    }

    @Test
    public void cancelledAttemptIsDroppedAndBestIsSavedWithItsStandardGrade() throws Exception {
        prefs().edit().putInt("5key_test_count", 2).commit();
        openSingleTest();
        Machine.getInstance().setScoreType(1); // standard grading, as in base settings
        pass(300);
        confirm("2024001");
        attempt(1300);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the 3 s lockout after a reading
        view(R.id.button_again).performClick();
        settle();
        feed(0x98, 1, (byte) (3000 >> 8), (byte) 3000, (byte) 0);
        pass(400);
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("3000毫升"));
        // the second attempt is cancelled: the best falls back to the first
        view(R.id.button_cancel).performClick();
        pass(200);
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("1300毫升"));
        assertEquals("", Machine.testStudent.testScore.res2);
        // and taken again
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        attempt(1500);

        view(R.id.button_save).performClick();
        pass(300);
        Score score = MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0);
        assertEquals("1300", score.res1);
        assertEquals("1500", score.res2);
        assertEquals("1500", score.res);
        // grade 11 boys (standard_evaluation.sql): 1450 ml scores 90, excellent; 1700 would score 100
        assertEquals("90", score.resultScore);
        assertEquals("优秀", score.level);
    }

    @Test
    public void studentIsFoundByScannerCodeOrTakenAsTemporary() throws Exception {
        openSingleTest();
        EditText input = (EditText) view(R.id.actv_input_num);
        input.setText("//2024001/");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pass(100);
        assertEquals("Li Lei", Machine.testStudent.name);

        Machine.testStudent = null;
        confirm("2024999");
        assertNull("unknown number refused", Machine.testStudent);
        assertTrue(toasts().contains(home.getString(R.string.msg_not_found_student)));
        assertNull(MyDBUtils.getDaoSession().getStudentDao().load("2024999"));

        Machine.getInstance().setAllowTemp(true);
        confirm("2024999");
        assertEquals("2024999", Machine.testStudent.stuNum);
        Student temp = MyDBUtils.getDaoSession().getStudentDao().load("2024999");
        assertNotNull("temporary student stored", temp);
        assertEquals(StudentUtils.TEMP, temp.name);
    }

    @Test
    public void studentIsPickedFromTheRoster() throws Exception {
        openSingleTest();
        Student other = student("2024002", "Han Meimei");
        other.setSexId("2");
        other.setSex();
        MyDBUtils.getDaoSession().getStudentDao().insert(other);
        view(R.id.button_select_input).performClick();
        pass(1100);
        android.app.Dialog roster = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = roster.getWindow().getDecorView();
        root.findViewById(R.id.button_search).performClick();
        pass(500);
        View row = EyesTestFragmentTest.find(root, "Han Meimei");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        pass(200);
        assertEquals("2024002", Machine.testStudent.stuNum);
        assertTrue(texts(frg.getView()).contains("Han Meimei"));
    }
}
