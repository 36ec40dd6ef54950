// Stand-in for Google's CameraView sample library: a width:height ratio.
package com.google.android.cameraview;

public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }
}
