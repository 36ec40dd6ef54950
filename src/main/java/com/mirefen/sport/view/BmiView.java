/*
 * Draws a vertical BMI scale: an axis line, a tick with a level name and a threshold text for each
 * StandardBodyMassIndex entry, and a dot at the student's BMI result coloured by its level. The
 * three-argument constructor and refresh both pick the first score whose project name contains
 * "BMI". onDraw draws nothing unless the threshold list and that score are both present. BMI
 * values are mapped to pixels linearly by getStopY.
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
import com.mirefen.sport.db.entities.StandardBodyMassIndex;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

public class BmiView extends View {
    /**
     * Geometry in pixels: startX is the axis x, startY the top offset, lateY the pixels per BMI
     * unit, and scaleLen the half-length of a tick and the x of the caption.
     */
    public float startX = 100;
    public int startY = 50;
    public int lateY = 5;
    public int lateX = 1;
    public float scaleLen = 5;
    public int wide = 200;
    public int height = 250;
    /**
     * Minimum gap in BMI units between neighbouring thresholds for a label to sit on its own tick;
     * thresholds that are closer have their labels moved 20 px lower.
     */
    private final float MIN_Y = 2;

    public List<StandardBodyMassIndex> listBmi;
    public Student student;
    private Score score;

    public void refresh(List<StandardBodyMassIndex> listBmi, Student student) {
        this.listBmi = listBmi;
        // Clears the old score so a student without a BMI result draws nothing instead of the
        // previous student's dot.
        this.score = null;
        this.student = student;
        List<Score> list = student.getScoreList();
        // Only the first matching score is kept.
        for (Score sco : list) {
            if (!sco.projectName.contains("BMI")) {
                continue;
            }
            this.score = sco;
            break;
        }
        invalidate();
    }

    public BmiView(Context context) {
        super(context);
        // The view's size is wide by height plus startY, which is 200 by 300 px with the defaults.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wide, height + startY);
        setLayoutParams(params);
    }

    public BmiView(Context context, List<StandardBodyMassIndex> listBmi, Student student) {
        super(context);
        this.listBmi = listBmi;
        this.student = student;
        List<Score> list = student.getScoreList();
        for (Score sco : list) {
            if (!sco.projectName.contains("BMI")) {
                continue;
            }
            this.score = sco;
            break;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wide, height + startY);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing needs both the thresholds and a BMI score; before refresh or the full
        // constructor supplies them, the view stays blank.
        if (listBmi == null
                || score == null) {
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(14);
        if (score != null) {
            canvas.drawText("BMI:" + score.res + "," + score.level, scaleLen, 20,
                    mPaint);
        }
        canvas.drawLine(startX, startY, startX, startY + height, mPaint);
        // Walks from the last entry to the first and compares each entry with the one before it,
        // so the list is read as ascending thresholds. For example, 18.5 followed by 20 differ by
        // 1.5, which is below 2, so the labels for 20 are drawn 20 px lower.
        for (int i = listBmi.size() - 1; i >= 0; i--) {
            float stopY = getStopY(listBmi.get(i).getCriticalFlateValue());
            canvas.drawLine(startX - scaleLen, stopY, startX + scaleLen, stopY, mPaint);
            // The first entry has no predecessor, so its labels always sit on its tick.
            if (i == 0 || listBmi.get(i).getCriticalFlateValue() - listBmi.get(i - 1).getCriticalFlateValue() >= MIN_Y) {
                canvas.drawText(listBmi.get(i).getLevel(),
                        startX - scaleLen - 50, stopY, mPaint);
                canvas.drawText(listBmi.get(i).criticalValue,
                        startX + scaleLen + 10, stopY, mPaint);
            } else {
                canvas.drawText(listBmi.get(i).getLevel(),
                        startX - scaleLen - 50, getStopY(listBmi.get(i).getCriticalFlateValue()) + 20, mPaint);
                canvas.drawText(listBmi.get(i).criticalValue,
                        startX + scaleLen + 10, stopY + 20, mPaint);
            }
        }

        if (score != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getScoreColor());
            mPaint.setAntiAlias(true);
            // The dot uses the same mapping as the ticks, so a result of 20 lands at y 150.
            canvas.drawCircle(startX, getStopY(score.getTestScoreValue()), 3, mPaint);
        }
    }

    public float getStopY(float value) {
        // Linear mapping from BMI to y: 5 px per unit below the 50 px top offset, so 18.5 maps to
        // 142.5.
        return lateY * value + startY;
    }

    public int getScoreColor() {
        // Overweight and obese levels draw red, normal draws green, and any other level draws
        // yellow.
        switch (score.level) {
            case "超重":
            case "肥胖":
                return Color.RED;
            case "正常":
                return Color.GREEN;
            default:
                return Color.YELLOW;
        }
    }
}
