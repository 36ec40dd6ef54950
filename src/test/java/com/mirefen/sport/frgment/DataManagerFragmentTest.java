/*
 * Exercises each job of the data-manager screen by clicking its tiles as a user would: roster
 * import, roster sync over HTTP or a PC socket, score and grading imports, head photos, backup and
 * restore, batch scoring, smart grouping and the grading-standard viewer. Each test opens the
 * screen through DataSupport and builds its inputs as Excel files on usbDisk, as rows inserted
 * through the DAOs, or as canned replies on web and pc. Since the jobs finish asynchronously,
 * results are polled with waitFor before being checked in the database and in the fragment's
 * counters and toasts.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.standin.PlatformServer;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;

import org.junit.Test;

import java.io.File;

/** C: the data-manager screen's jobs, from its tiles. */
public class DataManagerFragmentTest extends DataSupport {
    /**
     * Shorthand for the student DAO of MyDBUtils' session, used by the checks and row inserts
     * below.
     */
    private static StudentDao students() {
        return MyDBUtils.getDaoSession().getStudentDao();
    }

    /** Roster import from a USB .xlsx, counters, delete temporary then all students. */
    @Test
    public void importRosterThenDeleteTempAndAll() throws Exception {
        DataManagerFragment f = openDataManager();
        // A header row and three students: S002's grade and class cells stay unwritten because
        // null cells are skipped, and S003 has an empty name; the count of 2 below shows the row
        // with the empty name is left out.
        excel(new File(usbDisk, "roster.xlsx"),
                new String[]{"学籍号", "姓名", "性别", "年级编号", "班级名称"},
                new String[]{"S001", "张三", "男", "11", "1班"},
                new String[]{"S002", "李四", "女", null, null},
                new String[]{"S003", "", "女", "12", "2班"});
        // A non-Excel file lies next to the roster on the USB disk, and the import below still
        // picks and loads roster.xlsx.
        new File(usbDisk, "notes.txt").createNewFile();
        tile(R.string.dbm_import_list);
        pickUsb("roster.xlsx");
        // The import runs asynchronously, so the student count is polled for up to 5 seconds.
        assertTrue(waitFor(5000, () -> students().count() == 2));
        Student s = students().queryBuilder().where(StudentDao.Properties.StuNum.eq("S001")).unique();
        assertEquals("张三", s.getName());
        // Sex text is stored as an id: 男 becomes "1" here and 女 becomes "2" on the next line.
        assertEquals("1", s.getSexId());
        assertEquals("2", students().queryBuilder().where(StudentDao.Properties.StuNum.eq("S002")).unique().getSexId());
        // an .xls whose headers match no field is refused; a good .xls adds to the roster
        excel(new File(usbDisk, "bad.xls"), new String[]{"考号", "名字"}, new String[]{"1", "a"});
        // Its columns come in a different order than roster.xlsx's, and sex is given as the digit
        // 1, yet the name still lands on S004, so columns are taken by their header text.
        excel(new File(usbDisk, "more.xls"), new String[]{"姓名", "学籍号", "性别"}, new String[]{"周八", "S004", "1"});
        tile(R.string.dbm_import_list);
        pickUsb("bad.xls");
        assertTrue(waitFor(3000, () -> toast().equals(home.getString(R.string.msg_not_match_obj))));
        tile(R.string.dbm_import_list);
        pickUsb("more.xls");
        assertTrue(waitFor(5000, () -> students().count() == 3));
        // Loading by "S004" works because the student number is the DAO's key, which the other
        // load calls also rely on.
        assertEquals("周八", students().load("S004").getName());
        idle(200);
        // Counters after both imports: 3 in total, split into 2 temporary and 1 inserted; deleting
        // the temporary ones below leaves exactly 1 student.
        assertEquals("3", f.tvTotalNum.getText().toString());
        assertEquals("2", f.tvTempNum.getText().toString());
        assertEquals("1", f.tvInsertNum.getText().toString());

        tile(R.string.dbm_delete_temp);
        confirm();
        assertTrue(waitFor(3000, () -> students().count() == 1));
        idle(200);
        assertEquals("0", f.tvTempNum.getText().toString());

        tile(R.string.dbm_delete_list);
        confirm();
        // Checked right after confirm with no polling, so the whole-list delete is done by the
        // time confirm's short idle ends.
        assertEquals(0, students().count());
        assertEquals("0", f.tvTotalNum.getText().toString());
    }

