/*
 * Edits the vest number linked to one card. It shows the card and its current number, then on
 * Confirm checks the typed text step by step. A valid number is passed to
 * LongRunningPresenter.update together with the card and the original number. The dialog closes
 * only when update returns true or when the text is unchanged.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.VestInfo;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.utils.MyRegexUtils;

public class LongRunningModifyItemDialog extends FullScreenDialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.tv_card_num)
    TextView tvCardNum;
    @BindView(R.id.et_vest_num)
    EditText etVestNum;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    VestInfo mItem;
    /**
     * Captured in the constructor, so Confirm compares against the number the item had when the
     * dialog was built.
     */
    final String originalNum;  //原编号
    /**
     * Holds the parsed number that Confirm passes to update.
     */
    int newNum;

    public LongRunningModifyItemDialog(@NonNull Context context, VestInfo item) {
        super(context);
        mItem = item;
        originalNum = item.num;
    }

    public LongRunningModifyItemDialog(@NonNull Context context, int themeResId, VestInfo item) {
        super(context, themeResId);
        mItem = item;
        originalNum = item.num;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_modify_long_running_item);
        ButterKnife.bind(this);

        tvCardNum.setText(mItem.card);
        etVestNum.setText(mItem.num);
    }

    @OnClick({R.id.rl_close, R.id.btn_confirm, R.id.btn_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:

                // The checks run in order: empty, not all digits, unchanged, then parse. The
                // comparison is on text, so typing "07" when the original is "7" does not count as
                // unchanged and goes on to parse as 7.
                String numStr = etVestNum.getText().toString().trim();
                if (TextUtils.isEmpty(numStr)) {
                    ToastUtils.showShort(R.string.msg_data_is_empty);
                    return;
                }
                if (!MyRegexUtils.checkIsDigit(numStr)) {
                    ToastUtils.showShort(R.string.msg_parameters_only_digit);
                    return;
                }
                if (numStr.equals(originalNum)){
                    dismiss();
                    return;
                }

                // Text made only of digits can still exceed the int range, for example
                // "99999999999". parseInt rejects it, and that case is reported as out of range.
                // Zero is rejected on its own, so "0" and "000" both stop here.
                try {
                    newNum = Integer.parseInt(numStr);
                    if (newNum == 0) {
                        ToastUtils.showShort(R.string.msg_vest_cannot_zero );
                        return;
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }

                // When update returns false, the dialog stays open with the typed number still in
                // the field.
                if(LongRunningPresenter.getInstance().update(mItem.card,newNum,originalNum))
                     dismiss();

                break;

            // Cancel and the close area both just dismiss, without saving anything.
            case R.id.btn_cancel:
            case R.id.rl_close:
                dismiss();
                break;
        }
    }



}
