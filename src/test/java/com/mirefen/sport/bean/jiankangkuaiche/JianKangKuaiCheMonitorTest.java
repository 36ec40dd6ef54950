/*
 * Runs a shuttle run with one student and checks that toggling the run's control checkbox sends a
 * start and then a stop command to the health-express monitor endpoint. A local PlatformServer
 * answers every command with success and records the requests. They are read once two have arrived
 * or five seconds have passed.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.frgment.MultiInput50MRoundFragment;
import com.mirefen.sport.frgment.MultiSupport;
import com.mirefen.sport.frgment.MultiTest50RoundFragment;
import com.mirefen.standin.PlatformServer;

import org.junit.Test;

import java.util.List;

/** Health-express: a run's start and stop switch the platform's monitoring of its students. */
public class JianKangKuaiCheMonitorTest extends MultiSupport {
    @Test
    public void runStartAndStopAreSentToThePlatform() throws Exception {
        // the round-trip gates have a pull-back point (test setting 有回拉点)
        prefs().edit().putBoolean("24key_has_goback_detect_point", true).commit();
        HomeActivity home = start("往返跑", 24, 1, 1);
        PlatformServer server = platform("健康快车", "/api/");
        Machine.getInstance().setMac("DEV-9");
        server.reply("/api/monitor-info/command", "{\"success\":true}");
        student("5001", "周一");
        tapTile(home, home.getString(R.string.home_button_multi_test));
        MultiInput50MRoundFragment input = (MultiInput50MRoundFragment) home.getCurrentFragment();
        MultiTest50RoundFragment run = enterAndStart(home, input, "5001");
        android.widget.CompoundButton control = home.getWindow().getDecorView().findViewById(R.id.cb_multi_control);
        // Checking the control starts the run and unchecking it stops it; each change is expected
        // to send one command.
        control.setChecked(true);
        run(300);
        control.setChecked(false);
        // Polls in 50 ms steps until both requests are recorded. The 5 s ceiling makes a missing
        // request fail the count assertion instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (server.requests.size() < 2 && System.currentTimeMillis() < end) run(50);
        List<PlatformServer.Request> sent = server.requests("/api/monitor-info/command");
        assertEquals(2, sent.size());
        // The order of the two requests is not assumed; the start request is picked by its
        // content.
        String start = sent.get(0).body.contains("\"command\":\"start\"") ? sent.get(0).body : sent.get(1).body;
        // Exam numbers are sent comma-terminated, so one student yields "5001,".
        assertTrue(start, start.contains("\"studentExamNumber\":\"5001,\"") && start.contains("\"deviceNumber\":\"DEV-9\""));
        assertTrue(sent.toString(), sent.toString().contains("\"command\":\"stop\""));
    }
}
