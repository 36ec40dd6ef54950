/*
 * Draws a pie chart of level counts for one class, and shows a toast with a slice's level and
 * count when the pie is tapped. update stores the items and their total. onDraw and onTouchEvent
 * both divide each count by that total, so slice angles and hit-testing agree. Slices start to the
 * right of the centre and run clockwise on screen in list order.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.bean.ClassLevelItem;

import java.util.List;

public class StatisticsClassLevelView extends View {
    protected int startY = 20;
    protected int startX = 40;
    protected float scaleLen = 15;// 刻度范围
    protected float centerX, centerY;
    protected int wide = 600, height = 320;
    protected float r;
    protected RectF rectF;

    // 这三个属性记录点击
    float touchDeltaX;
    float touchDeltaY;
    double angle;

    protected float scale = 10;
    protected List<ClassLevelItem> list;
    protected String className;// 班级名
    protected int sum;// 班级总人数

    public StatisticsClassLevelView(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(wide, height + startY);
        setLayoutParams(layoutParam);
        // 中心点
        centerX = wide / 2;
        centerY = height / 2;

        // With the fixed 600 by 320 size the centre is (300, 160), and the height branch gives r =
        // 160 - 20 = 140.
        if (wide >= height) {
            r = centerY - startY;
        } else {
            r = centerX - startX;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until update supplies a list.
        if (list == null) {
            return;
        }

        Paint p = new Paint();
        canvas.drawColor(Color.GRAY);

        // 设置带衬线字体作为默认的等宽字体,并附加到画笔 paint 上
        p.setTypeface(Typeface.MONOSPACE);
        p.setColor(Color.BLACK);
        p.setTextSize(14);
        p.setStyle(Paint.Style.STROKE);// 设置为空心的
        p.setAntiAlias(true);


        canvas.drawCircle(centerX, centerY, r, p);

        // 绘制每个区域
        float share;
        float ang;
        // The divider line points left from the centre, so this half turn makes the first boundary
        // point right, where angle 0 of the touch test lies.
        canvas.rotate(180, centerX, centerY);
        for (int i = 0; i < list.size(); i++) {
            // Each slice turns half its angle, writes its label along the middle ray, then turns
            // the other half and draws its closing boundary; counts 3 and 1 give 270 and 90
            // degrees, labelled 75% and 25%.
            share = list.get(i).count * 1.0f / sum;
            ang = share * 360f;
            canvas.rotate(ang / 2f, centerX, centerY);
            canvas.drawText(list.get(i).level + ":" + Math.round(share * 100) + "%", centerX - r + scale,
                    centerY, p);
            canvas.rotate(ang / 2f, centerX, centerY);
            canvas.drawLine(centerX, centerY, centerX - r, centerY, p);
        }

        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, 3, p);// 圆心
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDeltaX = event.getX() - centerX;
            touchDeltaY = event.getY() - centerY;

            // 判断点击的点在不在饼的外切圆中，若在，取得当前区域，与点击的点做相应的处理
            if ((Math.pow(touchDeltaX, 2) + Math.pow(touchDeltaY, 2)) <= Math.pow(r, 2)) {
                // atan2 in screen coordinates, with y pointing down, grows clockwise from the
                // right just as the slices do; a tap straight below the centre gives π/2, inside
                // the first 270-degree slice of the 3 and 1 example.
                angle = Math.atan2(touchDeltaY, touchDeltaX);
                // 使得角度在0~6.28弧度范围内
                if (angle < 0) {
                    angle += (2 * Math.PI);
                }

                float pl = 0;
                for (ClassLevelItem classLevelItem : list) {
                    // pl is the running end angle in radians; the first slice whose end reaches
                    // the tap angle is reported.
                    pl += classLevelItem.count * 1.0f / sum * 2 * Math.PI;

                    if (angle <= pl) {
                        ToastUtils.showShort(classLevelItem.level + "人数：" + classLevelItem.count);
                        break;
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void update(List<ClassLevelItem> levelItemList, String className) {
        list = levelItemList;
        this.className = className;

        // 统计总数
        sum = 0;
        // sum is reset just above before recounting, so repeated updates do not accumulate.
        for (ClassLevelItem classLevelItem : levelItemList) {
            sum += classLevelItem.count;
        }

        invalidate();
    }
}
