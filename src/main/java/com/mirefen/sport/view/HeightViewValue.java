/*
 * Draws only the height result, as text and a green dot, on the ruler coordinates inherited from
 * HeightViewBack. onDraw does not call the parent's, so the ruler itself is not painted here.
 * update selects the first 身高 score and triggers a redraw.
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

public class HeightViewValue extends HeightViewBack implements IUpdateView {
    /**
     * One Paint is reused across draws; its colour is set again at the start of each draw after
     * the previous draw left it green.
     */
    protected Paint mPaint = new Paint();
    protected Score score;

    public HeightViewValue(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // No score means nothing is drawn, not even the inherited background.
        if (score == null) {
            return;
        }
        mPaint.setTypeface(Typeface.MONOSPACE);
        //设置画笔颜色为黑色
        mPaint.setColor(Color.BLACK);

        mPaint.setTextSize(14);
        //设置测试值文字的位置
        canvas.drawText(score.res, scaleLen * 7, 20, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(
                centerX, height - score.getTestScoreValue() + startY, 3,
                mPaint);

    }

    private Student student;

    @Override
    public void update(Student student) {
        this.student = student;
        List<Score> list=student.getScoreList();
        // Cleared first so a student without a height score leaves the view empty.
        this.score = null;
        for (Score item : list) {
            if (!item.projectName.equals("身高")) {
                continue;
            }
            this.score = item;
            break;
        }
        invalidate();

    }
}
