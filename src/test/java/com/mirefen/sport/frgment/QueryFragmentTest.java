/*
 * Exercises the query screen against a small seeded database. The tests cover search and sort, the
 * date and school filters, rating results, storage counts, workbook export to the USB disk,
 * printing on a long press, video upload and the log analysis screen. Most tests seed the data
 * through startWithData and open the screen with showQuery; the rating test sets the score type
 * between these two calls. Background work is awaited with waitFor. Database reads call detachAll
 * first so greenDAO returns fresh rows rather than cached entities.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.xutils.common.util.MD5;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** D: the query screen's jobs. */
public class QueryFragmentTest extends DataSupport {
    /** Three students (two of 一中 with 肺活量 results on two dates, one of 二中 untested), then the query screen. */
    private QueryFragment openQuery() throws Exception {
        startWithData();
        return showQuery();
    }

    private void startWithData() throws Exception {
        // The app is started first, and the rows the screen will read are written afterwards.
        home = startApp();
        student("S001", "张三", "1", "11", "一中");
        student("S002", "李四", "2", "11", "一中");
        student("T001", "王五", "1", "12", "二中");
        // Only S001 and S002 get results, with different times so that the date filter can tell
        // them apart.
        score("S001", "1300", "2026-12-01 10:00:00");
        score("S002", "900", "2026-12-02 09:00:00");
    }

    private QueryFragment showQuery() throws Exception {
        home.showFragmentById(R.id.home_button_query);
        idle(300);
        return (QueryFragment) home.getCurrentFragment();
    }

    /**
     * Fills in sex, grade, class and school on the roster helper's student, then writes the
     * student back with update.
     */
    private static void student(String num, String name, String sexId, String grade, String school) {
        Student st = student(num, name, null);
        st.setSexId(sexId);
        st.setGradeId(grade);
        st.setClassNo("1");
        st.setClassName("1");
        st.setSchoolName(school);
        MyDBUtils.getDaoSession().getStudentDao().update(st);
    }

    private static void score(String num, String res, String time) {
        Score sc = new Score();
        sc.setStuNum(num);
        sc.setProjectId(3L);
        sc.setProjectName("肺活量");
        sc.setUnit("毫升");
        sc.setRes(res);
        sc.setTime(time);
        MyDBUtils.getDaoSession().getScoreDao().insert(sc);
    }

    /** Student numbers in the order the list shows them. */
    private static String shown(QueryFragment q) {
        StringBuilder sb = new StringBuilder();
        // No adapter yet counts as an empty list.
        if (q.listview.getAdapter() == null) return "";
        for (int i = 0; i < q.listview.getAdapter().getCount(); i++) {
            sb.append(((Student) q.listview.getAdapter().getItem(i)).getStuNum()).append(' ');
        }
        // Numbers are joined by single spaces, so two matches give "S001 S002", which is 9
        // characters.
        return sb.toString().trim();
    }

    /** By number, sorted by number both ways, by test date, by school. */
    @Test
    public void queryByNumberDateAndSchoolAndSort() throws Exception {
        QueryFragment q = openQuery();
        // The prefix S00 matches the two S-numbered students.
        q.actvInputNum.setText("S00");
        press(q.btnSearch);
        assertTrue(waitFor(3000, () -> shown(q).length() == 9));
        // tvInfo shows the number of matches.
        assertEquals("2", q.tvInfo.getText().toString());
        press(q.cbHeadNum); // checked: ascending
        idle(200);
        press(q.cbHeadNum); // unchecked: descending
        // Descending order lists S002 first.
        assertTrue(waitFor(2000, () -> shown(q).equals("S002 S001")));
        press(q.cbHeadNum);
        assertTrue(waitFor(2000, () -> shown(q).equals("S001 S002")));

        // Only S002's result has this date.
        select(q.spDate, "2026-12-02");
        assertTrue(waitFor(3000, () -> shown(q).equals("S002")));

        // the user takes a while: the presenter ignores a full query within 1 s of opening
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // With the date still set, the other school has no match, because T001 has no result.
        select(q.spSchool, "二中");
        assertEquals("", shown(q));
        // Clearing the date leaves the school filter, which matches T001 alone.
        select(q.spDate, "");
        assertTrue(waitFor(3000, () -> shown(q).equals("T001")));
    }

