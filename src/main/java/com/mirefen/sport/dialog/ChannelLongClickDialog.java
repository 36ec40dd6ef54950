/*
 * Confirmation dialog on CommonDialog's layout that lets the user choose whether ServerFactory
 * checks the device connection before a test: confirm turns the check off, cancel turns it back
 * on.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.OnClick;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.usb.ServerFactory;

public class ChannelLongClickDialog extends CommonDialog {
    public ChannelLongClickDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(MyApplication.getContext().getString(R.string.check_device));
        // These texts replace the layout's, but a title or tip set through the builder is written
        // again by show(callback) after onCreate.
        tvTip.setText("不检测连接状态，进入测试");
    }

    @Override
    @OnClick({R.id.rl_close, R.id.button_cancel, R.id.button_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                ServerFactory.getInstance(mContext).setCheckConnect(false);
                break;
            case R.id.button_cancel:
                ServerFactory.getInstance(mContext).setCheckConnect(true);
                break;
        }
        // The close area leaves the check setting as it was, and unlike CommonDialog no
        // ConfirmCallBack is run on confirm.
        dismiss();
    }
}
