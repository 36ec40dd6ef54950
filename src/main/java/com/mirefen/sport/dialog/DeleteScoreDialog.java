/*
 * A confirmation dialog with two delete choices. The cancel button is relabelled and calls
 * onDeleteCustomScoreTemplate, and the confirm button calls onDeleteStudentScore. Callers chain
 * setTitle, setTip and setTag, then call show with a callback. Every click, including the close
 * area, ends by dismissing the dialog.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;

/**
 * 确认是否删除 自定义评分 文件
 */
public class DeleteScoreDialog extends com.mirefen.sport.dialog.FullScreenDialog {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    DeleteScoreCallBack mDeleteScoreCallBack;

    private String title;
    private String tip;

    /**
     * Stored and exposed for callers; nothing in this class reads it.
     */
    public String tag;

    public DeleteScoreDialog(@NonNull Context context) {
        super(context);
    }

    public DeleteScoreDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeleteScoreDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public DeleteScoreDialog setTip(String tip){
        this.tip = tip;
        return this;
    }

    public DeleteScoreDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }


    /**
     * super.show runs first so onCreate has bound the views before the texts are set; a null title
     * or tip leaves the layout's own text.
     */
    public void show(DeleteScoreCallBack deleteScoreCallBack) {
        super.show();
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip!= null){
            tvTip.setText(tip);
        }
        this.mDeleteScoreCallBack = deleteScoreCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_delete);
        ButterKnife.bind(this);

        // The shared confirm layout's buttons are reused with delete-specific labels, so "cancel"
        // here is itself a delete action.
        buttonCancel.setText(R.string.ui_delete_custom_score_grading);
        buttonConfirm.setText(R.string.ui_delete_score_evaluation);
    }

    @OnClick({R.id.rl_close, R.id.button_cancel,R.id.button_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                break;
            case R.id.button_cancel:
                if(mDeleteScoreCallBack != null) {
                    mDeleteScoreCallBack.onDeleteCustomScoreTemplate();
                }
                break;
            case R.id.button_confirm:
                if(mDeleteScoreCallBack != null) {
                    mDeleteScoreCallBack.onDeleteStudentScore();
                }
                break;
        }
        // Runs after whichever branch was taken, so the close area just dismisses and the callback
        // is never reused.
        dismiss();
    }

    public interface DeleteScoreCallBack{
        void onDeleteCustomScoreTemplate();
        void onDeleteStudentScore();
    }
}
