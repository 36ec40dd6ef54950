/*
 * Value animator with 1000 per label step, the same divisor as PulmonaryCapacityViewBack, whose
 * labels span 0 to 10000.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class PulmonaryCapacityValueAnimator extends InstrumentPanelValueAnimator {
    public PulmonaryCapacityValueAnimator(Context context, int wide, int height) {
        super(context, wide, height);
    }

    @Override
    public int getDivisor() {
        return 1000;
    }
}
