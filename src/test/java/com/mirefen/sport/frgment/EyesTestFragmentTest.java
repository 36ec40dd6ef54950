/*
 * Runs the eye-chart test end to end, with a second display added through Robolectric's
 * ShadowDisplayManager so that the chart shows on it as a Presentation. The keypad is simulated by
 * feed, which sends a direction key tagged with the chart's requestCode. The answer helper reads
 * the direction currently shown from the chart's status line and keys either that direction or a
 * wrong one. The first test tests the left eye and then the right eye and checks the three saved
 * scores. The second plugs and unplugs HDMI by broadcast and checks that the chart shows and
 * hides.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Presentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirefen.sport.R;
import com.mirefen.sport.StationSupport;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.presenter.EyesCheckPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplayManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Eye test (the eye chart on the second screen), answered on the eye-test keypad (device 1). */
public class EyesTestFragmentTest extends StationSupport {
    HomeActivity home;

    /** Waits out the spoken prompt until the chart shows a mark, then keys a direction for it. */
    void answer(EyesCheckPresenter chart, boolean right) throws Exception {
        // Moves the main looper 2100 ms ahead, past the spoken prompt, before the chart's line is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pass(300);
        // the chart's status line: "score,angle,direction,level:n"; directions 1..4 = up, left, down, right
        String level = ((TextView) chart.findViewById(R.id.tv_level)).getText().toString();
        Map<String, Integer> keys = new HashMap<>();
        keys.put("上", 1);
        keys.put("左", 2);
        keys.put("下", 3);
        keys.put("右", 4);
        // The third comma-separated field is the direction text, which is mapped to its key
        // number.
        int shown = keys.get(level.split(",")[2]);
        // A wrong answer takes the next direction round the cycle: shown % 4 + 1 turns 4 (right)
        // into 1 (up) and 2 into 3, so it never equals the shown one.
        int key = right ? shown : shown % 4 + 1;
        feed(0xE0, 1, (byte) key, (byte) chart.requestCode);
        pass(300);
    }

    @Test
    public void eyeChartTestSavesBothEyes() throws Exception {
        // The second display must exist before startApp so that the chart is already showing at
        // startup.
        ShadowDisplayManager.addDisplay("w1280dp-h720dp"); // the HDMI screen
        prefs().edit().putString("key_project_name", "视力检测").commit();
        home = startApp();
        student("2024001", "Li Lei");
        pass(300);
        Presentation p = home.getEyesCheckPresenter();
        assertTrue("eye chart on the second screen", p instanceof EyesCheckPresenter && p.isShowing());
        EyesCheckPresenter chart = (EyesCheckPresenter) p;

        home.showFragmentById(R.id.button_eyes_test);
        pass(800);
        EyesTestFragment frg = (EyesTestFragment) home.getCurrentFragment();
        // the start levels scroll sideways: the user scrolls to the end and taps 4.1
        ((android.support.v7.widget.RecyclerView) frg.getView().findViewById(R.id.recyclerViewEye)).scrollToPosition(9);
        pass(100);
        // Tapping 4.1 sets eyeStartIndex to 12, as the check below requires.
        find(frg.getView(), "4.1").performClick(); // start the chart at 4.1
        pass(100);
        assertEquals(12, Machine.getInstance().eyeStartIndex);
        ((EditText) frg.getView().findViewById(R.id.actv_input_num)).setText("2024001");
        frg.getView().findViewById(R.id.button_confirm).performClick();
        pass(100);

        frg.getView().findViewById(R.id.button_start).performClick();
        // delayStart is in seconds, hence the factor of 1000; waitTime plus 300 ms then lets the
        // first mark appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Machine.getInstance().delayStart * 1000)));
        pass(Machine.getInstance().waitTime + 300);
        // left eye: sees 4.1, misses 4.2
        answer(chart, true);
        // Seeing 4.1 and then missing 4.2 gives a left-eye result of 4.1.
        answer(chart, false);
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("左眼:4.1"));
        // the right eye starts after the split time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Machine.getInstance().eyesSplitTime * 1000L + 2100));
        pass(100);
        // right eye: sees 4.1, then 4.2, misses 4.3
        answer(chart, true);
        answer(chart, true);
        // Seeing 4.1 and 4.2 and then missing 4.3 gives a right-eye result of 4.2.
        answer(chart, false);
        assertTrue(texts(frg.getView()), texts(frg.getView()).contains("左眼:4.1,右眼:4.2"));

        frg.getView().findViewById(R.id.button_save).performClick();
        pass(300);
        Map<String, String> saved = new HashMap<>();
        // Scores are keyed by project name: one for each eye plus a combined 視力检测 score.
        for (Score s : MyDBUtils.getDaoSession().getScoreDao().loadAll()) saved.put(s.projectName, s.res);
        assertEquals("4.1", saved.get("左眼视力"));
        assertEquals("4.2", saved.get("右眼视力"));
        assertNotNull(saved.get("视力检测"));
    }

    @Test
    public void hdmiPlugShowsTheEyeChartAndUnplugHidesIt() throws Exception {
        prefs().edit().putString("key_project_name", "视力检测").commit();
        home = startApp();
        assertNull("one screen: no chart", home.getEyesCheckPresenter());

        ShadowDisplayManager.addDisplay("w1280dp-h720dp");
        // The plug is announced by the HDMI_PLUGGED broadcast with state true, after the display
        // has been added.
        home.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        pass(1500);
        Presentation chart = home.getEyesCheckPresenter();
        assertTrue(chart instanceof EyesCheckPresenter && chart.isShowing());

        home.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        pass(100);
        // The unplug broadcast dismisses the same chart object that the plug showed.
        assertFalse(chart.isShowing());
        // the dismissed chart no longer gets the device's answers
        assertNull(com.mirefen.sport.project.EyesightCheckPro.getInstance().getEyesCheckPresenter());
    }
}
