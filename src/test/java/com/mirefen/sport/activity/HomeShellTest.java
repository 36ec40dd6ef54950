/*
 * Runs the program on a serial station and checks the shell around the screens. It covers which
 * tiles the home menu shows for a device type, the title clock, leaving the app and the header
 * dialogs. Time calibration and device verification are checked against a local HttpServer, and a
 * face match is handed over through a content URI. It also covers exam-event codes for each
 * platform and project, battery alerts and the wake lock, and the report when a command-port write
 * fails. Tests change settings through Machine or prefs and then pass() time so the program's
 * listeners and timers act before the screen is read.
 */
package com.mirefen.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.StationSupport;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.dialog.LoginDialog;
import com.mirefen.sport.frgment.HomeFragment;
import com.mirefen.sport.frgment.MultiInput50MFragment;
import com.mirefen.sport.frgment.SingleTestFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Home menu, header and navigation, leaving the app, server time, exam-event code, device alerts, keep awake. */
public class HomeShellTest extends StationSupport {

    @Test
    public void homeMenuFollowsDeviceTypeAndOpensTiles() throws Exception {
        HomeActivity home = startApp();
        RecyclerView tiles = home.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // Visible tile texts joined by '|', so contains() checks both which tiles show and their
        // order.
        String shown = texts(tiles);
        // vital capacity: the full menu, no self-check
        assertTrue(shown, shown.contains("单人测试|多人测试|"));
        assertFalse(shown, shown.contains("设备自检"));

        // base settings switch the project to standing long jump: its menu adds the self-check
        Machine.getInstance().setProjectName("立定跳远");
        // The project name and the matching device type are set together, and pass(200) lets the
        // menu rebuild before it is read again.
        Machine.getInstance().setDeviceType(Constant.getDeviceTypeByProjectName("立定跳远"));
        pass(200);
        shown = texts(tiles);
        assertTrue(shown, shown.contains("单人测试|多人测试|设备自检|"));
        // header clock: the home title shows the date and time
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Only the year (first 4 characters) is compared, so a change of day during the run cannot
        // fail the check.
        assertTrue(today, ((TextView) home.findViewById(R.id.tv_title)).getText().toString().startsWith(today.substring(0, 4)));

        // the Wi-Fi module setting tile asks for a login first
        click(home.getCurrentFragment().getView(), "无线模块网络设置");
        pass(300);
        // The login dialog shows and the home fragment stays, so the tile's screen does not open
        // before login.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(home.getCurrentFragment() instanceof HomeFragment);
        // Dismissed so the next click reaches the home fragment.
        ShadowDialog.getLatestDialog().dismiss();

        click(home.getCurrentFragment().getView(), "单人测试");
        pass(300);
        assertTrue(home.getCurrentFragment() instanceof SingleTestFragment);
        home.showFragmentById(R.id.button_home);
        pass(300);
        // back home, the title clock runs again
        TextView title = home.findViewById(R.id.tv_title);
        // waitFor rather than a single read: the title text is updated by the running program, and
        // the test allows it up to 3 s.
        assertTrue(waitFor(3000, () -> title.getText().toString().startsWith(today.substring(0, 4))));

        // two-station sprint: no single test, and the multi-test tile opens the lane entry
        Machine.getInstance().setProjectName("50米跑");
        Machine.getInstance().setDeviceType(Constant.getDeviceTypeByProjectName("50米跑"));
        pass(200);
        tiles = home.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        shown = texts(tiles);
        // startsWith: with no single-test tile, the multi-test tile comes first.
        assertTrue(shown, shown.startsWith("多人测试|"));
        click(home.getCurrentFragment().getView(), "多人测试");
        pass(300);
        assertTrue(home.getCurrentFragment() instanceof MultiInput50MFragment);
    }

    @Test
    public void exitTileAndDoubleBackLeaveTheApp() throws Exception {
        HomeActivity home = startApp();
        ShadowActivity shadow = shadowOf(home);
        click(home.getCurrentFragment().getView(), "退出");
        pass(100);
        // Leaving is checked through the intent it starts, the system settings action.
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());

