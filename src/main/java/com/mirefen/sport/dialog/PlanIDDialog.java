package com.mirefen.sport.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;

/**
 * Asks for the plan ID of a channel sync; the typed ID is handed to the callback.
 */
public class PlanIDDialog extends LoginDialog {

    public PlanIDDialog(Context context) {
        super(context, null);
    }

    @Override
    protected void initView() {
        tvTitle.setText("请输入计划ID");
        etInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected boolean check(String input) {
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showShort(R.string.msg_input_cannot_empty);
            return false;
        }
        return true;
    }
}
