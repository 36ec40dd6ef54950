/*
 * Covers score upload from three places: real-time after a save on the single test screen, a batch
 * from the query screen, and a send to a PC socket. Each test points the machine at a platform
 * with platform(...) and lists that server's replies with reply(...). It then triggers a save or a
 * button and polls with waitFor until the stored score's isUpload stamp appears or a toast reports
 * the outcome. The checks tie each request body to the score it carried. They also prove that
 * scores which are refused, filtered out, never built or never delivered keep a null isUpload.
 */
package com.mirefen.sport.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.upload.UploadSupport;
import com.mirefen.standin.PlatformServer;
import com.mirefen.sport.utils.StudentUtils;

import org.junit.Test;


/** Real-time upload after a save, batch upload from the query screen, upload to the PC. */
public class UploadPresenterTest extends UploadSupport {
    /**
     * Chooses web or PC as the target, turns real-time upload on and adds the students 2019001 and
     * 2019002, named "S" plus their number.
     */
    private HomeActivity realTimeUploadOn(boolean toWeb) throws Exception {
        HomeActivity home = openHome();
        Machine.getInstance().setUploadToWeb(toWeb);
        Machine.getInstance().setUploadRealTime(true);
        for (String n : new String[]{"2019001", "2019002"}) student(n, "S" + n, null);
        return home;
    }

    @Test
    public void realTimeUploadAfterSaveStampsWhatThePlatformTakes() throws Exception {
        HomeActivity home = realTimeUploadOn(true);
        // Two replies are listed for one path: the first save is accepted and the second is
        // refused with data "400".
        platform("重庆", "/api/").reply("/api/ScoreSubmit",
                "{\"success\":true,\"data\":\"\"}", "{\"success\":false,\"data\":\"400\"}");
        saveOnSingleTest(home, "2019001", "3200");
        // A stamp on the stored score is the sign the first upload was taken.
        assertTrue(waitFor(5000, () -> stored("2019001").isUpload != null));
        String body = web.requests("/api/ScoreSubmit").get(0).body;
        assertTrue(body, body.contains("\"IDNumber\":\"2019001\"") && body.contains("\"Score\":\"3200\""));
        // the platform refuses the next one: it stays not uploaded and the user sees why
        saveOnSingleTest(home, "2019002", "2800");
        // The refusal has to reach the user as a toast carrying the platform's reason, while the
        // score stays unstamped.
        assertTrue(waitFor(5000, () -> toast().contains("学生不存在")));
        assertNull(stored("2019002").isUpload);
    }

    @Test
    public void realTimeUploadSendsNothingWhenOffOrWithoutUploader() throws Exception {
        HomeActivity home = realTimeUploadOn(true);
        // real-time upload switched off: the save stays local
        Machine.getInstance().setUploadRealTime(false);
        platform("重庆", "/").reply("/ScoreSubmit", "{\"success\":true,\"data\":\"\"}");
        saveOnSingleTest(home, "2019001", "3200");
        idle(500);
        // With real-time off a save makes no request at all, even though the platform would
        // answer.
        assertEquals(0, web.requests.size());
        // the default platform 领康 has no uploader: nothing goes out, the user is told
        Machine.getInstance().setUploadRealTime(true);
        Machine.getInstance().setPlatform("领康");
        Machine.getInstance().setUrl(web.url() + "/");
        saveOnSingleTest(home, "2019002", "3300");
        idle(500);
        assertEquals(0, web.requests.size());
        assertNull(stored("2019002").isUpload);
        // The toast is the upload-failed text wrapped around the reason that this platform cannot
        // upload.
        assertEquals(home.getString(R.string.fm_upload_failed, home.getString(R.string.platform_not_dev_cannot_upload)),
                toast());
    }

    @Test
    public void realTimeUploadWithoutWebGoesToThePc() throws Exception {
        HomeActivity home = realTimeUploadOn(false);
        pcServer(54321);
        saveOnSingleTest(home, "2019001", "3200");
        assertTrue(waitFor(5000, () -> pc.received.size() == 1 && stored("2019001").isUpload != null));
        // The PC message lists the student number, project code and result as consecutive JSON
        // fields.
        assertTrue(pc.received.get(0), pc.received.get(0).contains("\"studentNum\":\"2019001\",\"projectCode\":\"103\",\"result\":\"3200\""));
    }