    /** Marking rates the current project's results; when all are rated it asks first. */
    @Test
    public void markRatesResultsAndAsksBeforeRemarking() throws Exception {
        startWithData();
        // Set before showQuery; the screen then shows the mark button.
        Machine.getInstance().setScoreType(1);
        QueryFragment q = showQuery();
        assertEquals(android.view.View.VISIBLE, q.btnMark.getVisibility());
        press(q.btnMark);
        // Polls until both scored rows have a ResultScore, because rating runs in the background.
        assertTrue(waitFor(3000, () -> {
            MyDBUtils.getDaoSession().getScoreDao().detachAll();
            return MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ResultScore.isNotNull()).count() == 2;
        }));
        Score s1 = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.StuNum.eq("S001")).unique();
        // A result of 1300 rates 80, with the level 良好 appended.
        assertEquals("80良好", s1.getResultScore() + s1.getLevel());

        // A better result for S001 while every row is already rated, so the next mark asks first.
        s1.setRes("1800");
        MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(s1);
        press(q.btnMark);
        Dialog ask = dialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(ask.getWindow().getDecorView()).contains(home.getString(R.string.msg_is_mark_again)));
        idle(300);
        // Until the dialog is confirmed, the old rating of 80 stays.
        assertEquals("80", resultOfS001());
        confirm();
        // After the confirm, 1800 rates 100.
        assertTrue(waitFor(3000, () -> "100".equals(resultOfS001())));
    }

    private static String resultOfS001() {
        // detachAll drops cached entities, so the query reads the updated row.
        MyDBUtils.getDaoSession().getScoreDao().detachAll();
        return MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.StuNum.eq("S001")).unique().getResultScore();
    }

    /** Stored results counted per project. */
    @Test
    public void storageInfoCountsResultsPerProject() throws Exception {
        QueryFragment q = openQuery();
        press(q.btnStorageInfo);
        String shown = texts(dialog().getWindow().getDecorView());
        // The dialog shows each project as name|count|, here two results for the one project.
        assertTrue(shown, shown.contains("肺活量|2|"));
    }

    /** After the password, the listed students go to an Excel file on the USB disk, in the three layouts. */
    @Test
    public void exportToUsbInNewCompatibleAndCustomColumns() throws Exception {
        QueryFragment q = openQuery();
        // The stored password is the MD5 of 1234, and 1234 is typed into the prompt below.
        Machine.getInstance().setPassword(MD5.md5("1234"));
        q.actvInputNum.setText("S00");
        press(q.btnSearch);
        assertTrue(waitFor(3000, () -> shown(q).length() == 9));
        // The three buttons of the layout choice, in order; each pass exports with one layout.
        int[] buttons = {R.id.button_confirm, R.id.button_cancel, R.id.button_custom};
        for (int i = 0; i < buttons.length; i++) {
            press(q.btnExportUdisk);
            ((EditText) dialog().findViewById(R.id.et_input)).setText("1234");
            confirm();
            press(dialog().findViewById(buttons[i]));
            // the copy is whole once the workbook reads
            assertTrue("export " + i, waitFor(5000, () -> cells(usbDisk).contains("S001")));
            String all = cells(usbDisk);
            assertTrue(all, all.contains("S002") && all.contains("1300"));
            // Deleting the file lets cells() find exactly one workbook on the next pass.
            assertTrue(usbDisk.listFiles()[0].delete());
        }
    }

    /** Cells of the one workbook on the USB disk, or "" while there is none that reads. */
    private static String cells(File usb) {
        File[] files = usb.listFiles();
        // No file or several files both count as not ready.
        if (files == null || files.length != 1) return "";
        StringBuilder sb = new StringBuilder();
        // A file that is still being written fails to read; the failure returns "" so that waitFor
        // keeps polling.
        try (Workbook wb = WorkbookFactory.create(files[0])) {
            for (org.apache.poi.ss.usermodel.Row r : wb.getSheetAt(0))
                for (org.apache.poi.ss.usermodel.Cell c : r) sb.append(c.toString()).append('|');
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /** A long press on a row prints that student's result on the (Bluetooth) printer. */
    @Test
    public void longPressPrintsResult() throws Exception {
        QueryFragment q = openQuery();
        String addr = "00:11:22:33:44:55";
        new File(dev, addr).createNewFile();
        Machine.getInstance().setBluetoothPrinterAddress(addr);
        Machine.getInstance().setPrintType(3);
        Machine.getInstance().setAutoPrint(true);
        idle(500);
        q.actvInputNum.setText("S001");
        press(q.btnSearch);
        assertTrue(waitFor(3000, () -> shown(q).equals("S001")));
        // The row view is built straight from the adapter, so the long press needs no layout pass.
        android.view.View row = q.listview.getAdapter().getView(0, null, q.listview);
        assertTrue(row.findViewById(R.id.ll_item).performLongClick());
        // The output is decoded as GBK, and the wait ends once the result 1300 appears in it.
        assertTrue(waitFor(5000, () -> printerOut.exists() && new String(Files.readAllBytes(printerOut.toPath()), "GBK").contains("1300")));
        String printed = new String(Files.readAllBytes(printerOut.toPath()), "GBK");
        assertTrue(printed, printed.contains("张三") && printed.contains("肺活量"));
        // with the connection lost, the next print reconnects and then prints
        com.mirefen.sport.utils.BluetoothPrinterUtils.close();
        // Waits until printerIsOpen() turns false.
        assertTrue(waitFor(2000, () -> !com.mirefen.sport.utils.BluetoothPrinterUtils.printerIsOpen()));
        // Deleting the old output means the next check sees only the new print.
        printerOut.delete();
        assertTrue(row.findViewById(R.id.ll_item).performLongClick());
        assertTrue(waitFor(5000, () -> printerOut.exists() && new String(Files.readAllBytes(printerOut.toPath()), "GBK").contains("1300")));
    }

    /** With the camera setting on, the recorded videos are posted to the platform and deleted once accepted. */
    @Test
    public void uploadRecordedVideos() throws Exception {
        com.blankj.utilcode.util.SPUtils.getInstance().put("CAMERA", true);
        // Videos sit in a per-day folder, and the file name starts with the student number.
        File day = new File(android.os.Environment.getExternalStorageDirectory(), "AI/Picture/20261201");
        day.mkdirs();
        File video = new File(day, "S001_20261201100000.mp4");
        Files.write(video.toPath(), "mp4-bytes".getBytes(StandardCharsets.UTF_8));
        // web answers the video path with a fixed success reply and records each request.
        web = com.mirefen.standin.PlatformServer.http();
        web.reply("/api/channel/achievement/video", "{\"success\":true}");
        QueryFragment q = openQuery();
        // The URL is set after the screen opens, with the /api prefix that the reply path
        // includes.
        Machine.getInstance().setUrl(web.url() + "/api");
        assertEquals(android.view.View.VISIBLE, q.button_upload_video.getVisibility());
        // The button text counts the videos found, here one.
        assertTrue(q.button_upload_video.getText().toString().contains("1个"));
        press(q.button_upload_video);
        // The file is deleted only once the upload is accepted, so its absence marks the end of
        // the upload.
        assertTrue(waitFor(5000, () -> !video.exists()));
        com.mirefen.standin.PlatformServer.Request r = web.requests("/api/channel/achievement/video").get(0);
        // The multipart body names the file and carries its bytes.
        assertTrue(r.body, r.body.contains("filename=\"S001_20261201100000.mp4\"") && r.body.contains("mp4-bytes"));
        assertTrue(waitFor(2000, () -> toast().equals("上传完成")));
    }

    /** The log analysis screen (opened from the query screen) sums up the app's log files with their latest errors. */
    @Test
    public void logAnalysisShowsLatestErrors() throws Exception {
        QueryFragment q = openQuery();
        // nanoTime makes the marker unique, so an error logged by another run cannot match it.
        String marker = "boom-" + System.nanoTime();
        com.elvishew.xlog.XLog.e(marker);
        // Gives the logger time to write before the analysis reads the files.
        idle(500);
        press(q.getView().findViewById(R.id.button_log_analyze));
        assertTrue(home.getCurrentFragment() instanceof LogAnalyzeFragment);
        // The analysis fills its view later, so the view is polled for the marker.
        assertTrue(waitFor(3000, () -> texts(home.getCurrentFragment().getView()).contains(marker)));
        String shown = texts(home.getCurrentFragment().getView());
        assertTrue(shown, shown.contains("error:"));
    }
}
