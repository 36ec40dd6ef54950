/*
 * Robolectric tests of the single-test screen: each test calls openSingleTest first, which sets
 * home and frg, then identifies a student (typed number, scanner code, roster dialog or IC card),
 * drives the device by pressing start and feeding its readings, and checks the commands in sent(),
 * the texts on screen and the Score rows in the database. The identified student and its attempt
 * results live in the static Machine.testStudent, which the assertions read directly. Preferences
 * a test needs are committed before openSingleTest, so the app starts with them.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.mirefen.sport.dialog.ConfirmDeleteDialog;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.StudentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;

/** Single test, student identification, save (default project: vital capacity, device 1). */
public class SingleTestFragmentTest extends StationSupport {
    /**
     * START and STOP differ only in their single payload byte, 1 or 0; all three frames are kept
     * as spaced hex so they can be searched for inside the text that sent() returns.
     */
    static final String START = spaced(Command.creatOrder((byte) 6, (byte) 0, (byte) 0xFB, new byte[]{1}).getBytes());
    static final String STOP = spaced(Command.creatOrder((byte) 6, (byte) 0, (byte) 0xFB, new byte[]{0}).getBytes());
    /**
     * Asks device 1 for its score with no payload; the device-switch test builds the same order
     * for device 2.
     */
    static final String ASK_SCORE = spaced(Command.creatOrder((byte) 3, (byte) 0, (byte) 1, null).getBytes());

    /**
     * Set by openSingleTest; the helpers below fail with a NullPointerException if a test has not
     * called it.
     */
    HomeActivity home;
    SingleTestFragment frg;

    /** Starts the app with one student on the roster and opens the single-test tile. */
    void openSingleTest() throws Exception {
        // Starting the app reads the committed preferences, so tests change preferences before
        // this call and Machine settings after it.
        home = startApp();
        student("2024001", "Li Lei");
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
        // The main looper is run past the start delay in one step: with the 3 s delay, delayStart
        // 3 gives 3 * 1000 + 100 = 3100 ms; the following pass covers the wait before the score
        // poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Machine.getInstance().delayStart * 1000) + 100));
        pass(Machine.getInstance().waitTime + 300);
    }

    /** Start, the 3 s start delay, the start broadcast, then a vital-capacity reading from device 1. */
    void attempt(int ml) throws Exception {
        view(R.id.button_start).performClick();
        settle();
        // The reading goes in as a high and a low byte: 3000 ml gives 0x0B and 0xB8, the same
        // bytes the device-switch test writes by hand.
        feed(0x98, 1, (byte) (ml >> 8), (byte) ml, (byte) 0);
        pass(400);
    }

    @Test
    public void singleTestStartsDeviceAndSavesItsScore() throws Exception {
        openSingleTest();
        confirm("2024001");
        // Confirming a known number puts that student in the static Machine.testStudent.
        assertEquals("2024001", Machine.testStudent.stuNum);
        assertTrue(texts(frg.getView()).contains("Li Lei"));

        attempt(3000);
        String sent = sent();
        assertTrue(sent, sent.contains(START));
        assertTrue("asks device 1 for its score: " + sent, sent.contains(ASK_SCORE));
        // indexOf returns -1 for a missing STOP, which can never be greater than the index of
        // ASK_SCORE, so this also fails when no STOP was sent.
        assertTrue("stops the device after the last attempt", sent.indexOf(STOP) > sent.indexOf(ASK_SCORE));
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("3000毫升"));

