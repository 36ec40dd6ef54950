/*
 * The selection stays settable from code, because only the input and click paths are overridden.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** Spinner that swallows all touch and key input, so its selection can't be changed by the user. */
public final class ReadOnlyPlatformSpinner extends AppCompatSpinner {
    public ReadOnlyPlatformSpinner(Context context) { super(context); }
    public ReadOnlyPlatformSpinner(Context context, AttributeSet attrs) { super(context, attrs); }
    public ReadOnlyPlatformSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Claiming every touch here stops it before onTouchEvent or the dropdown sees it.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) { return true; }
    @Override public boolean onTouchEvent(MotionEvent event) { return true; }
    /**
     * Because super is skipped, a programmatic or accessibility click opens no dropdown and fires
     * no listener.
     */
    @Override public boolean performClick() { return false; }
    /**
     * Every key that reaches the view is reported as handled, so no key press can open the
     * dropdown.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return true; }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return true; }
}
