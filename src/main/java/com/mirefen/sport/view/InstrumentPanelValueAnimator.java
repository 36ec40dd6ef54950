/*
 * Draws a value arc in the main colour over the instrument panel geometry inherited from
 * InstrumentPanelViewBack. The arc's length is proportional to the stored score, scaled by the
 * divisor that subclasses supply. update accepts a float, or a string that is checked before
 * parsing, then triggers a redraw.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.mirefen.sport.utils.AppStyleUtils;
import com.mirefen.sport.utils.MyRegexUtils;

/**
 * 有仪表盘数值的 带动画效果
 */
public abstract class InstrumentPanelValueAnimator extends InstrumentPanelViewBack {
    public long durationTime = 300;
    protected float score;

    public InstrumentPanelValueAnimator(Context context, int wide, int height) {
        super(context, wide, height);
        // rate is the angle per unit of score: sweepAngle divided by ten times the subclass
        // divisor.
        rate = sweepAngle / (getDivisor() * 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 初始化画笔
        Paint mPaint = new Paint();
        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setColor(AppStyleUtils.getMainColor());
        //设置画笔大小
        mPaint.setTextSize(14);
        mPaint.setStrokeWidth(scale);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // The arc rectangle is inset by half the stroke width, so the stroke stays inside the
        // square with side 2r.
        rectF = new RectF(startX + scale / 2, startY + scale / 2, startX
                + r * 2 - scale / 2, startY + r * 2 - scale / 2);
        // The arc starts half a degree before startAngle and sweeps rate times score degrees.
        canvas.drawArc(rectF, startAngle - 0.5f, rate * score, false, mPaint);
    }

    public void update(String score) {
        // Strings that fail checkIsValue are ignored, and the previous score stays on screen.
        if (MyRegexUtils.checkIsValue(score)) {
            this.score = Float.parseFloat(score);
            invalidate();
        }
    }

    public void update(float score) {
        this.score = score;
        invalidate();
    }
}
