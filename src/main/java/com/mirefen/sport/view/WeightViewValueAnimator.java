/*
 * Draws a weight needle and turns the whole view to match a weight score. update() picks the first
 * score named 体重 from the student and triggers a redraw. onDraw() draws a green dot and a black
 * needle whose base sits at (centerX, startY+r). Once per new Score object, it starts a rotation
 * about that base and passes each animated value to weightViewValue2. weightViewValue2 must be
 * assigned before a score is drawn, because the update listener calls it.
 */
package com.mirefen.sport.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.animation.LinearInterpolator;

import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import java.util.Iterator;
import java.util.List;

public class WeightViewValueAnimator extends WeightViewValue {
    // 箭头角度、长度
    private float pointerAngle=30f,pointerR=20;
    // 已启动指针动画对应的成绩
    private Score animatedScore;

    /**
     * Milliseconds for the rotation started in onDraw; startAnim uses a fixed 500 instead.
     */
    public long durationTime=300;
    public WeightViewValue2 weightViewValue2;

    public WeightViewValueAnimator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until update has found a weight score.
        if (score==null)return;

        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(14);
        /** 准绳 */
        float tempX1= centerX-r;
        float tempY1= startY+r;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);// 抗锯齿
        canvas.drawCircle(tempX1,tempY1,3f, mPaint);
        mPaint.setColor(Color.BLACK);

        float x1= centerX-(float)(Math.cos(pointerAngle/2f*Math.PI/180)*pointerR);
        float y1= startY+r-(float) Math.abs(Math.sin(pointerAngle/2f*Math.PI/180)*pointerR);
        float x2= centerX-(float)(Math.cos(pointerAngle/2f*Math.PI/180)*pointerR);
        float y2= startY+r+(float) Math.abs(Math.sin(pointerAngle/2f*Math.PI/180)*pointerR);
        Path path=new Path();
        // The path runs from the base to one flare, then to the far tip at centerX-r, then to the
        // other flare, so the needle points left when rotation is 0.
        path.moveTo(centerX, startY+r);
        path.lineTo(x1,y1);// 准绳
        path.lineTo(tempX1,tempY1);
        path.lineTo(x2,y2);
        path.close();
        canvas.drawPath(path,mPaint);

        // Redraws during or after the rotation must not start it again.
        if (animatedScore == score) return;
        animatedScore = score;
        // The pivot is the needle base, so the view turns around it.
        setPivotX(centerX);
        setPivotY(startY+r);
        // The score value is used directly as degrees; for example, 60 turns the view from 0 to 60
        // degrees over durationTime.
        ValueAnimator rotationAnimator=ObjectAnimator.ofFloat(this,"rotation",0, score.getTestScoreValue());
        rotationAnimator.setDuration(durationTime);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();

        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Passes each animated float as text, such as "30.0".
                weightViewValue2.refresh(animation.getAnimatedValue().toString());
            }
        });
    }

    /** 若更新数据会调用此方法实现重绘 */
    @Override
    public void update(Student student_new) {
        this.student = student_new;
        invalidate();

        List<Score> list = student.getScoreList();
        Iterator<Score> iterator = list.iterator();// 外部迭代器
        // Cleared first so a student with no weight score draws nothing; the break keeps the first
        // match, and each projectName must be non-null for equals.
        score = null;
        while (iterator.hasNext()){
            Score score1 = iterator.next();
            if (score1.projectName.equals("体重")) {
                score = score1;
                invalidate();
                break;
            }
        }
    }

    /**
     * Unlike onDraw, this neither records animatedScore nor updates weightViewValue2, and it needs
     * score to be non-null.
     */
    public void startAnim() {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, score.getTestScoreValue());
        rotationAnimator.setInterpolator(new LinearInterpolator());// 线性插值（不加速）
        rotationAnimator.setDuration(500);
        rotationAnimator.start();
    }



}
