package com.mirefen.sport.frgment;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.google.android.cameraview.AspectRatio;

/**
 * Camera aspect-ratio picker; the host is told the chosen ratio through Listener.
 */
public class AspectRatioFragment extends DialogFragment {

    public interface Listener {
        void onAspectRatioSelected(@NonNull AspectRatio ratio);
    }
}
