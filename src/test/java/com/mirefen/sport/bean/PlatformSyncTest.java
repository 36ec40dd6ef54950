/*
 * Drives the data screen's roster sync against a local PlatformServer that answers canned JSON,
 * then reads the StudentDao to see what was stored. Each UI test opens the data screen, picks a
 * platform and its path prefix, and sets the Machine fields that go into the request body. It then
 * taps the sync tile, and waitFor polls the database because the request completes asynchronously.
 * The last test skips the UI and parses an exam response with Gson, so only the grade mapping is
 * checked.
 */
package com.mirefen.sport.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.upload.UploadSupport;
import com.mirefen.standin.PlatformServer;

import org.junit.Test;

/** Roster sync over HTTP from the data screen's sync tile, per platform (SyncUtils, beans). */
public class PlatformSyncTest extends UploadSupport {
    private HomeActivity home;

    /**
     * Fetches the DAO from the shared session on each call, so assertions read whatever the sync
     * has stored so far.
     */
    private static StudentDao students() {
        return MyDBUtils.getDaoSession().getStudentDao();
    }

    /**
     * Starts the app and keeps the HomeActivity in the field, because syncTile reads its window
     * and resources; call this before syncTile.
     */
    private void openDataManager() throws Exception {
        home = startApp();
        home.showFragmentById(R.id.home_button_data_manager);
        idle(300);
    }

    /** Taps the sync tile of the data screen. */
    private void syncTile() throws Exception {
        View root = home.getWindow().getDecorView();
        String label = home.getString(R.string.dbm_sync_list);
        // When the label is not found, the list is scrolled to its last adapter position and,
        // after a short idle, searched again.
        View v = find(root, label);
        if (v == null) {
            android.support.v7.widget.RecyclerView rv = root.findViewById(R.id.recyclerView);
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle(50);
            v = find(root, label);
        }
        assertNotNull(v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle(100);
    }

    @Test
    public void chongQingRosterIsPostedForTheExamAndStored() throws Exception {
        openDataManager();
        // a jkkc-sports address syncs the current project's exam without asking for date and event
        PlatformServer server = platform("重庆", "/jkkc-sports/");
        Machine.getInstance().setSchoolNum("S9");
        // Two replies are queued for the same path, one per sync. The first lists three students,
        // and the third, which has no IDNumber, is not stored, hence the count of 2 below. The
        // second is a refusal.
        server.reply("/jkkc-sports/GetExamineeList", "{\"success\":true,\"data\":\"\",\"students\":["
                + "{\"IDNumber\":\"C01\",\"Name\":\"张三\",\"Sex\":\"男\",\"SchoolName\":\"一中\",\"Grade\":\"初一\",\"ClassNo\":\"2\",\"url\":\"/p/C01.jpg\"},"
                + "{\"IDNumber\":\"C02\",\"Name\":\"李四\",\"Sex\":\"女\",\"Grade\":\"初一\"},"
                + "{\"Name\":\"无学号\"}]}",
                "{\"success\":false,\"data\":\"100\"}");
        syncTile();
        assertTrue(waitFor(5000, () -> students().count() == 2));
        PlatformServer.Request req = server.requests.get(0);
        assertEquals("POST", req.method);
        assertTrue(req.body, req.body.contains("\"SchoolCode\":\"S9\"") && req.body.contains("\"ExamDate\":\"\""));
        Student s = students().load("C01");
        assertEquals("张三", s.getName());
        assertEquals("一中", s.getSchoolName());
        // Sex text is stored as an id: 男 becomes "1" here, and 女 becomes "2" for C02.
        assertEquals("1", s.getSexId());
        assertEquals("/p/C01.jpg", s.imageUrl);
        assertEquals("2", students().load("C02").getSexId());

        // a refusal keeps the roster and tells the user why
        idle(200);
        syncTile();
        // Waits on the request count rather than the student count, because a refused sync leaves
        // the count at 2 either way.
        assertTrue(waitFor(5000, () -> server.requests.size() == 2));
        idle(300);
        assertEquals(2, students().count());
        assertEquals("没有权限", toast());
    }

    @Test
    public void guangZhouTelecomRosterCarriesDeviceAndCard() throws Exception {
        openDataManager();
        // The MAC set here is what the request sends as deviceNum.
        Machine.getInstance().setMac("DEV-01");
        PlatformServer server = platform("广州电信", "");
        // serverNo 200 goes with a stored student, and cardId, runNum and faceImage land in
        // cardNum, serialNum2 and imageUrl.
        server.reply("/getStudentList", "{\"serverNo\":200,\"serverData\":["
                + "{\"studentId\":\"G01\",\"studentName\":\"王五\",\"sex\":\"男\",\"schoolName\":\"二中\",\"className\":\"3\","
                + "\"cardId\":\"CARD7\",\"runNum\":\"12\",\"faceImage\":\"http://f/1.jpg\"}]}");
        syncTile();
        assertTrue(waitFor(5000, () -> students().count() == 1));
        PlatformServer.Request req = server.requests.get(0);
        assertTrue(req.body, req.body.contains("\"deviceNum\":\"DEV-01\""));
        Student s = students().load("G01");
        assertEquals("王五", s.getName());
        assertEquals("CARD7", s.cardNum);
        assertEquals("12", s.serialNum2);
        assertEquals("http://f/1.jpg", s.imageUrl);
    }

    /** The exam roster's grade comes as text, as in the other platforms' rosters. */
    @Test
    public void childHealthRoadGradeTextIsStoredAsItsId() {
        com.mirefen.sport.bean.childhealthroad.ChildHealthRoadResponse r = new com.google.gson.Gson().fromJson(
                "{\"success\":\"true\",\"students\":[{\"IDNumber\":\"C01\",\"Grade\":\"初二\"}]}",
                com.mirefen.sport.bean.childhealthroad.ChildHealthRoadResponse.class);
        // The grade text 初二 comes back as gradeId "22". Here success is a string, and parsing
        // needs no running app.
        assertEquals("22", r.getIStudents().get(0).makeStudent().gradeId);
    }
}
