/*
 * Draws a half-circle dial with 19 ticks, one every 10 degrees from the left end over the top to
 * the right, plus a caption and a centre dot. Every third tick is labelled with its degree value,
 * from 0 to 180. Size and geometry are fixed in the constructor; WeightViewValue reuses centerX,
 * r, startY and scaleLen to place its marker.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

public class WeightViewBack extends View {
    protected int startY = 50;
    protected int startX = 40;
    protected float scaleLen = 15;// 刻度范围
    protected float centerX;
    protected float r;

    protected int wide = 420, height = 250;
    protected RectF rectF;
    protected float scale = 10;

    public WeightViewBack(Context context) {
        super(context);

        // The fixed 420 by 250 size gives centerX 210 and r 170, so rectF spans x 40 to 380 and
        // the dial's centre is (210, 220).
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(wide, height + startY);
        setLayoutParams(layoutParam);

        // 大半圆中心点
        centerX = wide / 2;
        // 半径
        r = centerX - startX;
        // 初始化区域
        rectF = new RectF(startX, startY, startX + r * 2, startY + r * 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();

        // 设置带衬线字体作为默认的等宽字体,并附加到画笔 paint 上
        p.setTypeface(Typeface.MONOSPACE);
        p.setColor(Color.BLACK);
        p.setTextSize(14);
        p.setStyle(Paint.Style.STROKE);// 设置为空心的
        p.setAntiAlias(true);

        // Start 180 with sweep 180 draws only the upper half of rectF's circle.
        canvas.drawArc(rectF, 180, 180, false, p);

        canvas.drawText("体重(千克):", scaleLen, 20, p);

        float table = 10;
        for (int i = 0; i <= 18; i++) {
            double cos = Math.cos(i * table * Math.PI / 180.0);
            double sin = Math.sin(i * table * Math.PI / 180.0);
            // The angle is i × 10 degrees from the left end; startY + r - r sin lifts points above
            // the centre, so i = 9 is the top.
            float sx = centerX - (float) (r * cos);
            float sy = startY + r - (float) (r * sin);

            // 大刻度
            if (i % 3 == 0) {

                // Every third tick, each 30 degrees, is 2 × scale = 20 long and labelled.
                float dex = centerX - (float) ((r - scale * 2) * cos);
                float dey = startY + r - (float) ((r - scale * 2) * sin);

                canvas.drawLine(sx, sy, dex, dey, p);
                // i × table is a float, so 30 becomes 30.0 and the replace yields 30.
                String txt = String.valueOf(i * table).replace(".0", "");
                // Labels go left of ticks on the left half, just above the top tick, and right of
                // ticks on the right half; the text width is estimated as length × text size.
                if (i == 0) {
                    canvas.drawText(txt, sx - txt.length() * p.getTextSize() - 10, sy, p);
                } else if (i < 9) {
                    canvas.drawText(txt, sx - txt.length() * p.getTextSize() + 5, sy-10, p);
                } else if (i == 9) {
                    canvas.drawText(txt, sx -10, sy-10, p);
                } else {
                    canvas.drawText(txt, sx + 10, sy, p);
                }
            }
            // 小刻度
            else {
                // Minor ticks are scale = 10 long.
                float ex = centerX - (float) ((r - scale) * cos);
                float ey = startY + r - (float) ((r - scale) * sin);

                canvas.drawLine(sx, sy, ex, ey, p);
            }
        }

        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        canvas.drawCircle(centerX, startY + r, 5, p);// 圆心
    }
}
