/*
 * An instrument panel background that supplies a divisor of 10 to its base class.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class DynamometerViewBack extends InstrumentPanelViewBack {
    /**
     * 底下的除数
     */
    @Override
    public int getDivisor() {
        return 10;
    }

    public DynamometerViewBack(Context context, int wide, int height) {
        super(context, wide, height);
    }
}
