/*
 * Value animator with 10 per step that shifts every score up by 20 before redrawing.
 */
package com.mirefen.sport.view;

import android.content.Context;

import com.mirefen.sport.utils.MyRegexUtils;

public class SitAndReachValueAnimator extends InstrumentPanelValueAnimator {
    public SitAndReachValueAnimator(Context context, int wide, int height) {
        super(context, wide, height);
    }

    @Override
    public int getDivisor() {
        return 10;
    }

    @Override
    public void update(String score) {
        // Text that fails the check leaves score and the view unchanged; -5 becomes 15, in line
        // with the back view's labels that start at -20.
        if(MyRegexUtils.checkIsValue(score)){
            this.score = Float.parseFloat(score)+20;
            invalidate();
        }
    }

    @Override
    public void update(float score) {
        this.score = score + 20;
        invalidate();
    }
}
