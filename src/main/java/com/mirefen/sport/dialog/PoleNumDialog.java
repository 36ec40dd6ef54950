/*
 * Edits the pole number stored in the Machine singleton. The field starts with the current value.
 * Confirm checks the trimmed text and writes it back as an int, while close and cancel leave the
 * stored value unchanged.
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
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.MyRegexUtils;

public class PoleNumDialog extends FullScreenDialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.et_pole_num)
    EditText etPoleNum;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    public PoleNumDialog(@NonNull Context context) {
        super(context);
    }

    public PoleNumDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false); // 屏蔽掉点击外部会取消dialog的弹窗
        setContentView(R.layout.dialog_pole_num);
        ButterKnife.bind(this);
        tvTitle.setText(mContext.getString(R.string.ui_set_pole_num));
        etPoleNum.setText(String.valueOf(Machine.getInstance().poleNum));
    }

    @OnClick({R.id.rl_close, R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // The text is trimmed first, so " 12 " is read as "12" and stored as 12.
                String poleNum = etPoleNum.getText().toString().trim();
                if (TextUtils.isEmpty(poleNum)) {
                    ToastUtils.showShort(R.string.msg_data_is_empty);
                    // Returning before dismiss keeps the dialog open after the empty-input toast,
                    // so the user can type a value again.
                    return;
                }

                // Non-digit input is silently ignored and the dialog still closes. Digit
                // strings outside the int range are ignored the same way.
                if (MyRegexUtils.checkIsDigit(poleNum)) {
                    try {
                        // A digit string such as 2147483648, one past the largest int, makes
                        // parseInt throw, so the stored number stays as it was.
                        Machine.getInstance().setPoleNum(Integer.parseInt(poleNum));
                    } catch (NumberFormatException e) {
                        // Out of int range: keep the current value.
                    }
                }
                dismiss();
                break;
        }
    }
}
