/*
 * Draws the static background of a height display: the caption 身高(厘米), a vertical axis and a
 * 24-tick ruler with the same geometry as HeightView. The fields are protected so HeightViewValue
 * can place its value layer on the same coordinates.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

public class HeightViewBack extends View {
    /**
     * Default geometry: 50 px top offset, 15 px base tick length, and a 200 by 300 px layout.
     */
    protected int startY = 50;
    protected float scaleLen = 15;
    protected int wide = 200;
    protected int height = 250;
    protected float centerX;

    public HeightViewBack(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wide, height + startY);
        setLayoutParams(params);
        // Centres the axis in the width, at x 100 with the defaults.
        centerX = wide / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();

        mPaint.setTypeface(Typeface.MONOSPACE);
        //设置画笔颜色为黑色
        mPaint.setColor(Color.BLACK);

        mPaint.setTextSize(14);
        // 项目名称
        canvas.drawText("身高(厘米):", scaleLen, 20,
                mPaint);
        canvas.drawLine(centerX, startY, centerX, startY + height, mPaint);
        // Ticks sit from y 60 (i 24) down to y 290 (i 1). Tens get a 35 px tick, other fives 25
        // px, both with numbers; the rest get 15 px.
        for (int i = 24; i >= 1; i--) {
            float y = height - 10 * i + startY;
            if (i % 10 == 0) {
                canvas.drawText(String.valueOf(i),
                        centerX - scaleLen - 50, y, mPaint);
                canvas.drawLine(centerX - scaleLen - 20, y, centerX, y,
                        mPaint);
            } else if (i % 5 == 0) {
                canvas.drawText(String.valueOf(i),
                        centerX - scaleLen - 50, y, mPaint);
                canvas.drawLine(centerX - scaleLen - 10, y, centerX, y,
                        mPaint);
            } else {
                canvas.drawLine(centerX - scaleLen, y, centerX, y,
                        mPaint);
            }
        }


    }
}
