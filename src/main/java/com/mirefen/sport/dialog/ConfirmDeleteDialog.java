/*
 * Full-screen delete confirmation with the same build-then-show flow as CommonDialog: chain
 * setTitle, setTip and setTag, then call show(callback). Texts are applied in onCreate and again
 * after each show. On confirm the tag, if set, is logged through XLog before the callback runs,
 * and any button dismisses the dialog.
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

import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;

public class ConfirmDeleteDialog extends FullScreenDialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;

    protected String title;
    protected String tip;
    /**
     * Optional text written to the XLog info log when the user confirms; null skips logging.
     */
    public String tag;

    ConfirmDeleteCallBack confirmDeleteCallBack;

    public ConfirmDeleteDialog(@NonNull Context context) {
        super(context);
    }

    public ConfirmDeleteDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmDeleteDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDeleteDialog setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public ConfirmDeleteDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public void show(ConfirmDeleteCallBack confirmDeleteCallBack) {
        // super.show() runs onCreate on the first show, so the views are bound before the texts
        // are set here.
        super.show();
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null)
            tvTip.setText(tip);
        // Replaces any earlier callback; with a null callback, confirm only logs and dismisses.
        this.confirmDeleteCallBack = confirmDeleteCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_delete);
        ButterKnife.bind(this);
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null)
            tvTip.setText(tip);
    }

    @OnClick({R.id.rl_close, R.id.button_cancel, R.id.button_confirm})
    public void onViewClicked(View view) {
        // Cancel and the close area fall through to dismiss without logging or calling back.
        switch (view.getId()) {
            case R.id.button_confirm:
                if (tag != null)
                    XLog.i(tag);
                if (confirmDeleteCallBack != null) {
                    confirmDeleteCallBack.onConfirm();
                }
                break;
            case R.id.button_cancel:
                break;
        }
        dismiss();
    }

    public interface ConfirmDeleteCallBack {
        void onConfirm();
    }
}
