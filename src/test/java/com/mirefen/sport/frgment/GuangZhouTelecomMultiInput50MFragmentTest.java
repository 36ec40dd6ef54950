/*
 * Checks that the platform-driven 50 m roster screen fetches its run list over HTTP and seats only
 * students whose lane belongs to a connected device. A local HttpServer on a free port returns a
 * fixed three-student list, and the preferences point the app at that server. The test connects
 * device 1 only, presses the entering button and waits for the roster to fill. The server is held
 * in a field so the @After hook stops it even when an assertion fails.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** 广州电信 50 m: the run roster comes from the platform and each student goes to his lane. */
public class GuangZhouTelecomMultiInput50MFragmentTest extends MultiSupport {
    /**
     * Held in a field so stopPlatform can stop it after the test, whether the test passed or not.
     */
    HttpServer platform;
    /**
     * Path of the last request the handler received; it is written on the server's thread and read
     * by the test after the wait loop.
     */
    String asked;

    @After
    public void stopPlatform() {
        // Null when the test failed before the server was created; stop(0) closes it with no grace
        // period for open exchanges.
        if (platform != null) platform.stop(0);
    }

    @Test
    public void rosterFromPlatformFillsLanes() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back when the server
        // URL is stored; backlog 0 means the system default.
        platform = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        platform.createContext("/", ex -> {
            asked = ex.getRequestURI().getPath();
            // Three students with lanes 2, 1 and 5; at two lanes per device, lanes 1 and 2 are
            // device 1 and lane 5 is device 3 (2*3-1).
            byte[] body = ("{\"serverNo\":200,\"serverData\":["
                    + "{\"studentId\":\"7001\",\"studentName\":\"林一\",\"sex\":\"男\",\"runNum\":\"2\"},"
                    + "{\"studentId\":\"7002\",\"studentName\":\"林二\",\"sex\":\"女\",\"runNum\":\"1\"},"
                    + "{\"studentId\":\"7003\",\"studentName\":\"林三\",\"sex\":\"女\",\"runNum\":\"5\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, because the names are multi-byte characters and
            // a char count would be too short.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        });
        platform.start();
        prefs().edit().putString("key_platform_name", "广州电信").putString("key_device_mac", "12")
                .putString("key_platform_server", "http://127.0.0.1:" + platform.getAddress().getPort() + "/").commit();
        HomeActivity home = start("50米跑", 4, 4, 1);
        home.showFragmentById(R.id.home_button_multi_test_50m_guangzhoutelecom);
        run(500);
        GuangZhouTelecomMultiInput50MFragment input = (GuangZhouTelecomMultiInput50MFragment) home.getCurrentFragment();
        // Only device 1 answers, so its lanes 1 and 2 are the only ones open.
        feed(frame(0x82, 1, 0));
        run(3000); // device 2 never answers
        input.buttonEntering.performClick();
        // Up to 100 steps of 50 ms until two students are seated, because the roster arrives from
        // the HTTP call.
        for (int i = 0; i < 100 && Machine.testStudents.size() < 2; i++) run(50);
        assertEquals("/runuser", asked);
        assertEquals(3, MyDBUtils.getDaoSession().getStudentDao().count());
        // lanes 1 and 2 are on device 1; lane 5 (device 3) is not connected
        assertEquals(2, Machine.testStudents.size());
        // The student with runNum 1 comes first, although the reply lists that student second.
        assertEquals("7002", Machine.testStudents.get(0).stuNum);
        assertEquals("1", Machine.testStudents.get(0).serialNum2);
        // serialNum is the device id, and lane 2 belongs to device 1.
        assertEquals(1, Machine.testStudents.get(1).serialNum);
        assertTrue(texts(input.layout).contains("林一"));
    }
}
