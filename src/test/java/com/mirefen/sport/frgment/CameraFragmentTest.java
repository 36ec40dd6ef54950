package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;

import org.junit.Test;

/** B15 face capture: with no camera attached the screen says so and hides the preview. */
public class CameraFragmentTest extends MultiSupport {
    @Test
    public void noCameraIsReported() throws Exception {
        HomeActivity home = startApp();
        home.showFragmentById(R.id.button_face_recognition);
        idle(300);
        CameraFragment cam = (CameraFragment) home.getCurrentFragment();
        assertEquals(home.getString(R.string.face_recognition), cam.headlayout.getTvTitle().getText().toString());
        assertEquals(View.GONE, cam.camera.getVisibility());
        assertEquals("No camera available.|", toast());
    }
}
