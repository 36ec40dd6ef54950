/*
 * Gauge face whose label step is chosen by the caller.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class NormalInstrumentPanelBack extends InstrumentPanelViewBack {
    protected int divisor;

    public NormalInstrumentPanelBack(Context context, int wide, int height, int divisor) {
        super(context, wide, height);
        this.divisor = divisor;
        // A divisor of 20 gives 200 / 200 = 1 degree per unit; divisor must be assigned first
        // because getDivisor reads it.
        rate = sweepAngle / (getDivisor() * 10);
    }

    @Override
    public int getDivisor() {
        return divisor;
    }
}