    /** JKKC channel path: plan id asked, device posted, roster stored; a refusal stores nothing. */
    @Test
    public void syncRosterThroughJkkcChannel() throws Exception {
        DataManagerFragment f = openDataManager();
        platform("健康快车演示", "/api/");
        // Two canned replies for the same path, used in turn: the first carries two records plus
        // an image base URL in data, and the second is the refusal met by plan P8.
        web.reply("/api/channel/sync-user-data",
                "{\"success\":true,\"data\":\"http://img/\",\"result\":{\"records\":["
                        + "{\"planId\":\"P7\",\"studentId\":\"J01\",\"studentName\":\"王五\",\"sex\":\"1\",\"studentPhoto\":\"/a.jpg\"},"
                        + "{\"planId\":\"P7\",\"studentId\":\"J02\",\"studentName\":\"赵六\",\"sex\":\"2\"}]}}",
                "{\"success\":false,\"message\":\"计划不存在\"}");
        tile(R.string.dbm_sync_list);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("P7");
        confirm();
        assertTrue(waitFor(5000, () -> students().count() == 2));
        PlatformServer.Request req = web.requests("/api/channel/sync-user-data").get(0);
        // The plan id typed into the dialog goes out in the request body as partnerDeviceId.
        assertTrue(req.body, req.body.contains("\"partnerDeviceId\":\"P7\""));
        Student s = students().queryBuilder().where(StudentDao.Properties.StuNum.eq("J01")).unique();
        assertEquals("王五", s.getName());
        // The plan id is also stored in the student's exam-date field.
        assertEquals("P7", s.getExamDate());
        assertEquals("http://img/a.jpg", s.getImageUrl());
        idle(200);
        assertEquals("同步了2个名单", toast());
        assertEquals("2", f.tvTotalNum.getText().toString());
        // rosterSync back at null means the sync job was released, so the tile can start another
        // one.
        assertEquals(null, f.rosterSync);

        tile(R.string.dbm_sync_list);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("P8");
        confirm();
        // The server's refusal message becomes the toast, and the two stored students stay.
        assertTrue(waitFor(5000, () -> "计划不存在".equals(toast())));
        assertEquals(2, students().count());
        assertEquals(null, f.rosterSync);

        // a server that doesn't answer the path: the network error is reported and the job released
        Machine.getInstance().setUrl(web.url() + "/none/");
        tile(R.string.dbm_sync_list);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("P9");
        confirm();
        // Against a path the server does not answer, the toast starts with 同步失败, nothing is added
        // and the job is released again.
        assertTrue(waitFor(5000, () -> toast().startsWith("同步失败")));
        assertEquals(2, students().count());
        assertEquals(null, f.rosterSync);
    }

