/*
 * Gauge face with 50 per label step, so the eleven labels read 0, 50 ... 500.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class RopeSkippingViewBack extends InstrumentPanelViewBack {

    public RopeSkippingViewBack(Context context, int wide, int height) {
        super(context, wide, height);
    }

    @Override
    public int getDivisor() {
        return 50;
    }
}
