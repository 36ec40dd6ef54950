/*
 * Lets an operator change or reset the device password that Machine stores as an MD5 hash. Both
 * buttons first verify the old password through checkPwd, which hashes the trimmed entry and
 * compares it with the stored value. The tip views show whether that check passed, and it also
 * runs when the old-password field loses focus.
 */
package com.mirefen.sport.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.frgment.BaseFragment;

import org.xutils.common.util.MD5;

/**
 * 密码修改界面
 */

public class PasswordPresenter extends BasePresenter {
    @BindView(R.id.tv_tip1)
    TextView tvTip1;
    @BindView(R.id.tv_tip2)
    TextView tvTip2;
    @BindView(R.id.tv_tip3)
    TextView tvTip3;
    @BindView(R.id.btn_reset)
    Button btnReset;
    @BindView(R.id.btn_pw_sure)
    Button btnPwSure;
    @BindView(R.id.et_oldpsw)
    EditText etOldpsw;
    @BindView(R.id.et_newpsw)
    EditText etNewpsw;
    @BindView(R.id.et_confirm)
    EditText etConfirm;
    @BindView(R.id.tv_tip_error)
    TextView tvTipError;

    public PasswordPresenter(BaseFragment fragment, View contentView) {
        super(fragment, contentView);
    }

    @Override
    public void init() {
        tvTip1.setVisibility(View.INVISIBLE);
        tvTipError.setVisibility(View.GONE);
        // The check runs only when the field loses focus, so typing doesn't raise error prompts.
        etOldpsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                if (!checkPwd()) {
                    // A wrong or empty entry hides the success tip and shows the error tip; a
                    // match does the reverse.
                    tvTip1.setVisibility(View.GONE);
                    tvTipError.setVisibility(View.VISIBLE);
                } else {
                    tvTip1.setVisibility(View.VISIBLE);
                    tvTipError.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.btn_reset, R.id.btn_pw_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                if (!checkPwd()) {
                    ToastUtils.showShort(R.string.msg_password_error);
                    tvTip1.setVisibility(View.GONE);
                    tvTipError.setVisibility(View.VISIBLE);
                    return;
                } else {
                    tvTip1.setVisibility(View.VISIBLE);
                    tvTipError.setVisibility(View.GONE);
                }
                // Reset replaces the stored hash with a fixed value and then clears the
                // old-password entry.
                Machine.getInstance().setPassword("829f500f1f2530168fbf719444f2d06c");
                ToastUtils.showShort(R.string.msg_reset_pwd_sucess);
                etOldpsw.setText("");
                break;
            case R.id.btn_pw_sure:
                if (!checkPwd()) {
                    ToastUtils.showShort(R.string.msg_password_error);
                    return;
                }
                // The checks run in order: old password, non-empty new, non-empty confirmation,
                // then equality; the first failure shows its toast and stops.
                String newPwd = etNewpsw.getText().toString().trim();
                String confirmPwd = etConfirm.getText().toString().trim();
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtils.showShort(R.string.msg_input_new_password);
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtils.showShort(R.string.msg_confirm_new_password);
                    return;
                }
                if (!confirmPwd.equals(newPwd)) {
                    ToastUtils.showShort(R.string.msg_input_password_not_match);
                    return;
                }
                try {
                    // Only the hash of the confirmed entry is stored; if hashing throws,
                    // setPassword is skipped and the exception message is appended to the failure
                    // toast.
                    String p = MD5.md5(confirmPwd);
                    Machine.getInstance().setPassword(p);
                    ToastUtils.showShort(R.string.msg_modify_pwd_success);
                    etOldpsw.setText("");
                    etNewpsw.setText("");
                    etConfirm.setText("");
                } catch (Exception e) {
                    ToastUtils.showShort(mContext.getString(R.string.msg_modify_pwd_failed) + e.getMessage());
                }
                break;
        }
    }

    private boolean checkPwd() {
        String pwd = etOldpsw.getText().toString().trim();
        // An empty entry shows its own prompt and returns false, so the caller's error toast
        // appears as well.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(R.string.msg_input_password);
            return false;
        }
        // If hashing throws, pwd keeps the trimmed text, and that text is compared with the stored
        // value as it is.
        try {
            //md5加密
            pwd = MD5.md5(pwd);
        } catch (Exception e) {
        }
        if (pwd == null)
            return false;
        return pwd.equals(Machine.getInstance().getPassword());
    }
}
