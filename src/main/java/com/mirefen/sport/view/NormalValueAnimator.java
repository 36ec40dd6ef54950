/*
 * Value animator whose label step is chosen by the caller.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class NormalValueAnimator extends InstrumentPanelValueAnimator {
    protected int divisor;

    public NormalValueAnimator(Context context, int wide, int height, int divisor) {
        super(context, wide, height);
        this.divisor = divisor;
        // rate is sweepAngle shared over ten divisor steps; divisor is assigned first because
        // getDivisor reads the field.
        rate = sweepAngle / (getDivisor() * 10);
    }

    @Override
    public int getDivisor() {
        return divisor;
    }

}
