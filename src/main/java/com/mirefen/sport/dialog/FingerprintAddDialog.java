/*
 * A dialog that asks for a name and hands the trimmed name to a ConfirmCallBack. A title set with
 * setTitle is applied in onCreate and again on each show, so it can change between showings.
 * Confirm checks the name first: an empty or overlong name shows a toast and keeps the dialog
 * open. Close, cancel and a successful confirm all dismiss it.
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

public class FingerprintAddDialog extends FullScreenDialog {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    private String title;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.btn_cancel)
    Button buttonCancel;
    @BindView(R.id.btn_confirm)
    Button buttonConfirm;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private Context mContext;

    public FingerprintAddDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public FingerprintAddDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns this so the calls can be chained, as in setTitle(t).show(cb).
     */
    public FingerprintAddDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public void show(ConfirmCallBack confirmCallBack) {
        // On the first call, super.show() runs onCreate, which binds tvTitle before the title is
        // set here.
        super.show();
        if (title != null)
            tvTitle.setText(title);
        this.confirmCallBack = confirmCallBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fingerprint_add);
        // The dialog cannot be cancelled, so back presses and outside touches do not close it;
        // only the close area and the buttons do.
        setCancelable(false);
        ButterKnife.bind(this);

        if (title != null)
            tvTitle.setText(title);
    }

    ConfirmCallBack confirmCallBack;

    public interface ConfirmCallBack {
        public void onConfirm(String name);
    }

    @OnClick({R.id.rl_close, R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(R.string.msg_name_cannot_empty);
                    return;
                }

                // The limit counts encoded bytes in the default charset, not characters. In UTF-8,
                // 21 three-byte characters (63 bytes) pass and 22 (66 bytes) are rejected.
                if (name.getBytes().length > 64) {
                    ToastUtils.showShort(R.string.msg_name_too_long);
                    return;
                }

                dismiss();
                // The callback receives the name only after validation and after the dialog is
                // dismissed; a null callback is skipped.
                if (confirmCallBack != null) {
                    confirmCallBack.onConfirm(name);
                }
                break;
        }
        // Close and cancel have no case and reach only this dismiss, while a successful confirm
        // arrives here after its own dismiss.
        dismiss();
    }
}
