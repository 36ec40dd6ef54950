/*
 * Checks the update check made on first start against a local platform server with base path
 * /jkkc-sports. A reply with a link shows its remark in a dialog, and pressing the positive button
 * downloads the file to jkkc.apk in VersionUtil.apk. A reply with success false only shows its
 * data text as a toast and opens no dialog.
 */
package com.mirefen.sport.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mirefen.sport.upload.UploadSupport;
import com.mirefen.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Version check when base settings open, and the download of the offered APK. */
public class VersionUtilTest extends UploadSupport {
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // a jkkc-sports platform address, set before the first start opens base settings
        PlatformServer server = platform("健康快车", "/jkkc-sports");
        // message carries the server's own base URL and linkUrl is a path on it, so the APK
        // download is expected from this same server. remark is the text the dialog must show.
        server.reply("/jkkc-sports/version-checkUpdate", "{\"success\":true,\"message\":\"" + server.url()
                + "\",\"result\":{\"linkUrl\":\"/files/app-2.apk\",\"remark\":\"修复上传\"}}");
        server.reply("/files/app-2.apk", "APK-BYTES");
        startApp();
        assertTrue(waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        PlatformServer.Request ask = server.requests("/jkkc-sports/version-checkUpdate").get(0);
        assertEquals("GET", ask.method);
        // The check is expected as a GET with appId and versionCode in the query, the version code
        // being 1 here.
        assertTrue(ask.query, ask.query.contains("appId=1002") && ask.query.contains("versionCode=1"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复上传", org.robolectric.Shadows.shadowOf(offer).getMessage().toString());

        // The file can exist before all bytes are written, so after the wait the test idles
        // briefly before comparing the content.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(VersionUtil.apk, "jkkc.apk");
        assertTrue(waitFor(5000, apk::exists));
        idle(200);
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noNewerVersionIsOnlyReported() throws Exception {
        platform("健康快车", "/jkkc-sports").reply("/jkkc-sports/version-checkUpdate",
                "{\"success\":false,\"data\":\"已是最新版本\"}");
        startApp();
        assertTrue(waitFor(5000, () -> "已是最新版本".equals(toast())));
        // A success false reply must end in the toast alone, with no dialog opened.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
