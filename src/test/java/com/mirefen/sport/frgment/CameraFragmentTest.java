/*
 * Drives the face-recognition screen from the home activity in two ways. The first test checks
 * that the screen's title, its hidden camera view and a toast all report that no camera is
 * available. The second feeds a recognition reply straight into the fragment's callback. The
 * student named in that reply must then appear on the single-test screen, where a started test
 * ends with the save button shown.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.StationSupport;
import com.mirefen.sport.activity.HomeActivity;

import org.junit.Test;

/** Face recognition: no camera is reported; the identified student is tested on the single-test screen. */
public class CameraFragmentTest extends StationSupport {
    @Test
    public void noCameraIsReported() throws Exception {
        HomeActivity home = startApp();
        home.showFragmentById(R.id.button_face_recognition);
        idle(300);
        CameraFragment cam = (CameraFragment) home.getCurrentFragment();
        assertEquals(home.getString(R.string.face_recognition), cam.headlayout.getTvTitle().getText().toString());
        assertEquals(View.GONE, cam.camera.getVisibility());
        assertEquals("No camera available.", toast());
    }

    @Test
    public void identifiedStudentIsTestedOnSingleTestScreen() throws Exception {
        HomeActivity home = startApp();
        home.showFragmentById(R.id.button_face_recognition);
        idle(300);
        CameraFragment cam = (CameraFragment) home.getCurrentFragment();
        // The reply is pushed into the callback looked up by that name, so no camera or network is
        // involved; the student it carries has to reach the single-test screen.
        cam.getCallback("GuangZhouTelecom").onSuccess(
                "{\"rescode\":10000,\"data\":{\"studentId\":\"2024007\",\"studentName\":\"Zhao Yun\",\"sex\":\"男\"}}");
        home.showFragmentById(R.id.home_button_single_test);
        pass(800);
        View single = home.getCurrentFragment().getView();
        assertTrue(texts(single), texts(single).contains("Zhao Yun"));
        single.findViewById(R.id.button_start).performClick();
        // Lets 3300 ms of test time pass so the started test can run to its end and reveal the
        // save button.
        pass(3300);
        assertEquals(View.VISIBLE, single.findViewById(R.id.button_save).getVisibility());
    }
}
