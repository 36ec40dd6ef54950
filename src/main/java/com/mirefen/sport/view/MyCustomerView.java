/*
 * Sample view that draws labelled examples of circles, lines, arcs, rectangles, a gradient wedge
 * and oval, polygons, a rounded rectangle, a quadratic curve and points at fixed pixel positions.
 * One reused Paint serves them all, so each setter affects every later draw until reset.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

// 自定义view
public class MyCustomerView extends View {
    public MyCustomerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(Color.RED);
        canvas.drawText("画圆：", 10, 20, p);
        // Drawn before anti-aliasing is turned on, so this circle has a jagged edge next to the
        // larger one.
        canvas.drawCircle(60, 20, 10, p);//小圆

        p.setAntiAlias(true);//设置抗锯齿
        canvas.drawCircle(120, 20, 20, p);//大圆

        // Still red: the colour changes to green only after this caption.
        canvas.drawText("画线及弧线：", 10, 60, p);
        p.setColor(Color.GREEN);//设置颜色
        canvas.drawLine(60, 40, 100, 40, p);//画线
        canvas.drawLine(110, 40, 190, 80, p);//斜线

        //画弧线
        p.setStyle(Paint.Style.STROKE);//设置空心
        // The stroke style set just above stays for the captions and shapes below until FILL is
        // set.
        RectF oval1 = new RectF(150, 20, 180, 40);
        // Start 180 with sweep 180 is the upper half of the oval; oval1 is then reused through
        // set.
        canvas.drawArc(oval1, 180, 180, false, p);//小弧形

        oval1.set(190, 20, 220, 40);
        canvas.drawArc(oval1, 180, 180, false, p);

        oval1.set(160, 30, 210, 60);
        canvas.drawArc(oval1, 0, 180, false, p);//小弧线

        canvas.drawText("画矩形：", 10, 80, p);
        p.setColor(Color.GRAY);
        p.setStyle(Paint.Style.FILL);//设置填满

        canvas.drawRect(60, 60, 80, 80, p);
        canvas.drawRect(60, 90, 160, 100, p);

        //设置渐变色
        Shader mShader = new LinearGradient(0, 0, 100, 100,
                new int[]{
                        Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.LTGRAY
                },
                null, Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。

        // The gradient repeats every 100 pixels along the diagonal from the origin, evenly spaced
        // because positions is null, and stays on p for the wedge, oval, triangle caption and
        // triangle until reset.
        p.setShader(mShader);

        RectF r2 = new RectF(60, 100, 200, 240);
        // useCenter true joins the arc ends to the centre, drawing a filled wedge.
        canvas.drawArc(r2, 200, 130, true, p);
        r2.set(210, 100, 250, 130);
        canvas.drawOval(r2, p);

        //画三角形
        canvas.drawText("画三角形：", 10, 200, p);
        Path path = new Path();
        //设置三个点
        path.moveTo(80, 200);
        path.lineTo(120, 250);
        path.lineTo(80, 250);
        path.close();//封闭、闭合

        canvas.drawPath(path, p);//画三角形

        // reset drops the shader, colour, style and anti-aliasing set above.
        p.reset();//重置
        p.setColor(Color.LTGRAY);
        p.setStyle(Paint.Style.STROKE);//空心
        Path path1 = new Path();
        path1.moveTo(180, 200);
        path1.lineTo(200, 200);
        path1.lineTo(210, 210);
        path1.lineTo(200, 220);
        path1.lineTo(170, 210);
        path1.close();//封闭

        canvas.drawPath(path1, p);
        //画圆角矩形
        p.setStyle(Paint.Style.FILL);//充满
        p.setColor(Color.LTGRAY);
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        canvas.drawText("画圆角矩形:", 10, 260, p);
        RectF oval3 = new RectF(80, 260, 200, 300);// 设置个新的长方形
        canvas.drawRoundRect(oval3, 20, 15, p);//第二个参数是x半径，第三个参数是y半径

        //画贝塞尔曲线
        canvas.drawText("画贝塞尔曲线:", 10, 310, p);
        p.reset();
        p.setStyle(Paint.Style.STROKE);//设置空心
        p.setColor(Color.GREEN);
        Path path2 = new Path();
        path2.moveTo(100, 320);// 设置Path的起点
        path2.quadTo(150, 310, 170, 400); // 设置贝塞尔曲线的控制点坐标和终点坐标
        canvas.drawPath(path2, p);// 画出贝塞尔曲线

        //画点
        p.setStyle(Paint.Style.FILL);
        canvas.drawText("画点：", 10, 390, p);
        // After reset the stroke width is 0, so each point is drawn as a one-pixel hairline.
        canvas.drawPoint(60, 390, p);//画一个点
        canvas.drawPoints(new float[]{60, 400, 65, 400, 70, 400}, p);// 画多个点
    }
}
