/*
 * Overlays a weight reading on WeightViewBack's dial geometry: a caption with the result and unit,
 * and a green dot on the arc at the test value read as degrees. update picks the student's score
 * and redraws; with no matching score nothing is drawn.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

public class WeightViewValue extends WeightViewBack implements IUpdateView {
    protected Paint mPaint = new Paint();
    public Student student;
    public Score score;

    public WeightViewValue(Context context) {
        super(context);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so this view draws only the caption and dot, and draws
        // nothing when no score is set.
        if(score==null){
            return;
        }

        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(14f);
        canvas.drawText(score.projectName + ":" + score.res + score.unit, scaleLen, 20, mPaint);

        // 当前值所在位置
        float sx = centerX - (float) (Math.cos(score.getTestScoreValue() * Math.PI / 180.0) * r);
        // The value is used as degrees from the left end: 60 gives sx = 210 - 85 = 125 and sy =
        // 220 - 147.2 = 72.8; abs keeps the dot above the centre line.
        float sy = startY + r - (float) Math.abs(Math.sin(score.getTestScoreValue() * Math.PI / 180.0) * r);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(sx, sy, 3f, mPaint);
    }

    @Override
    public void update(Student student) {
        this.student = student;

        List<Score> scoreList = student.getScoreList();
        // Uses the first score named "体重". If none is found, score is cleared.
        this.score = null;
        for (Score score : scoreList) {
            if (score.projectName.equals("体重")) {
                this.score = score;
                break;
            }
        }
        invalidate();
    }

}
