/*
 * An instrument panel value arc whose divisor is 10; the parent constructor uses it to work out
 * the angle per unit of score.
 */
package com.mirefen.sport.view;

import android.content.Context;

public class DynamometerValueAnimator extends InstrumentPanelValueAnimator {
    /**
     * 底下的除数
     */
    @Override
    public int getDivisor() {
        return 10;
    }

    public DynamometerValueAnimator(Context context, int wide, int height) {
        super(context, wide, height);
    }

}
