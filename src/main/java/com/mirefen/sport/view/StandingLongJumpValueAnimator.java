/*
 * Value animator with 50 per label step, matching StandingLongJumpViewBack, whose labels run 0 to
 * 500.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class StandingLongJumpValueAnimator extends InstrumentPanelValueAnimator {
    public StandingLongJumpValueAnimator(Context context, int wide, int height) {
        super(context, wide, height);
    }

    @Override
    public int getDivisor() {
        return 50;
    }
}
