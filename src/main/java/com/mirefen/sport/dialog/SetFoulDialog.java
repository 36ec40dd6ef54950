/*
 * Full-screen dialog that shows one student's number, name, student number and current score,
 * fills an adapter from that student, and reports the adapter's foulPosition back to the caller.
 * The constructor stores the student and the callback; onCreate fills the views from the student
 * and from Machine's best-or-newest setting. Confirm passes the student and foulPosition to the
 * FoulCallBack. Every button (confirm, cancel or close) then dismisses the dialog.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.MultiTesMoreScoreSetFoulRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

public class SetFoulDialog extends FullScreenDialog {
    FoulCallBack mFoulCallBack;
    @BindView(R.id.tv_no)
    TextView tvNo;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_item)
    LinearLayout llItem;
    @BindView(R.id.tv_best_score)
    TextView tvBestScore;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.itemRecyclerView)
    RecyclerView itemRecyclerView;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.tv_score_type)
    TextView tvScoreType;
    @BindView(R.id.tv_no_head)
    TextView tvNoHead;
    @BindView(R.id.tv_num_head)
    TextView tvNumHead;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.rl_recycler_view)
    RelativeLayout rlRecyclerView;
    /**
     * Optional title and tip texts, read only in onCreate, so they must be set before the dialog
     * is first shown; null keeps the layout's own text.
     */
    protected String title;
    protected String tip;
    public Student student;
    MultiTesMoreScoreSetFoulRecyclerViewAdapter adapter;

    public SetFoulDialog(@NonNull Context context, Student student, FoulCallBack callBack) {
        super(context);
        this.student = student;
        mFoulCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_foul);
        ButterKnife.bind(this);
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null) {
            tvTip.setText(tip);
        }
        rlRecyclerView.setBackgroundResource(R.drawable.item_multi_test_more_right_gray_shape);
        // Shows serialNum2 when it is present, otherwise the numeric serialNum as text.
        tvNo.setText(student.serialNum2 == null ? String.valueOf(student.serialNum) : student.serialNum2);
        tvName.setText(student.getName());
        tvNum.setText(student.getStuNum());
        // The score label follows Machine's mode: best score or newest score.
        if (Machine.getInstance().isBest()) {
            tvScoreType.setText(mContext.getString(R.string.ui_best_score));
        } else {
            tvScoreType.setText(mContext.getString(R.string.ui_newest_score));
        }
        // With no testScore the adapter is never created, so adapter stays null. Confirm then
        // skips the callback.
        if (student.testScore == null) {
            return;
        }
        adapter = new MultiTesMoreScoreSetFoulRecyclerViewAdapter();
        itemRecyclerView.setAdapter(adapter);
        adapter.refresh(student);
        // In best mode the stored bestRes is shown; otherwise the last filled of the three results
        // is shown.
        if (Machine.getInstance().isBest()) {
            tvBestScore.setText(String.valueOf(student.testScore.bestRes));
        } else {
            // res3 is tried before res2 and res1, so the highest-numbered filled result wins; if
            // all three are empty the score field is cleared.
            boolean haveTestedBefore = setLastScore(student.testScore.res3, student.testScore.res2, student.testScore.res1);
            if (!haveTestedBefore) {
                tvBestScore.setText("");
            }
        }
    }

    /**
     * Writes the first non-empty argument to the score view and returns true, for example (null,
     * "", "12.3") shows 12.3; returns false without touching the view when all arguments are null
     * or empty.
     */
    public boolean setLastScore(String... res) {
        for (String r : res) {
            if (!TextUtils.isEmpty(r)) {
                tvBestScore.setText(r);
                return true;
            }
        }
        return false;
    }

    @OnClick({R.id.rl_close, R.id.button_confirm, R.id.button_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                // Without a callback nothing is reported, but the dialog still closes below.
                if (this.mFoulCallBack != null && adapter != null) {
                    mFoulCallBack.onFoulConfirm(this.student, adapter.foulPosition);
                }
                break;
        }
        // Reached for cancel and close as well, since only confirm has its own case.
        dismiss();
    }

    /**
     * Implemented by the caller; foulPosition is passed through from the adapter unchanged.
     */
    public interface FoulCallBack {
        public void onFoulConfirm(Student student, int foulPosition);
    }
}
