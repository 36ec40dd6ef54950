/*
 * Reuses LoginDialog's prompt to edit the PC server address: initView pre-fills the saved value,
 * and check stores any non-empty input in Machine.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

/**
 * Sets the address of the PC program (Machine.socketServer), as the base settings screen does.
 */
public class SocketConfigDialog extends LoginDialog {

    public SocketConfigDialog(Context context) {
        super(context, null);
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.msg_config_socket_ip);
        etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        if (Machine.getInstance().socketServer != null)
            etInput.setText(Machine.getInstance().socketServer);
    }

    @Override
    protected boolean check(String input) {
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showShort(R.string.msg_input_cannot_empty);
            return false;
        }
        // Saving happens inside check, so the value is stored even when no callback was set.
        Machine.getInstance().setSocketServer(input);
        ToastUtils.showShort(R.string.msg_save_success);
        return true;
    }
}
