/*
 * Full-screen dialog for choosing which app type the machine runs as. onCreate copies Machine's
 * current appType into mType and checks the matching radio button, onCheckedChanged tracks the
 * user's pick in mType, and only the confirm button applies it: preferences are cleared, the type
 * is stored on Machine and Machine.install runs. Close and cancel dismiss with nothing applied.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

import common.lib.utils.PrefUtils;

public class ChangeAppDialog extends FullScreenDialog implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.rb_normal)
    RadioButton rbNormal;
    @BindView(R.id.rb_nation)
    RadioButton rbNation;
    @BindView(R.id.rb_children)
    RadioButton rbChildren;
    @BindView(R.id.rb_army)
    RadioButton rbArmy;
    @BindView(R.id.rg_app_ver)
    RadioGroup rgAppVer;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rb_fire_fitness)
    RadioButton rbFireFitness;

    /**
     * Pending app type (0 normal, 1 nation, 2 children, 3 army, 4 fire fitness); it takes effect
     * only on confirm.
     */
    int mType;

    public ChangeAppDialog(@NonNull Context context) {
        super(context);
    }

    public ChangeAppDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_app);
        ButterKnife.bind(this);
        mType = Machine.getInstance().appType;
        // Any appType outside 1 to 4 checks the normal button, but mType keeps the original value,
        // e.g. appType 7 stays 7 unless the user picks another button.
        switch (Machine.getInstance().appType) {
            case 1:
                rbNation.setChecked(true);
                break;
            case 2:
                rbChildren.setChecked(true);
                break;
            case 3:
                rbArmy.setChecked(true);
                break;
            case 4:
                rbFireFitness.setChecked(true);
                break;
            default:
                rbNormal.setChecked(true);
                break;
        }
        // Attached after the starting button is checked, so that initial check does not run
        // onCheckedChanged.
        rgAppVer.setOnCheckedChangeListener(this);
    }

    @OnClick({R.id.rl_close, R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Preferences are wiped before the new type is set and installed, and the toast
                // reports that data was reset.
                PrefUtils.clear();
                dismiss();
                Machine.getInstance().setAppType(mType);
                Machine.getInstance().install();
                ToastUtils.showShort(R.string.msg_reset_data_finish);
                break;
        }
    }

    /**
     * 选择类型
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the five buttons leave mType unchanged.
        switch (checkedId) {
            case R.id.rb_normal:
                mType = 0;
                break;
            case R.id.rb_nation:
                mType = 1;
                break;
            case R.id.rb_children:
                mType = 2;
                break;
            case R.id.rb_army:
                mType = 3;
                break;
            case R.id.rb_fire_fitness:
                mType = 4;
                break;
        }
    }
}