    /** PC socket path: asks the PC for schools, the user picks one, its students are stored. */
    @Test
    public void syncRosterFromPcSocket() throws Exception {
        openDataManager();
        // With an empty URL, the sync tile talks to the PC server on the socket instead of the
        // HTTP channel.
        Machine.getInstance().setUrl("");
        pcServer(54321);
        // The PC server's canned answers; the picker below lists three entries, and position 2 is
        // 二中, the school whose student is then stored.
        pc.reply("", "一中,二中", "{\"students\":[{\"studentid\":\"P01\",\"name\":\"陈七\",\"sex\":\"2\","
                + "\"school\":\"二中\",\"stgrade\":\"21\",\"stclass\":\"3班\",\"stclassid\":\"3\"}]}");
        tile(R.string.dbm_sync_list);
        assertTrue(waitFor(5000, () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.listview) != null));
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        list.performItemClick(null, 2, 2);
        assertTrue(waitFor(5000, () -> students().count() == 1));
        Student s = students().load("P01");
        assertEquals("陈七", s.getName());
        assertEquals("二中", s.getSchoolName());
        // Messages the PC got, in order: the first carries projectCode 1000, and the second names
        // the picked school.
        assertTrue(pc.received.get(1), pc.received.get(1).contains("\"school\":\"二中\""));
        assertTrue(pc.received.get(0).contains("\"projectCode\":\"1000\""));
        // 米修体育 with a single school number syncs without a school picker
        Machine.getInstance().setPlatform(Constant.Platform.MiXiu);
        Machine.getInstance().setUrl("");
        common.lib.utils.PrefUtils.saveStringForKey("key_device_num", "1001");
        tile(R.string.dbm_sync_list);
        assertTrue(waitFor(5000, () -> pc.received.size() == 3));
    }

    /** Without a request class for the platform: the roster sync falls back to a score import from Excel. */
    @Test
    public void syncWithoutRequestClassImportsScoresFromExcel() throws Exception {
        openDataManager();
        // For a platform name with no request class, the sync tile opens the USB picker for a
        // score import.
        Machine.getInstance().setPlatform("示例平台");
        Machine.getInstance().setUrl("http://127.0.0.1:9/");
        // Two students times two project columns would give four scores, but S002's height "abc"
        // is not a number, so only 3 are stored: S001's height, S001's lung capacity and S002's
        // lung capacity.
        excel(new File(usbDisk, "scores.xls"),
                new String[]{"学籍号", "身高", "肺活量"},
                new String[]{"S001", "150.5", "2100"},
                new String[]{"S002", "abc", "1800"});
        tile(R.string.dbm_sync_list);
        pickUsb("scores.xls");
        assertTrue(waitFor(5000, () -> MyDBUtils.getDaoSession().getScoreDao().count() == 3));
        for (Score sc : MyDBUtils.getDaoSession().getScoreDao().loadAll()) {
            // S001's height keeps its text "150.5", and any score of S002 must be the
            // lung-capacity one.
            if (sc.stuNum.equals("S001") && sc.getProjectName().equals("身高")) assertEquals("150.5", sc.getRes());
            if (sc.stuNum.equals("S002")) assertEquals("肺活量", sc.getProjectName());
        }
    }

    /** A photo folder on the USB disk is copied into the photo dir; deleting empties it. */
    @Test
    public void importAndDeleteHeadPhotos() throws Exception {
        openDataManager();
        // a folder whose last entry is no .jpg still ends the import
        File docs = new File(usbDisk, "docs");
        docs.mkdirs();
        new File(docs, "list.txt").createNewFile();
        tile(R.string.dbm_import_head_imgs);
        pickUsb("docs/");
        assertTrue(waitFor(3000, () -> toasted(home.getString(R.string.copy_success))));
        File photos = new File(usbDisk, "photos");
        photos.mkdirs();
        // Sizes of 3 and 2 bytes let the check tell the two copies apart, and the upper-case .JPG
        // extension is kept in the copied name.
        java.nio.file.Files.write(new File(photos, "S001.jpg").toPath(), new byte[]{1, 2, 3});
        java.nio.file.Files.write(new File(photos, "S002.JPG").toPath(), new byte[]{4, 5});
        tile(R.string.dbm_import_head_imgs);
        pickUsb("photos/");
        // Files are copied into Constant.PHOTOPATH under their own names; matching lengths show
        // each file's bytes arrived.
        assertTrue(waitFor(5000, () -> new File(Constant.PHOTOPATH, "S002.JPG").length() == 2
                && new File(Constant.PHOTOPATH, "S001.jpg").length() == 3));

        tile(R.string.dbm_delete_head_imgs);
        confirm();
        assertTrue(waitFor(3000, () -> new File(Constant.PHOTOPATH).list().length == 0));
    }

    /** Custom grading import (bad rows skipped); deleting it, then evaluations, then scores. */
    @Test
    public void importCustomGradingThenDeleteStandardsAndScores() throws Exception {
        openDataManager();
        // Four rows: two good ones, one whose critical value "abc" is not a number and one with
        // the unknown project 不存在; the count of 2 below shows only the good rows are kept.
        excel(new File(usbDisk, "grading.xlsx"),
                new String[]{"项目名称", "年级", "性别", "临界值", "得分", "等级", "权重"},
                new String[]{"身高", "11", "男", "150", "80", "良好", "1"},
                new String[]{"一分钟跳绳", "12", "女", "100", "90", "优秀", "1"},
                new String[]{"身高", "11", "男", "abc", "60", "及格", "1"},
                new String[]{"不存在", "11", "男", "1", "60", "及格", "1"});
        tile(R.string.dbm_import_scores);
        pickUsb("grading.xlsx");
        assertTrue(waitFor(5000, () -> MyDBUtils.getDaoSession().getCustomForEvaluationDao().count() == 2));
        com.mirefen.sport.db.entities.CustomForEvaluation e = MyDBUtils.getDaoSession().getCustomForEvaluationDao().queryBuilder()
                .where(com.mirefen.sport.db.gen.CustomForEvaluationDao.Properties.SexId.eq("2")).unique();
        // The row for 一分钟跳绳 is stored with the project name 跳绳, and 女 is stored as sex id "2".
        assertEquals("跳绳", e.getProjectName());
        assertEquals("12", e.gradeId);

        tile(R.string.dbm_delete_evaluation);
        // Pressing the button with id button_cancel in this dialog already empties the custom
        // grading table.
        press(dialog().findViewById(R.id.button_cancel));
        assertEquals(0, MyDBUtils.getDaoSession().getCustomForEvaluationDao().count());

        Student st = new Student();
        st.setStuNum("S001");
        st.setName("张三");
        st.totalScore = "80";
        students().insert(st);
        score("S001", 4L, "50米跑", "秒", "9.0");
        tile(R.string.dbm_delete_evaluation);
        // Confirming this time deletes all scores and also clears the student's totalScore.
        confirm();
        assertEquals(0, MyDBUtils.getDaoSession().getScoreDao().count());
        // detachAll drops the DAO's cached Student, so the load reads totalScore from the database
        // rather than returning the in-memory object that still holds "80".
        students().detachAll();
        assertEquals(null, students().load("S001").totalScore);

        score("S001", 4L, "50米跑", "秒", "9.0");
        tile(R.string.dbm_delete_scores);
        confirm();
        assertEquals(0, MyDBUtils.getDaoSession().getScoreDao().count());
        // Deleting scores leaves the student row in place.
        assertEquals(1, students().count());
    }

    /**
     * Builds and inserts one score row with the given student number, project id and name, unit
     * and result, and returns it.
     */
    private static Score score(String stuNum, long projectId, String project, String unit, String res) {
        Score sc = new Score();
        sc.setStuNum(stuNum);
        sc.setProjectId(projectId);
        sc.setProjectName(project);
        sc.setUnit(unit);
        sc.setRes(res);
        MyDBUtils.getDaoSession().getScoreDao().insert(sc);
        return sc;
    }

    /** Batch scoring rates each stored result against the standard table by grade and sex. */
    @Test
    public void batchScoringRatesStoredResults() throws Exception {
        openDataManager();
        // Two grade-11 students of opposite sex get the same 11.5 on 50米跑, so any difference in
        // their ratings comes from sex alone.
        for (String[] r : new String[][]{{"S001", "1"}, {"S002", "2"}}) {
            Student st = new Student();
            st.setStuNum(r[0]);
            st.setName(r[0]);
            st.setGradeId("11");
            st.setSexId(r[1]);
            students().insert(st);
            score(r[0], 4L, "50米跑", "秒", "11.5");
        }
        tile(R.string.button_score);
        assertTrue(waitFor(5000, () -> {
            // Detaching before each poll makes the query reread the rows instead of returning
            // cached Score objects.
            MyDBUtils.getDaoSession().getScoreDao().detachAll();
            return MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(
                    com.mirefen.sport.db.gen.ScoreDao.Properties.ResultScore.isNotNull()).count() == 2;
        }));
        for (Score sc : MyDBUtils.getDaoSession().getScoreDao().loadAll()) {
            // Same result, different rating: S001 (sex id 1) gets 80 良好 and S002 (sex id 2) gets
            // 90 优秀.
            if (sc.stuNum.equals("S001")) assertEquals("80良好", sc.getResultScore() + sc.getLevel());
            else assertEquals("90优秀", sc.getResultScore() + sc.getLevel());
        }
    }

    /** One-key backup copies the database; restoring it brings back the deleted roster. */
    @Test
    public void backupThenRestoreDatabase() throws Exception {
        openDataManager();
        Student st = new Student();
        st.setStuNum("S001");
        st.setName("张三");
        students().insert(st);
        tile(R.string.dbm_onekey_backup);
        android.app.Dialog backup = dialog();
        press(backup.findViewById(R.id.button_backup));
        // The backup is taken as done once the dialog lists an item.
        assertTrue(waitFor(5000, () -> backup.findViewById(R.id.btn_item) != null));
        File dir = new File(MyDBUtils.getDataBasePath(home, ""));
        // Exactly one .db file besides the live database now sits in the database folder.
        assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".db") && !n.equals(MyDBUtils.DB_NAME)).length);
        press(backup.findViewById(R.id.rl_close));
        tile(R.string.dbm_delete_list);
        confirm();
        assertEquals(0, students().count());

        tile(R.string.dbm_onekey_recovery);
        android.app.Dialog recovery = dialog();
        idle(100);
        // The listed backup is picked, and the dialog closing marks the end of the restore.
        recovery.findViewById(R.id.btn_item).performClick();
        assertTrue(waitFor(5000, () -> !recovery.isShowing()));
        assertEquals("张三", students().load("S001").getName());

        // a backup that is gone by the time it is picked leaves the database as it is
        tile(R.string.dbm_onekey_recovery);
        android.app.Dialog again = dialog();
        idle(100);
        // The backup files are deleted after the dialog has listed them, so the pick points to a
        // file that no longer exists.
        for (File f : dir.listFiles((d, n) -> n.endsWith(".db") && !n.equals(MyDBUtils.DB_NAME))) f.delete();
        again.findViewById(R.id.btn_item).performClick();
        assertTrue(waitFor(5000, () -> !again.isShowing()));
        assertEquals("张三", students().load("S001").getName());
    }

    /** Students of a grade/class are grouped by sex from the start group number, and saved. */
    @Test
    public void smartGroupingNumbersGroupsBySex() throws Exception {
        openDataManager();
        // Each row is number, sex id and grade: three boys and two girls in grade 11, and X1 in
        // grade 12, all in class 1.
        String[][] rows = {{"B1", "1", "11"}, {"B2", "1", "11"}, {"B3", "1", "11"}, {"G1", "2", "11"}, {"G2", "2", "11"}, {"X1", "1", "12"}};
        for (String[] r : rows) {
            Student st = new Student();
            st.setStuNum(r[0]);
            st.setName(r[0]);
            st.setSexId(r[1]);
            st.setGradeId(r[2]);
            st.setClassNo("1");
            st.setClassName("1班");
            students().insert(st);
        }
        tile(R.string.button_smart_group);
        SmartGroupFragment g = (SmartGroupFragment) home.getCurrentFragment();
        press(g.tvGrade);
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        // Position 1 selects grade 11, as the check below confirms.
        list.performItemClick(null, 1, 1);
        press(g.tvClazz);
        ((ListView) dialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertEquals("11", g.tvGrade.getText().toString());
        assertEquals("1", g.tvClazz.getText().toString());
        // Two per group starting at 5: the three boys fill groups 5, 5 and 6, and the two girls go
        // on to group 7.
        g.etNum.setText("2");
        g.etStartgroup.setText("5");
        press(g.btnSure);
        assertTrue(waitFor(5000, () -> {
            students().detachAll();
            return students().load("G2").getGroupNo() != null;
        }));
        StringBuilder boys = new StringBuilder(), girls = new StringBuilder();
        for (String n : new String[]{"B1", "B2", "B3"}) boys.append(students().load(n).getGroupNo());
        for (String n : new String[]{"G1", "G2"}) girls.append(students().load(n).getGroupNo());
        char[] b = boys.toString().toCharArray();
        java.util.Arrays.sort(b);
        // The boys' numbers are sorted because this test does not fix which boy lands in which
        // group; the girls start after the last boys' group.
        assertEquals("556", new String(b));
        assertEquals("77", girls.toString());
        // X1 is in grade 12, outside the chosen grade, so it gets no group.
        assertEquals(null, students().load("X1").getGroupNo());
    }

    /** Boy and girl bands of a project and grade are shown; the bundled template goes to the USB disk. */
    @Test
    public void gradingStandardsShownAndTemplateExported() throws Exception {
        openDataManager();
        tile(R.string.dbm_lookup_scores);
        GradingFragment g = (GradingFragment) home.getCurrentFragment();
        android.widget.Spinner project = g.getView().findViewById(R.id.sp_project);
        android.widget.Spinner grade = g.getView().findViewById(R.id.sp_grade);
        select(project, "50米跑");
        select(grade, "一年级");
        // Eight bands each for boys and girls for 50米跑 in 一年级.
        assertTrue(waitFor(3000, () -> g.boyAdapter != null && g.boyAdapter.getItemCount() == 8));
        assertEquals(8, g.girlAdapter.getItemCount());

        press(g.btnExportTemplate);
        dialog().findViewById(R.id.btn_item).performClick();
        File out = new File(usbDisk, "自定义评分模板.xlsx");
        long size;
        try (java.io.InputStream in = home.getAssets().open("自定义评分模板.xlsx")) {
            // available() on the asset stream is taken as the template's full size, and the
            // exported file must reach that length.
            size = in.available();
        }
        assertTrue(size > 0);
        assertTrue(waitFor(3000, () -> out.length() == size));
    }

    /** A non-numeric additional score from an import leaves the total's numbers as they were. */
    @Test
    public void nonNumericAdditionalScoreIsLeftOutOfTheTotal() {
        // Runs without the app: setFloatValues parses res to 2.5 and, since "无" is no number,
        // leaves floatAdditionalScore at 0.
        com.mirefen.sport.db.entities.Score s = new com.mirefen.sport.db.entities.Score();
        s.additionalScore = "无";
        s.res = "2.5";
        s.setFloatValues();
        assertEquals(2.5f, s.floatRes, 0);
        assertEquals(0f, s.floatAdditionalScore, 0);
    }
}
