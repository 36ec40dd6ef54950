/*
 * Gauge face with 10 per label step whose labels start below zero.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SitAndReachViewBack extends InstrumentPanelViewBack {
    public SitAndReachViewBack(Context context, int wide, int height) {
        super(context, wide, height);
    }

    @Override
    public int getDivisor() {
        return 10;
    }

    @Override
    public void writeScale(Canvas canvas, Paint p, float x, float y) {
        // i from -2 to 8 still gives eleven labels over the 200 degrees, reading -20, -10 ... 80.
        for (int i = -2; i <= 8; i++) {
            String txt = String.valueOf(i * getDivisor());
            drawText(canvas, txt, x, y, p, -100);
            canvas.rotate(20, centerX, centerY);
        }
    }
}
