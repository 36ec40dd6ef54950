/*
 * Edits the server URL and school number of the current platform, both held in the Machine
 * singleton. onCreate fills the title and both fields from Machine, and hides the school row when
 * Constant.isShowSchool rejects the platform. Confirm writes both trimmed values back to Machine
 * and stores the URL in preferences. Close and cancel discard the edits.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;

import common.lib.utils.PrefUtils;

public class PlatformDialog extends FullScreenDialog {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.et_server_url)
    EditText etServerUrl;
    @BindView(R.id.ll_school)
    LinearLayout llSchool;
    @BindView(R.id.et_school_no)
    EditText etSchoolNo;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    public PlatformDialog(@NonNull Context context) {
        super(context);
    }

    public PlatformDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false); // 屏蔽掉点击外部会取消dialog的弹窗
        setContentView(R.layout.dialog_platform);
        ButterKnife.bind(this);
        tvTitle.setText(Machine.getInstance().platform);
        etServerUrl.setText(Machine.getInstance().url);

        etSchoolNo.setText(Machine.getInstance().schoolNum);
        boolean isShowSchool = Constant.isShowSchool(Machine.getInstance().platform);
        // Only the row is hidden. The field was already filled above, so confirming still writes
        // that prefilled school number back to Machine.
        if (!isShowSchool) {
            llSchool.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.rl_close, R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Both values are trimmed. An empty field is accepted and saved as an empty
                // string.
                String schoolNum = etSchoolNo.getText().toString().trim();
                String url = etServerUrl.getText().toString().trim();

                Machine.getInstance().setSchoolNum(schoolNum);
                Machine.getInstance().setUrl(url);

                // The preference key is the platform name itself, so each platform keeps its own
                // stored URL. The school number is not written to preferences here.
                PrefUtils.saveStringForKeyUnNotifyChanged(Machine.getInstance().platform, url);

                dismiss();
                break;
        }
    }
}
