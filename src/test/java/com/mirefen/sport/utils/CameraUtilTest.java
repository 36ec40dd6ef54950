/*
 * Checks, against a local platform server, that saving a single-test score with the IP camera
 * switched on sends the matching recorded video as a multipart upload, after which the local file
 * is gone. Also checks that a save without the camera stores the score and makes no web request.
 * Both tests go through UploadSupport.openHome and saveOnSingleTest, so the score is saved by the
 * same presenter the screen uses.
 */
package com.mirefen.sport.utils;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.upload.UploadSupport;
import com.mirefen.standin.PlatformServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Health-express: the recorded test video goes to the platform when the score is saved. */
public class CameraUtilTest extends UploadSupport {
    @Test
    public void savedScoreUploadsTheRecordedVideo() throws Exception {
        // the IP camera is switched on in base settings (it is set up when the app starts)
        SPUtils.getInstance().put("CAMERA", true);
        HomeActivity home = openHome();
        PlatformServer server = platform("健康快车", "/api/");
        server.reply("/api/channel/achievement/video", "{\"success\":true}");
        // The file name starts with the student number K01 used below, and the upload assertion
        // expects this exact name in the form part.
        File video = new File(Environment.getExternalStorageDirectory(), "AI/Picture/20261218/K01_5_1.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "MP4-DATA".getBytes());
        student("K01", "K", null);

        saveOnSingleTest(home, "K01", "2500");

        // waitFor returns whether the condition came true in time. The file disappearing marks the
        // upload as finished, so the recorded request is read only after it.
        assertTrue(waitFor(5000, () -> !video.exists()));
        PlatformServer.Request req = server.requests("/api/channel/achievement/video").get(0);
        assertTrue(req.headers.get("content-type"), req.headers.get("content-type").startsWith("multipart/form-data"));
        assertTrue(req.body, req.body.contains("name=\"file\"; filename=\"K01_5_1.mp4\"") && req.body.contains("MP4-DATA"));
    }

    @Test
    public void saveWithoutCameraStillStoresTheScore() throws Exception {
        HomeActivity home = openHome();
        platform("健康快车", "/api/");
        student("K02", null, null);
        saveOnSingleTest(home, "K02", "2600");
        idle(300);
        org.junit.Assert.assertEquals("2600", MyDBUtils.getDaoSession().getScoreDao().loadAll().get(0).getRes());
        // web.requests holds every HTTP request the test server saw, so zero means no request of
        // any kind was made, not just no video upload.
        org.junit.Assert.assertEquals(0, web.requests.size());
    }
}
