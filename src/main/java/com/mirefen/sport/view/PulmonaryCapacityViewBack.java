/*
 * Gauge face with 1000 per label step, labelled 0 to 9000 and then a shortened top label.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PulmonaryCapacityViewBack extends InstrumentPanelViewBack {
    public PulmonaryCapacityViewBack(Context context, int wide, int height) {
        super(context, wide, height);
    }

    @Override
    public int getDivisor() {
        return 1000;
    }

    @Override
    public void writeScale(Canvas canvas, Paint p, float x, float y) {
        for (int i = 0; i <= 10; i++) {
            String txt = String.valueOf(i * getDivisor());
            // The eleventh label would be 10000; it is replaced by the shorter text 1w.
            if (i==10){
                txt="1w";
            }
            drawText(canvas, txt, x, y, p, -100);
            canvas.rotate(20, centerX, centerY);
        }
    }
}