    @Test
    public void uploadersOfHangzhouHuBeiAndHuaiAnAreChosenByPlatform() throws Exception {
        HomeActivity home = realTimeUploadOn(true);
        // Each row holds the platform, the path it posts to, the reply that counts as success, and
        // the student saved for it.
        String[][] cases = {
                {"杭州余杭", "/partner/upload_student_data", "{\"errno\":200,\"msg\":\"ok\"}", "2019001"},
                {"湖北", "/upStudentGrade", "{\"serverNo\":200}", "2019002"},
                {"淮安", "/ScoreSubmit", "{\"success\":true,\"data\":\"\"}", "2019003"}};
        // A third student, with no name, so that every platform uploads a score of its own.
        student("2019003", null, null);
        for (String[] c : cases) {
            // Re-points the machine to the next platform with an empty base path, so the request
            // path is exactly c[1].
            platform(c[0], "").reply(c[1], c[2]);
            saveOnSingleTest(home, c[3], "3100");
            assertTrue(c[0], waitFor(5000, () -> stored(c[3]).isUpload != null));
            PlatformServer.Request req = web.requests(c[1]).get(0);
            // The body is URL-decoded before the check, so that form-encoded and JSON bodies are
            // searched the same way.
            String body = java.net.URLDecoder.decode(req.body, "UTF-8");
            assertTrue(c[0] + body, body.contains(c[3]) && body.contains("3100"));
            if (c[0].equals("杭州余杭")) {
                // The Hangzhou request must carry an x-sign header equal to the uploader's own
                // signature.
                assertEquals(com.mirefen.sport.upload.HangzhouSurplusUploader.getSign(), req.headers.get("x-sign"));
            }
        }

    }

    /** Opens the query screen and lists today's results, as the user does before uploading. */
    private android.view.View queryToday(HomeActivity home) throws Exception {
        home.showFragmentById(R.id.home_button_query);
        idle(500);
        android.view.View root = home.getCurrentFragment().getView();
        // the user picks today's test date
        android.widget.Spinner date = root.findViewById(R.id.sp_date);
        // The first 10 characters of the app's date format are the day, which is what the spinner
        // entries hold.
        String today = StudentUtils.sdf.format(new java.util.Date()).substring(0, 10);
        // A one-element array holds the index, because the lambda cannot assign a local variable.
        int[] at = {-1};
        // The date list may fill in late, so the spinner is rescanned until today's entry appears
        // or 5 s pass.
        assertTrue(waitFor(5000, () -> {
            for (int i = 0; i < date.getCount(); i++) if (today.equals(date.getItemAtPosition(i))) at[0] = i;
            return at[0] >= 0;
        }));
        date.setSelection(at[0]);
        idle(500);
        return root;
    }

    @Test
    public void batchUploadStampsOnlyTheAcceptedScores() throws Exception {
        HomeActivity home = openHome();
        addScored("3001", "2100");
        addScored("3002", "2200");
        addScored("3003", "2300");
        // 参高 takes one student per request; the platform refuses the second one
        platform("参高", "/").reply("/index.php/Api/Epm/upload",
                "{\"code\":0}", "{\"code\":7,\"msg\":\"no such student\"}", "{\"code\":0}");
        android.view.View root = queryToday(home);
        root.findViewById(R.id.btn_upload_server).performClick();
        // One request per score, three in all.
        assertTrue(waitFor(5000, () -> web.requests.size() == 3));
        String refused = null;
        for (String n : new String[]{"3001", "3002", "3003"}) {
            // The refused student is whichever number appears in request 1. The order in which
            // scores are sent is not assumed.
            if (web.requests.get(1).body.contains(n)) refused = n;
            assertTrue(n, web.requests.toString().contains(n));
        }
        assertNotNull(web.requests.get(1).body, refused);
        String refusedNum = refused;
        // Waits until both accepted scores are stamped before the exact check.
        assertTrue(waitFor(5000, () -> {
            for (String n : new String[]{"3001", "3002", "3003"}) {
                if (!n.equals(refusedNum) && stored(n).isUpload == null) return false;
            }
            return true;
        }));
        for (String n : new String[]{"3001", "3002", "3003"}) {
            // For each number, the score is unstamped exactly when it was the refused one.
            assertEquals(n, n.equals(refused), stored(n).isUpload == null);
        }
        // The summary toast has to report one failed record.
        assertTrue(toast(), waitFor(5000, () -> toast().contains("失败1条")));
    }