        view(R.id.button_save).performClick();
        pass(300);
        List<Score> scores = MyDBUtils.getDaoSession().getScoreDao().loadAll();
        assertEquals(1, scores.size());
        assertEquals("2024001", scores.get(0).stuNum);
        assertEquals("肺活量", scores.get(0).projectName);
        assertEquals("3000", scores.get(0).res);
        // A visible start button after saving means the screen is ready for the next student.
        assertEquals(View.VISIBLE, view(R.id.button_start).getVisibility());
        // without retests the student is now refused
        confirm("2024001");
        view(R.id.button_start).performClick();
        pass(100);
        assertEquals(View.VISIBLE, view(R.id.button_start).getVisibility());
        assertTrue(toasts().contains(home.getString(R.string.msg_student_is_tested)));
    }

    @Test
    public void savedNumberIsFollowedByTheNextOfTheSameWidth() throws Exception {
        // Incrementing 0099 by one must keep the four-digit width, giving 0100 rather than 100.
        prefs().edit().putInt("key_increment_type", 2).commit(); // student number plus one
        openSingleTest();
        student("0099", "Han Meimei");
        confirm("0099");
        attempt(3000);
        view(R.id.button_save).performClick();
        pass(300);
        assertEquals("0100", ((EditText) view(R.id.actv_input_num)).getText().toString());
    }

    @Test
    public void finishedTestIsSavedWhenAutoSaveIsOn() throws Exception {
        prefs().edit().putBoolean("key_is_auto_save", true).commit();
        openSingleTest();
        confirm("2024001");
        attempt(3000);
        // Gives the auto-save time to run after the last attempt, with no click on save.
        pass(1200);
        assertEquals("3000", MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0).res);
    }

    @Test
    public void cancelledAttemptIsDroppedAndBestIsSavedWithItsStandardGrade() throws Exception {
        // Two attempts per student, so the second reading fills res2 and the test is finished only
        // after it.
        prefs().edit().putInt("5key_test_count", 2).commit();
        openSingleTest();
        // Set after the app has started, so the stored preference does not override it.
        Machine.getInstance().setScoreType(1); // standard grading, as in base settings
        pass(300);
        confirm("2024001");
        attempt(1300);
        // Without moving the clock past the lockout, the again button would be refused after the
        // first reading.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the 3 s lockout after a reading
        view(R.id.button_again).performClick();
        settle();
        feed(0x98, 1, (byte) (3000 >> 8), (byte) 3000, (byte) 0);
        pass(400);
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("3000毫升"));
        // the second attempt is cancelled: the best falls back to the first
        view(R.id.button_cancel).performClick();
        // Cancelling clears res2 and the shown best falls back to the 1300 of the first attempt.
        pass(200);
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("1300毫升"));
        assertEquals("", Machine.testStudent.testScore.res2);
        // and taken again
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The retaken second attempt fills res2 with 1500.
        attempt(1500);

        view(R.id.button_save).performClick();
        pass(300);
        Score score = MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0);
        assertEquals("1300", score.res1);
        assertEquals("1500", score.res2);
        // res holds the better attempt: 1500 beats 1300.
        assertEquals("1500", score.res);
        // grade 11 boys (standard_evaluation.sql): 1450 ml scores 90, excellent; 1700 would score 100
        assertEquals("90", score.resultScore);
        assertEquals("优秀", score.level);
    }

    @Test
    public void titleTapMovesTheTestToAnotherDevice() throws Exception {
        openSingleTest();
        home.findViewById(R.id.tv_title).performClick();
        pass(300);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog is searched by visible text, so the radio button labelled 2 is picked.
        find(root, "2").performClick(); // device ids are radio buttons
        pass(200);
        assertEquals(2, Machine.getInstance().singleTestClientId);

        confirm("2024001");
        view(R.id.button_start).performClick();
        settle();
        assertTrue(sent(), sent().contains(spaced(Command.creatOrder((byte) 3, (byte) 0, (byte) 2, null).getBytes())));
        // 0x0BB8 is 3000, but it comes from device 1, which is no longer the tested device, so
        // res1 stays empty.
        feed(0x98, 1, (byte) 0x0B, (byte) 0xB8, (byte) 0); // device 1 is not in this test
        pass(300);
        assertEquals("", Machine.testStudent.testScore.res1);
        // 0x07D0 from device 2 is 2000, which is taken as res1.
        feed(0x98, 2, (byte) 0x07, (byte) 0xD0, (byte) 0);
        pass(300);
        assertEquals("2000", Machine.testStudent.testScore.res1);
    }

    @Test
    public void leavingOrSavingAnUnfinishedTestAsksFirst() throws Exception {
        openSingleTest();
        confirm("2024001");
        view(R.id.button_start).performClick();
        settle();
        // back during a test asks first; the user stays
        home.findViewById(R.id.tv_back).performClick();
        pass(200);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmDeleteDialog && ask.isShowing());
        ask.findViewById(R.id.button_cancel).performClick();
        pass(200);
        // Compared by identity: the same fragment instance must still be showing after the cancel.
        assertTrue(home.getCurrentFragment() == frg);
        // saving before the device reported asks too, then stores 0
        view(R.id.button_save).performClick();
        pass(200);
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmDeleteDialog && ask.isShowing());
        // Confirming saves although the device never reported, so the stored result is 0.
        ask.findViewById(R.id.button_confirm).performClick();
        pass(300);
        Score score = MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0);
        assertEquals("0", score.res);
        assertEquals(View.VISIBLE, view(R.id.button_start).getVisibility());
    }

    @Test
    public void studentIsFoundByScannerCodeOrTakenAsTemporary() throws Exception {
        openSingleTest();
        EditText input = (EditText) view(R.id.actv_input_num);
        // The scanner form of the number, wrapped in slashes and sent with the done action, must
        // resolve to the same student as the bare number.
        input.setText("//2024001/");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pass(100);
        assertEquals("Li Lei", Machine.testStudent.name);

        confirm("2024999");
        // A refused number leaves the previously identified student in Machine.testStudent.
        assertEquals("unknown number refused", "2024001", Machine.testStudent.stuNum);
        assertTrue(toasts().contains(home.getString(R.string.msg_not_found_student)));
        assertNull(MyDBUtils.getDaoSession().getStudentDao().load("2024999"));

        // With temporary students allowed, the same unknown number is accepted and stored as a new
        // Student named StudentUtils.TEMP.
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
        // Both sex fields are set on the object before update, so the stored row is what the
        // roster search reads.
        MyDBUtils.getDaoSession().getStudentDao().update(other);
        view(R.id.button_select_input).performClick();
        pass(1100); // the roster takes no search in its first second, while its spinners settle
        Dialog roster = ShadowDialog.getLatestDialog();
        View root = roster.getWindow().getDecorView();
        root.findViewById(R.id.button_search).performClick();
        pass(500);
        // The roster row is clicked by its visible name.
        click(root, "Han Meimei");
        pass(200);
        assertEquals("2024002", Machine.testStudent.stuNum);
        assertTrue(texts(frg.getView()).contains("Han Meimei"));
    }

    @Test
    public void studentIsIdentifiedByIcCard() throws Exception {
        // Replies appended to this file are what the app reads as the card reader's answers.
        File reader = device("ttyS5");
        prefs().edit().putString("key_rfid_serial", "/dev/ttyS5").commit(); // card number mode is the default
        openSingleTest();
        Student carded = student("2024003", "Wang Fang");
        carded.setCardNum("0067305985"); // the card UID 01 02 03 04, read little-endian in decimal
        MyDBUtils.getDaoSession().getStudentDao().update(carded);
        pass(300);
        // the reader answers init, then reports a card
        Files.write(reader.toPath(), rfidReply(0, 0, (byte) 0), StandardOpenOption.APPEND);
        Files.write(reader.toPath(), rfidReply(0, 0, (byte) 0), StandardOpenOption.APPEND);
        Files.write(reader.toPath(), rfidReply(0, 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4), StandardOpenOption.APPEND);
        // the reader reads 180 ms after each command it sends; the clock runs a little fast so the
        // reading does not race the next command
        for (int i = 0; i < 100 && Machine.testStudent == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            pass(10);
        }
        assertEquals("2024003", Machine.testStudent.stuNum);
        assertTrue(texts(frg.getView()).contains("Wang Fang"));
    }
}
