/*
 * Reusable full-screen confirm dialog: callers chain setTitle, setTip, setDialogCancelable and
 * hideButtons, then call show(callback). Title and tip are written to the views both in onCreate
 * and in show(callback), so changes made between later shows still appear. Confirm runs the
 * callback, and every button dismisses.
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

public class CommonDialog extends FullScreenDialog {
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

    ConfirmCallBack confirmCallBack;
    /**
     * Read only in onCreate, so hideButtons must be called before the first show to take effect.
     */
    boolean flagHide = false;

    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setTip(String tip) {
        this.tip = tip;
        return this;
    }


    public void show(ConfirmCallBack confirmCallBack) {
        // On the first show, Dialog runs onCreate inside super.show(), so the views are bound
        // before the texts below are set.
        super.show();
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null)
            tvTip.setText(tip);
        // Each show replaces the previous callback; a null callback makes confirm only dismiss.
        this.confirmCallBack = confirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the dialog_confirm_delete layout with ConfirmDeleteDialog.
        setContentView(R.layout.dialog_confirm_delete);
        ButterKnife.bind(this);
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null)
            tvTip.setText(tip);

        if (flagHide) {
            buttonCancel.setVisibility(View.GONE);
            buttonConfirm.setVisibility(View.GONE);
        }
    }

    public CommonDialog setDialogCancelable(boolean flag) {
        setCancelable(flag);
        return this;
    }


    /**
     * With both buttons hidden, the user can leave only through the close area or, if cancelable,
     * with the back key.
     */
    public CommonDialog hideButtons() {
        flagHide = true;
        return this;
    }

    /**
     * Subclasses may override this handler, as ChannelLongClickDialog does; here cancel and close
     * only dismiss.
     */
    @OnClick({R.id.rl_close, R.id.button_cancel, R.id.button_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                if (confirmCallBack != null) {
                    confirmCallBack.onConfirm();
                }
                break;
            case R.id.button_cancel:
                break;
        }
        dismiss();
    }

    public interface ConfirmCallBack {
        void onConfirm();
    }
}
