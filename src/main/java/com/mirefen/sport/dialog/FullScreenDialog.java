package com.mirefen.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.mirefen.sport.R;
import com.mirefen.sport.view.ImmersiveUi;

/**
 * Base of the app's dialogs: the window keeps the screen immersive (status and navigation bars
 * hidden) while it is shown. Without a theme the MDialog style is used.
 */
public class FullScreenDialog extends Dialog {
    protected Context mContext;

    public FullScreenDialog(@NonNull Context context) {
        this(context, R.style.MDialog);
    }

    public FullScreenDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * The flags go on the window before it is added, so the bars do not flash in when it opens.
     */
    @Override
    public void show() {
        ImmersiveUi.prepare(this);
        super.show();
    }
}
