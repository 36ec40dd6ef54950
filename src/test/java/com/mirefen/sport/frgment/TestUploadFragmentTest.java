/*
 * Runs the test-upload screen through its three buttons in order. The first button uploads ten
 * generated scores numbered TEST_UPLOAD_1 to TEST_UPLOAD_10 to the HTTP server set up by
 * platform(...), and those scores must all be stamped. The second sends the same ten to the PC
 * socket, and the third must remove them together with every student row. The helper uploaded() is
 * what the first wait polls to see the stamps land.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.upload.UploadSupport;

import org.junit.Test;

/** Test upload with generated data: to the platform, to the PC, then removed again. */
public class TestUploadFragmentTest extends UploadSupport {
    /**
     * Clears the DAO session's cached entities and then counts test-upload rows that carry an
     * upload stamp. All ten must be counted before the wait ends.
     */
    private static long uploaded() {
        MyDBUtils.getDaoSession().clear();
        return MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                .where(ScoreDao.Properties.StuNum.like("TEST_UPLOAD_%"), ScoreDao.Properties.IsUpload.isNotNull()).count();
    }

    @Test
    public void testUploadToPlatformAndPcThenClear() throws Exception {
        HomeActivity home = openHome();
        // The platform's single reply for ScoreSubmit reports success, so every score in the
        // request should be stamped.
        platform("重庆", "/").reply("/ScoreSubmit", "{\"success\":true,\"data\":\"\"}");
        pcServer(54321);
        home.showFragmentById(R.id.button_test_upload);
        idle(300);
        View root = home.getCurrentFragment().getView();

        root.findViewById(R.id.btn_upload_server).performClick();
        // Polls for up to 5000 ms; a partial count such as 9 keeps the wait going until it times
        // out.
        assertTrue(waitFor(5000, () -> uploaded() == 10));
        String body = web.requests("/ScoreSubmit").get(0).body;
        // All ten IDNumber values are looked for in request 0, which proves one request carried
        // the whole batch.
        for (int i = 1; i <= 10; i++) assertTrue(body, body.contains("\"IDNumber\":\"TEST_UPLOAD_" + i + "\""));
        String trace = texts(root.findViewById(R.id.tv_result));
        // The trace has to name both the batch size and the server URL the data went to.
        assertTrue(trace, trace.contains("data size:10") && trace.contains(web.url()));

        idle(100);
        root.findViewById(R.id.btn_upload_pc).performClick();
        // Exactly one message must reach the PC, and it must carry all ten student numbers.
        assertTrue(waitFor(5000, () -> pc.received.size() == 1));
        for (int i = 1; i <= 10; i++) {
            assertTrue(pc.received.get(0), pc.received.get(0).contains("\"studentNum\":\"TEST_UPLOAD_" + i + "\""));
        }

        idle(100);
        root.findViewById(R.id.btn_clear_test_upload).performClick();
        idle(200);
        // Clearing removes every TEST_UPLOAD_ score, uploaded or not.
        assertEquals(0, MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                .where(ScoreDao.Properties.StuNum.like("TEST_UPLOAD_%")).count());
        // The student table also has to end up empty, not just free of test rows.
        assertEquals(0, MyDBUtils.getDaoSession().getStudentDao().count());
    }
}
