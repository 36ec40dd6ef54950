/*
 * Draws a circular progress ring: a full circle in the theme's thin-arc colour, with an arc in the
 * main colour on top that sweeps clockwise from the top in proportion to a percentage. update
 * stores the percentage and triggers a redraw.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.mirefen.sport.utils.AppStyleUtils;

/**
 * 画圆弧
 */
public class ArcView extends View {
    /**
     * Only wide, height and free are read by onDraw; the centre and radius are derived from the
     * width alone.
     */
    protected float centerY;
    protected float centerX;
    protected int wide;
    protected int height;
    protected float r;
    protected float free;

    public ArcView(Context context, int wide, int height) {
        super(context);
        this.wide = wide;
        this.height = height;
        // The centre and radius come from the width only, using integer division: wide 200 gives
        // centerX, r and centerY of 100.
        this.centerX = wide / 2;
        this.r = centerX;
        this.centerY = r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(AppStyleUtils.getArcThinColor());     //设置画笔颜色
        paint.setStrokeWidth(10);     //设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE);  //设置空心
        paint.setAntiAlias(true);    //消除锯齿
        // Each side is inset by 10 px so the 10 px stroke stays inside the view bounds.
        RectF rect = new RectF(10, 10, wide - 10, height - 10);   //用于定义的圆弧的形状和大小的界限

        canvas.drawArc(rect, 0, 360, false, paint);    //画底部圆环

        paint.setColor(AppStyleUtils.getMainColor());   //设置圆弧的颜色
        // free is a percentage at 3.6 degrees per unit, so 25 sweeps 90 degrees starting from -90,
        // the top of the ring.
        canvas.drawArc(rect, -90, 3.6f * free, false, paint);  //根据进度画圆弧
    }

    /**
     * 视图更新
     */
    public void update(float free) {
        this.free = free;
        invalidate();
    }
}
