/*
 * Acts as a PC client of the station's remote-control server after turning remote control on in
 * preferences. A START order with a student's data must be acknowledged, must store and show the
 * student, and must start the test. A later query order for that student must be answered with the
 * score stored for the current project. The After method stops the server after each test.
 */
package com.mirefen.sport.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/** PC remote control: JSON orders from a client on port 4000. */
public class ServerTest extends HardwareSupport {
    @After
    public void stop() {
        // Stops the server after each test, including one that failed.
        Server.stopServer();
    }

    @Test
    public void pcStartsStudentAndQueriesStoredScore() throws Exception {
        // Remote control is switched on before startApp.
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_support_mstsc", true);
        // a station that has been up for a while (Robolectric's clock starts near 0)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        HomeActivity home = startApp();
        home.showFragmentById(R.id.home_button_single_test);
        idle(600);
        try (Socket pc = new Socket("127.0.0.1", Server.port)) {
            // The 5 s read timeout makes readLine fail rather than block forever.
            pc.setSoTimeout(5000);
            // Autoflush makes each println go out at once.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(pc.getOutputStream(), "UTF-8"), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(pc.getInputStream(), "UTF-8"));
            out.println("hello");   // a line that isn't JSON is passed over
            out.println("{\"order\":\"START\",\"data\":{\"stuNum\":\"20240001\",\"name\":\"张三\",\"sex\":\"男\"}}");
            // The first line read must be the START acknowledgment, which proves the "hello" line
            // got no reply of its own.
            assertEquals("{\"data\":\"\",\"order\":\"\"}", in.readLine());
            idle(800);
            // the student is stored and loaded for testing
            assertNotNull(MyDBUtils.getDaoSession().getStudentDao().load("20240001"));
            assertTrue(texts(home.getWindow().getDecorView()).contains("20240001"));
            // and the test is started: 300 ms, then the 3 s start delay
            pass(3600);
            // A visible save button is the sign that the test has started.
            assertEquals(android.view.View.VISIBLE, home.getCurrentFragment().getView().findViewById(R.id.button_save).getVisibility());

            Score score = new Score();
            score.stuNum = "20240001";
            // The score uses the current project name, so the query for this student finds it.
            score.projectName = Machine.getInstance().projectName;
            score.res = "3500";
            MyDBUtils.getDaoSession().getScoreDao().insert(score);
            // The order is sent in lower case, and the answer carries it in upper case.
            out.println("{\"order\":\"query\",\"data\":\"20240001\"}");
            // Waits until data is available before reading. If nothing arrives in 3 s, answer
            // stays null and the next check fails.
            String answer = waitFor(3000, () -> pc.getInputStream().available() > 0) ? in.readLine() : null;
            assertNotNull(answer);
            assertTrue(answer, answer.contains("\"order\":\"QUERY\"") && answer.contains("3500"));
        }
    }
}
