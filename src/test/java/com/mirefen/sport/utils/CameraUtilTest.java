package com.mirefen.sport.utils;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.upload.UploadSupport;
import com.mirefen.standin.PlatformServer;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** E5 health-express: the recorded test video goes to the platform when the score is saved. */
public class CameraUtilTest extends UploadSupport {
    /** The camera helper and SPUtils' cached preferences outlive a test's application. */
    @Before
    public void freshCameraAndPrefs() throws Exception {
        java.lang.reflect.Field f = CameraUtil.class.getDeclaredField("instence");
        f.setAccessible(true);
        f.set(null, null);
        f = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    @Test
    public void savedScoreUploadsTheRecordedVideo() throws Exception {
        // the IP camera is switched on in base settings (it is set up when the app starts)
        SPUtils.getInstance().put("CAMERA", true);
        HomeActivity home = startApp();
        home.showPreviousFragment();
        PlatformServer server = platform("健康快车", "/api/");
        server.reply("/api/channel/achievement/video", "{\"success\":true}");
        File video = new File(Environment.getExternalStorageDirectory(), "AI/Picture/20261218/K01_5_1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "MP4-DATA".getBytes());
        Student s = new Student();
        s.stuNum = "K01";
        s.name = "K";
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);

        saveOnSingleTest(home, "K01", "2500");

        assertTrue(waitFor(5000, () -> !video.exists()));
        PlatformServer.Request req = server.requests("/api/channel/achievement/video").get(0);
        assertTrue(req.headers.get("content-type"), req.headers.get("content-type").startsWith("multipart/form-data"));
        assertTrue(req.body, req.body.contains("name=\"file\"; filename=\"K01_5_1.mp4\"") && req.body.contains("MP4-DATA"));
    }

    @Test
    public void saveWithoutCameraStillStoresTheScore() throws Exception {
        HomeActivity home = startApp();
        home.showPreviousFragment();
        platform("健康快车", "/api/");
        Student s = new Student();
        s.stuNum = "K02";
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
        saveOnSingleTest(home, "K02", "2600");
        idle(300);
        org.junit.Assert.assertEquals("2600", MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0).getRes());
        org.junit.Assert.assertEquals(0, web.requests.size());
    }
}
