/*
 * Fills one row of the item_fenzu layout with a Student's name, grade, class name, group number
 * and index within the group.
 */
package com.mirefen.sport.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Student;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_fenzu)
public class FenzuHolder extends ItemViewHolder<Student> {

    @ViewId(R.id.tv_name)
    TextView tv_name;
    @ViewId(R.id.tv_grade)
    TextView tv_grade;
    @ViewId(R.id.tv_clazz)
    TextView tv_clazz;
    @ViewId(R.id.tv_group)
    TextView tv_group;
    @ViewId(R.id.tv_groupId)
    TextView tv_groupId;
    @ViewId(R.id.ll)
    LinearLayout ll;

    public FenzuHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(Student item, PositionInfo positionInfo) {
        // Every text view is written on each bind, so a recycled row never keeps a previous
        // student's values. Values are shown exactly as the getters return them, with no
        // formatting here.
        tv_name.setText(item.getName());
        tv_grade.setText(item.getGrade());
        tv_clazz.setText(item.getClassName());
        tv_group.setText(item.getGroupNo());
        tv_groupId.setText(item.getGroupIndex());

    }


}