        // no file manager is installed here: the tile says so
        home.showFragmentById(R.id.home_button_file_manager);
        pass(100);
        // toasts() only reads toasts that carry their own view, the form the app uses.
        assertTrue(toasts().contains(home.getString(R.string.msg_not_fount_file_manager)));

        // back on the home screen: once warns, twice within 3 s leaves to the settings
        home.findViewById(R.id.tv_back).performClick();
        pass(100);
        assertTrue(toasts().contains("再按一次退出"));
        // The first back only warns, and the activity stays open.
        assertFalse(home.isFinishing());
        home.findViewById(R.id.tv_back).performClick();
        pass(100);
        // Only 100 ms of program time passes between the two clicks, well inside the 3 s window.
        assertTrue(home.isFinishing());
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void headerShowsIpAndDeviceStatusAndBackGoesHome() throws Exception {
        HomeActivity home = startApp();
        home.findViewById(R.id.rl_channel).performClick();
        pass(100);
        // The latest dialog is the one the channel header opened.
        Dialog ip = ShadowDialog.getLatestDialog();
        assertTrue(texts(ip.getWindow().getDecorView()).contains(home.getString(R.string.ui_ip_address)));
        ip.dismiss();

        home.showFragmentById(R.id.home_button_single_test);
        pass(800);
        feed(0x82, 1, (byte) 1); // device 1 reports battery level 1 of 4
        pass(300);
        home.findViewById(R.id.rl_channel).performClick();
        pass(1300);
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        String rows = texts(status.getWindow().getDecorView());
        // Device 1's row reads 1 and then 75 after the level-1 battery frame fed above.
        assertTrue(rows, rows.contains("1|75|"));
        status.dismiss();

        home.findViewById(R.id.tv_back).performClick();
        pass(300);
        // Back from the single test returns to the home menu.
        assertTrue(home.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void serverTimeIsCalibratedFromYousenPlatform() throws Exception {
        // The platform reports a time one day ahead of this machine's clock, in ms.
        final long dayAhead = System.currentTimeMillis() + 24L * 3600 * 1000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the datetime path under the platform URL set below and answers with a JSON body
        // carrying that time.
        server.createContext("/yousen/channel/datetime", ex -> {
            byte[] body = ("{\"success\":true,\"result\":" + dayAhead + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // Written before startApp() so the program reads it at launch.
            prefs().edit().putString("key_platform_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/yousen").commit();
            HomeActivity home = startApp();
            long offset = 0;
            // Up to 100 rounds of 50 ms, about 5 s, until the program stores an offset under
            // NETTIME; 0 means nothing is stored yet.
            for (int i = 0; i < 100 && offset == 0; i++) {
                pass(50);
                offset = SPUtils.getInstance().getLong("NETTIME", 0);
            }
            // The offset must be within 60 s of one day, 86 400 000 ms, which leaves room for the
            // time between computing dayAhead and the request.
            assertTrue("offset " + offset, Math.abs(offset - 24L * 3600 * 1000) < 60_000);
            // the home clock shows server time: tomorrow
            pass(1100);
            String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(dayAhead));
            assertTrue(((TextView) home.findViewById(R.id.tv_title)).getText().toString().startsWith(tomorrow));
        } finally {
            // Stopped in finally so a failed check does not leave the server bound to its port.
            server.stop(0);
        }
    }

    @Test
    public void yanchengPlatformVerifiesTheDeviceUntilItAccepts() throws Exception {
        // An array, so the handler lambda reads a value the test changes later.
        final String[] flag = {"0"};
        // A thread-safe list, because the handler runs on the server's threads while the test
        // reads the list.
        final java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body;
            try {
                // The reply body is that JSON encoded by Des3 with the key held in the platform
                // class.
                body = new com.mirefen.sport.utils.Des3(com.mirefen.sport.bean.yancheng.YanCheng.jaonKey)
                        .encode("{\"valid_flag\":" + flag[0] + "}").getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Wrapped because an HttpHandler may only throw IOException.
                throw new java.io.IOException(e);
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            prefs().edit().putString("key_platform_name", "盐城").putString("key_device_mac", "A1B2")
                    .putString("key_platform_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            HomeActivity home = startApp();
            // Exactly one verification request is expected after launch.
            assertTrue(waitFor(5000, () -> asked.size() == 1));
            pass(300);
            // The request body carries the device MAC set in the settings above.
            assertTrue(asked.get(0), asked.get(0).contains("A1B2"));
            // A flag of 0 leaves the device unverified and shows the unverified toast.
            assertFalse(Machine.getInstance().isVerify);
            assertTrue(toasts(), toasts().contains(home.getString(R.string.device_unverify)));
            // the check is asked again a minute later; now the platform accepts the device
            flag[0] = "1";
            // Moves the main looper's clock past a minute so the scheduled check runs again.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(waitFor(5000, () -> Machine.getInstance().isVerify));
            // Exactly two requests: once the device is verified, no further check has been sent.
            assertEquals(2, asked.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void faceAppMatchIsHandedToTheOpenScreen() throws Exception {
        HomeActivity home = startApp();
        // Stored after launch but before the match arrives, so the lookup finds the student.
        student("2024009", "赵六", "男");
        home.showFragmentById(R.id.home_button_single_test);
        pass(300);
        // the face-recognition app reports the matched student id in the URI's fragment
        home.getContentResolver().notifyChange(android.net.Uri.parse(
                "content://com.mirefen.face.recognition.db.RecognitionContentProvider/faceid#2024009"), null);
        // The content observer gets the change, and pass() lets it look the student up.
        pass(300);
        // The matched student becomes the current test student.
        assertNotNull(Machine.testStudent);
        assertEquals("2024009", Machine.testStudent.getStuNum());
    }

    @Test
    public void examEventCodeFollowsPlatformAndProject() throws Exception {
        // Platform and project are set before launch, so the first code comes from the saved
        // settings.
        prefs().edit().putString("key_platform_name", "淮安").putString("key_project_name", "50米跑").commit();
        startApp();
        pass(300);
        assertEquals("E010", Machine.getInstance().examEvent);

        // Changing the project with its device type makes the code change too.
        Machine.getInstance().setProjectName("身高体重");
        Machine.getInstance().setDeviceType(Constant.getDeviceTypeByProjectName("身高体重"));
        pass(300);
        assertEquals("E016", Machine.getInstance().examEvent);

        Machine.getInstance().setPlatform("领康"); // no exam-event codes
        pass(300);
        // A platform without codes gives an empty string, not null.
        assertEquals("", Machine.getInstance().examEvent);
    }

    @Test
    public void lowBatteryFrameIsAnnouncedAndScreenKeptAwake() throws Exception {
        startApp();
        // The wake lock taken during launch is still held.
        assertTrue("wake lock held", ShadowPowerManager.getLatestWakeLock().isHeld());
        feed(0x82, 3, (byte) 1);
        pass(300);
        // Battery level 1 from device 3 is not announced.
        assertFalse(spoken().toString(), spoken().toString().contains("电量过低"));
        feed(0x82, 3, (byte) 4);
        pass(300);
        // Level 4 is announced, with the device number at the start of the message.
        assertTrue(spoken().toString(), spoken().toString().contains("3号设备电量过低,请及时充电"));
    }

    @Test
    public void commandModuleWriteFailureIsReported() throws Exception {
        // the command port's output is a pipe whose far end goes away: writes fail
        cmdOut.delete();
        // Replaces the plain output file with a FIFO; mkfifo must exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", cmdOut.getPath()).start().waitFor());
        // The far end opens the FIFO for reading and closes it at once. This lets the program's
        // open for writing complete, and its later writes find no reader and fail.
        Thread farEnd = new Thread(() -> {
            try {
                new FileInputStream(cmdOut).close();
            } catch (Exception ignored) {
            }
        });
        farEnd.start();
        HomeActivity home = startApp();
        // Waits up to 5 s for the far end, which returns once the program has opened the pipe.
        farEnd.join(5000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        home.showFragmentById(R.id.home_button_single_test); // sends the module setup
        pass(800);
        assertTrue(spoken().toString(), spoken().toString().contains("模块错误"));
        // The toast also carries the IOException's own text.
        assertTrue(toasts(), toasts().contains("指令模块错误：java.io.IOException: Broken pipe|"));
    }
}
