/*
 * Draws a gauge face: concentric arcs over a 200-degree span, 101 ticks two degrees apart and
 * eleven labels every 20 degrees. Subclasses give getDivisor, the value per labelled step, and may
 * override writeScale. Ticks and labels are placed by rotating the canvas about the centre, so
 * those rotations must stay balanced.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.mirefen.sport.utils.AppStyleUtils;

public abstract class InstrumentPanelViewBack extends View {
    protected int startY = 50;
    protected int startX = 54;
    protected float scale = 15;// 刻度范围
    protected float centerX, centerY;

    protected int wide, height;
    protected RectF rectF;
    protected float startAngle = 170;// 起始角
    protected float sweepAngle = 200;// 角度范围
    protected float r;
    protected float rate;// 比率

    /**
     * A width of 400 gives centerX 200 (integer halving, so 401 also gives 200), r 146 and centerY
     * 196; the view is made startY taller than height.
     */
    public InstrumentPanelViewBack(Context context, int wide, int height) {
        super(context);
        this.wide = wide;
        this.height = height;

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(wide, startY + height);
        setLayoutParams(layoutParam);

        // 大半圆中心点
        centerX = wide / 2;
        // 半径
        r = centerX - startX;
        centerY = startY + r;// 中心y坐标
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setTypeface(Typeface.MONOSPACE);
        p.setColor(AppStyleUtils.getMainColor());
        p.setTextSize(14);
        p.setStyle(Paint.Style.STROKE);// 设置为空心的
        p.setAntiAlias(true);

        // This arc has radius r + scale, centred on centerX because startX + r equals it;
        // clockwise angles from 170 to 370 pass over the top.
        rectF = new RectF(startX - scale, startY - scale, startX + r * 2 + scale,
                startY + r * 2 + scale);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, p);

        // 绘制大半圆和小半圆
        for (int i = 0; i <= 1; i++) {
            // i = 0 draws radius r and i = 1 draws radius r - scale, on the same centre.
            rectF = new RectF(startX + i * scale, startY + i * scale, startX + i * scale + (r - i * scale) * 2,
                    startY + i * scale + (r - i * scale) * 2);
            canvas.drawArc(rectF, startAngle, sweepAngle, false, p);
        }

        // 角度转弧度
        double cos = Math.cos(-10 * Math.PI / 180.0);
        double sin = Math.sin(-10 * Math.PI / 180.0);

        // 大半圆起点坐标
        float sx = centerX - (float) (r * cos);
        float sy = centerY - (float) (r * sin);

        // Both tick ends lie on the mirrored -10 degree direction, which is the arc's 170-degree
        // start just below its left end; the tick runs from radius r in to r - scale.
        float ex = centerX - (float) ((r - scale) * cos);
        float ey = centerY - (float) ((r - scale) * sin);

        // 绘制初始刻度线
        canvas.drawLine(sx, sy, ex, ey, p);
        for (int i = 0; i < 100; i++) {
            canvas.rotate(2f, centerX, centerY);
            canvas.drawLine(sx, sy, ex, ey, p);
        }

        // This undoes the tick loop only because its 100 steps of 2 degrees equal sweepAngle's
        // 200, so change both together.
        canvas.rotate(-sweepAngle, centerX, centerY);
        //-----------------------------------------画刻度循环结束
        p.setTextSize(14);
        // Keeps labels inside the ticks: with scale 15 and text size 14 the radius is r - 37.
        float mRadius = r - scale * 2 - p.getTextSize() / 2;// 字体显示的半径
        // 坐标
        float txtX = centerX - (float) (mRadius * cos);
        float txtY = centerY - (float) (mRadius * sin);

        writeScale(canvas, p, txtX, txtY);
    }

    // 刻度值
    public void writeScale(Canvas canvas, Paint p, float x, float y) {
        // For divisor 50 this writes 0, 50 ... 500 across the sweep.
        for (int i = 0; i <= 10; i++) {
            String txt = String.valueOf(i * getDivisor());
            drawText(canvas, txt, x, y, p, -100);
            canvas.rotate(20, centerX, centerY);
        }
    }

    /**
     * The turn about the text anchor is reversed afterwards, so only the caller's centre rotations
     * persist.
     */
    public void drawText(Canvas canvas, String str, float x, float y, Paint mPaint, float angle) {
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(str, x, y, mPaint);

        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    public abstract int getDivisor();
}