    /** A score that can't be made into the platform's record: the upload fails and sends none. */
    @Test
    public void batchUploadFailsWhenAScoreCannotBeMade() throws Exception {
        HomeActivity home = openHome();
        com.mirefen.sport.db.gen.StudentDao dao = com.mirefen.sport.db.MyDBUtils.getDaoSession().getStudentDao();
        for (String n : new String[]{"3001", "3002", "3003"}) {
            com.mirefen.sport.db.entities.Student s = addScored(n, "2100").getStudent();
            s.sexId = n.equals("3002") ? null : "1";   // 3002's roster entry has no sex
            dao.update(s);
        }
        platform("体育世界", "/");   // its record carries the student's sex
        android.view.View root = queryToday(home);
        root.findViewById(R.id.btn_upload_server).performClick();
        // The failure is reported as an exception before anything is sent, so the other two scores
        // are not uploaded either.
        assertTrue(toast(), waitFor(5000, () -> toast().contains("Exception")));
        assertEquals(0, web.requests.size());
    }

    @Test
    public void uploadToPcSendsTheListedResults() throws Exception {
        HomeActivity home = openHome();
        addScored("4001", "1500");
        addScored("4002", "1600");
        pc = PlatformServer.socket(54321);
        android.view.View root = queryToday(home);
        // no PC address yet: the screen asks for it first
        root.findViewById(R.id.btn_upload_pc).performClick();
        idle(200);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input)).setText("127.0.0.1");
        ask.findViewById(R.id.button_confirm).performClick();
        idle(200);
        assertEquals("127.0.0.1", Machine.getInstance().socketServer);
        // The first click only stores the address and sends nothing.
        assertEquals(0, pc.received.size());
        root.findViewById(R.id.btn_upload_pc).performClick();
        // The second click sends both listed scores in one message; the last one has to be stamped
        // before the checks.
        assertTrue(waitFor(5000, () -> pc.received.size() == 1 && stored("4002").isUpload != null));
        String sent = pc.received.get(0);
        assertTrue(sent, sent.contains("4001") && sent.contains("1500") && sent.contains("4002"));
        assertNotNull(stored("4001").isUpload);
    }
    @Test
    public void batchUploadToUnreachablePlatformStampsNothing() throws Exception {
        HomeActivity home = openHome();
        addScored("3001", "2100");
        platform("重庆", "/");
        // Closing the server makes the connection fail, so no reply can stamp the score.
        web.close();
        android.view.View root = queryToday(home);
        root.findViewById(R.id.btn_upload_server).performClick();
        assertTrue(waitFor(5000, () -> toast().contains("Connection refused")));
        assertNull(stored("3001").isUpload);
        // a platform that asks for a token first reports that failure too
        platform("台州联通", "/");
        web.close();
        root.findViewById(R.id.btn_upload_server).performClick();
        assertTrue(waitFor(5000, () -> toast().contains("Token")));
        assertNull(stored("3001").isUpload);
    }

    @Test
    public void uploadToPcSplitsHeightAndWeight() throws Exception {
        // The project is committed to preferences before openHome, so the station starts on that
        // project.
        prefs().edit().putString("key_project_name", "身高体重").commit();
        HomeActivity home = openHome();
        // A result of "170.5,60.2" holds height and weight separated by a comma, while "171" holds
        // only one number.
        addScored("5001", "170.5,60.2");
        addScored("5002", "171");
        pcServer(54321);
        android.view.View root = queryToday(home);
        root.findViewById(R.id.btn_upload_pc).performClick();
        assertTrue(waitFor(5000, () -> pc.received.size() == 1 && stored("5001").isUpload != null));
        com.google.gson.JsonArray sent = com.google.gson.JsonParser.parseString(pc.received.get(0)).getAsJsonArray();
        // height, weight, then the combined result; a result without both numbers is left out
        assertEquals(3, sent.size());
        assertEquals("170.5", sent.get(0).getAsJsonObject().get("result").getAsString());
        assertEquals("60.2", sent.get(1).getAsJsonObject().get("result").getAsString());
        for (int i = 0; i < 3; i++) assertEquals("5001", sent.get(i).getAsJsonObject().get("studentNum").getAsString());
        // The score that was left out of the message is also left unstamped.
        assertNull(stored("5002").isUpload);
    }
}
