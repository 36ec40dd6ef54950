/*
 * Checks that LogUtil.writeData appends one line per score to a text file named after today's date
 * in the 数据备份 folder of the external storage. Also checks that starting the app creates the 监控视频
 * folder there.
 */
package com.mirefen.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.db.entities.Score;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Test data log on the SD card. */
public class LogUtilTest extends HardwareSupport {
    @Test
    public void scoresAreAppendedToTheDaysFileOnTheCard() throws Exception {
        // Storage must read as mounted before startApp, since the folder check right after start
        // depends on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_device_mac", "7");
        startApp();
        File sd = Environment.getExternalStorageDirectory();
        assertTrue(new File(sd, "监控视频").isDirectory());
        Score score = new Score();
        score.stuNum = "20240001";
        score.projectName = "肺活量";
        score.res = "3500";
        score.time = "2026-12-18 10:00:00";
        LogUtil.writeData(score);
        LogUtil.writeData(score);
        File day = new File(sd, "数据备份/" + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".txt");
        // Fields are student number, project, result and time, separated by spaces, then two
        // spaces and the MAC label built from key_device_mac "7", ending in CRLF. Writing twice
        // must give this line twice, so writes append rather than replace the file.
        String line = "20240001 肺活量 3500 2026-12-18 10:00:00  测试设备MAC7\r\n";
        assertEquals(line + line, new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8));
    }
}
