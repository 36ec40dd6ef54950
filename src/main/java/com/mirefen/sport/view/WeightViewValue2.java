/*
 * Draws only a text value near the dial caption's height, set through refresh; super.onDraw is not
 * called, so no dial is drawn here.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.mirefen.sport.db.entities.Student;

public class WeightViewValue2 extends WeightViewBack {
    protected Paint mPaint = new Paint();
    public Student student;
    protected String value = "";

    public WeightViewValue2(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(14f);
        canvas.drawText(value, scaleLen*7, 20, mPaint);
    }

    public void refresh(String val) {
        // Only digits, a dot and more digits match, and the text is cut to one decimal, not
        // rounded: 65.37 gives 65.3, while 65 or -1.25 is shown as given.
        if (val.matches("^\\d+(\\.\\d+)$")) {
            value = val.substring(0, val.indexOf(".") + 2);
        } else {
            value = val;
        }

        invalidate();
    }


}
