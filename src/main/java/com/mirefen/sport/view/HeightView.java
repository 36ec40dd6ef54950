/*
 * Draws a grey height ruler with 24 ticks spaced 10 px apart, with numbers at every fifth tick.
 * Once update supplies a student with a 身高 score, it also prints that result and marks it with a
 * green dot. Each update stores the student and triggers a redraw.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

public class HeightView extends View implements IUpdateView {
    public float centerX = 100;
    public int startY = 50;
    public float scaleLen = 15;
    public int wide = 200;
    public int height = 250;

    //定义画笔和画布
    private Paint mPaint;
    /**
     * Holds the canvas of the current onDraw call only, and is reassigned on every draw.
     */
    private Canvas mCanvas;

    private Student student;

    public HeightView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wide, height + startY);
        setLayoutParams(params);
        // Centres the axis in the 200 px width, at x 100.
        centerX = wide / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint = new Paint();
        mCanvas = canvas;

        canvas.drawColor(Color.GRAY);  //设置背景颜色
        mPaint.setTypeface(Typeface.MONOSPACE);
        //设置画笔颜色为黑色
        mPaint.setColor(Color.BLACK);

        mPaint.setTextSize(14);
        canvas.drawLine(centerX, startY, centerX, startY + height, mPaint);
        // y runs from 60 for i 24 down to 290 for i 1. Multiples of 10 get the longest tick (35
        // px) and a number, other multiples of 5 get 25 px and a number, and the rest get 15 px.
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
        // Without a student, only the ruler is drawn.
        if (student == null) {
            return;
        }
        List<Score> list=student.getScoreList();
        // Only the first score named 身高 is drawn; the loop breaks after it.
        for (Score item : list) {
            if (!item.projectName.equals("身高")) {
                continue;
            }
            if (item != null) {
                //画项目名称和测试值
                mCanvas.drawText(
                        item.projectName + ":" + item.res
                                + item.unit, scaleLen, 20, mPaint);
                // Fill style and colour are switched only after the text, so the caption stays
                // black.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.GREEN);
                mPaint.setAntiAlias(true);
                // The dot's y is height minus the value plus startY, so 170 lands at y 130.
                canvas.drawCircle(
                        centerX, height - item.getTestScoreValue() + startY, 3,
                        mPaint);
            }
            break;
        }
    }

    @Override
    public void update(Student student) {
        this.student = student;
        invalidate();
    }
}
