/*
 * Shows one Student's name, student number, sex and Score in the item_query layout, plus a
 * selection checkbox and an upload status. A tap anywhere on the row toggles selection and mirrors
 * it into the Student, and a long press sends the score to PrintUtil when a result exists. How the
 * result is shown depends on whether the Machine singleton reports a height-and-weight device.
 */
package com.mirefen.sport.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.PrintUtil;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_query)
public class QueryHolder extends ItemViewHolder<Student> {

    @ViewId(R.id.tv_name)
    TextView tv_name;
    @ViewId(R.id.tv_sex)
    TextView tv_sex;
    @ViewId(R.id.tv_stuNum)
    TextView tv_stuNum;
    @ViewId(R.id.tv_result)
    TextView tv_result;
    @ViewId(R.id.tv_score)
    TextView tv_score;
    @ViewId(R.id.tv_time)
    TextView tv_time;
    @ViewId(R.id.cb_select)
    CheckBox cb_select;
    @ViewId(R.id.ll_item)
    LinearLayout llItem;
    @ViewId(R.id.tv_upload_status)
    TextView tvUpload_Status;


    public QueryHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(final Student item, PositionInfo positionInfo) {
        tv_name.setText(item.getName());
        tv_stuNum.setText(item.getStuNum());
        tv_sex.setText(item.getSex());
        final Score score = item.getScore();
        // A missing score or an empty result clears all four score fields, so a recycled row does
        // not keep another student's values.
        if (score == null || TextUtils.isEmpty(score.getRes())) {
            tv_result.setText("");
            tv_score.setText("");
            tv_time.setText("");
            tvUpload_Status.setText("");
        } else {
            // Height-and-weight devices show the raw result, while others append the score's unit,
            // so a result of 12.5 with unit s reads 12.5s.
            if (Machine.getInstance().isHeightAndWeightDevice()) {
                tv_result.setText(score.getRes());
            } else {
                tv_result.setText(score.getRes() + score.unit);
            }
            tv_score.setText(score.getResultScore());
            tv_time.setText(score.getTime());
            // A null isUpload shows Constant.NO, and any other value shows Constant.YES.
            tvUpload_Status.setText(score.isUpload == null ? Constant.NO : Constant.YES);
        }
        cb_select.setChecked(item.isSelectFlag());
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the box first and then copies its new state into the Student, keeping
                // the view and the model in step.
                cb_select.setChecked(!cb_select.isChecked());
                item.setSelectFlag(cb_select.isChecked());
            }
        });
        llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when there is no result to
                // print. True is returned only after printing.
                if (score == null)
                    return false;
                else if (TextUtils.isEmpty(score.res)) {
                    return false;
                } else {
                    PrintUtil.print(score.getStudent(), score);
                    return true;
                }
            }
        });
    }


}
