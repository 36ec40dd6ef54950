// Stand-in for Google's CameraView sample library. No camera is attached here: start() finds no
// camera, so onCameraOpened is never called, and takePicture() takes nothing.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    /** Camera events; every method does nothing unless overridden. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private AspectRatio mAspectRatio = AspectRatio.of(4, 3);

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void start() {
        Log.w("CameraView", "no camera found");
    }

    public void stop() {
    }

    public void takePicture() {
    }

    public void setAspectRatio(AspectRatio ratio) {
        mAspectRatio = ratio;
    }
}
