/*
 * Password prompt dialog. onCreate inflates the layout, binds the views and runs the overridable
 * initView, and show(callBack) stores the callback before opening. The confirm button trims the
 * input and runs the overridable check. Only when check returns true is the dialog dismissed and
 * the callback given the trimmed input, while the close and cancel buttons just dismiss.
 * Subclasses reuse this flow by replacing initView and check.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.frgment.BaseFragment;

import org.xutils.common.util.MD5;

/**
 * Asks for the settings password and calls back only when its MD5 matches the password saved in
 * Machine (the same check as PasswordPresenter).
 */
public class LoginDialog extends FullScreenDialog {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_input)
    EditText etInput;

    /**
     * The subclasses in this package pass null here.
     */
    protected BaseFragment fragment;
    protected LoginCallBack callBack;

    public LoginDialog(Context context, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_login);
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // content just set, and initView needs them.
        ButterKnife.bind(this);
        initView();
    }

    protected void initView() {
        tvTitle.setText(R.string.msg_input_password);
        etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void show(LoginCallBack callBack) {
        // The callback is stored before showing, so a confirm in this session reports to it; the
        // plain show() keeps whatever callback was set earlier.
        this.callBack = callBack;
        super.show();
    }

    /**
     * Returns whether the input may pass; shows why when it may not.
     */
    protected boolean check(String input) {
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showShort(R.string.msg_input_password);
            return false;
        }
        String pwd = null;
        // If hashing throws, pwd stays null and the input is handled as a wrong password.
        try {
            pwd = MD5.md5(input);
        } catch (Exception e) {
        }
        if (pwd == null || !pwd.equals(Machine.getInstance().getPassword())) {
            ToastUtils.showShort(R.string.msg_password_error);
            // A wrong password clears the field for a fresh try, but an empty input leaves the
            // field as it was.
            etInput.setText("");
            return false;
        }
        return true;
    }

    @OnClick({R.id.rl_close, R.id.button_cancel, R.id.button_confirm})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.button_confirm) {
            String input = etInput.getText().toString().trim();
            if (!check(input))
                return;
            // Dismissing first means this dialog is already closed when the callback runs.
            dismiss();
            if (callBack != null)
                callBack.onLoginSuccess(input);
            return;
        }
        dismiss();
    }

    public interface LoginCallBack {
        void onLoginSuccess(String input);
    }
}
