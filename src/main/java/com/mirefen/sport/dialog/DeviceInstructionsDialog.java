/*
 * Shows the instruction text and a device image for the current project, then counts down five
 * seconds and moves the given fragment to the single-test screen. The text comes from an asset
 * named after the project's field name. A checkbox turns off future display of these instructions.
 * Closing the dialog early cancels the countdown and also triggers the navigation from dismiss.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.utils.ResourcesUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 设备说明
 */
public class DeviceInstructionsDialog extends FullScreenDialog implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.tv_instruction)
    TextView tvInstruction;
    @BindView(R.id.iv_device)
    ImageView ivDevice;
    @BindView(R.id.dlg_refresh_progressBar)
    ProgressBar dlgRefreshProgressBar;
    @BindView(R.id.cb_remind)
    CheckBox cbRemind;
    @BindView(R.id.tv_sec)
    TextView tvSec;

    /**
     * The fragment that is switched to the single-test screen when the dialog closes.
     */
    private BaseFragment fragment;
    /**
     * Non-null while the countdown is pending; dismiss uses it to tell an early close from a
     * finished one.
     */
    CountDownTimer countDownTimer;

    public DeviceInstructionsDialog(@NonNull Context context, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    public DeviceInstructionsDialog(@NonNull Context context, int themeResId, BaseFragment fragment) {
        super(context, themeResId);
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_instructions);
        ButterKnife.bind(this);
        cbRemind.setOnCheckedChangeListener(this);
        // 设置说明
        String proName = Constant.getFiledNameByProjectName(Machine.getInstance().projectName);
        InputStream input = null;
        try {
            // If the asset is missing, IOException is printed and the text view keeps its layout
            // text.
            input = getContext().getAssets().open(proName + ".txt");// 文件名为项目字段名.txt
            // available() is taken as the whole file size for an asset stream; reads go on until
            // the buffer is full, as one read may return less.
            int size = input.available();
            byte[] buffer = new byte[size];
            int off = 0, n;
            while (off < size && (n = input.read(buffer, off, size - off)) > 0)
                off += n;
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String text = new String(buffer);
            tvInstruction.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvInstruction.setText(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when opening succeeded but
            // reading threw.
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                }
        }
        // 设置背景
        int resId = -1;
        // For appType 1 the image is a drawable named after the lower-cased field name, and for 2
        // it is a fixed children image; any other value leaves the layout's image.
        switch (Machine.getInstance().appType) {
            case 1:
                resId = ResourcesUtils.getDrawableId(getContext(), proName.toLowerCase());
                ivDevice.setBackgroundResource(resId);
                break;
            case 2:
                ivDevice.setBackgroundResource(R.drawable.children_device);
                break;
        }
        // 定时
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSec.setText(String.valueOf((int) millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                dismiss();
                fragment.showFragmentById(R.id.home_button_single_test);
                countDownTimer = null;
            }
        }.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked box means "don't remind again", so the stored flag is the inverse of
        // isChecked.
        Machine.getInstance().setShowInstructions(!isChecked);
    }

    @OnClick({R.id.rl_close})
    public void onViewClicked() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A pending timer means the user closed before the countdown ended; cancelling stops
        // onFinish, and navigation happens here instead.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            fragment.showFragmentById(R.id.home_button_single_test);
        }
    }
}
