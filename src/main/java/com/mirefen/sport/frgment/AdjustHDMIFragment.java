/*
 * Calibration screen for the second display. onCreateView runs onHiddenChanged(false), which drops
 * any previous presentation and finds display index 1. When visible, it closes the eye chart and
 * shows an AdjustHDMIPresentation there. The buttons change width or height by STEP through that
 * presentation and save to Machine. When the fragment is hidden on an EyesightCheckPro device, an
 * eye chart presentation is put back on the display. Results are written to the scrolling text
 * presenter.
 */
package com.mirefen.sport.frgment;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.presenter.EyesCheckPresenter;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;
import com.mirefen.sport.view.Headlayout;

/**
 * 调整HDMI：在第二块屏幕上显示 AdjustHDMIPresentation 的刻度条，用按钮调整屏幕宽、高直到刻度与实际厘米相符，
 * 保存后视力表按新尺寸显示。离开页面时第二块屏幕换回视力表。
 */
public class AdjustHDMIFragment extends BaseFragment {
    /** One press changes the stored screen width/height by this much. */
    static final int STEP = 100;
    @BindView(R.id.tv_result)
    TextView tvResult;
    ScrollingTextViewPresenter textViewPresenter;
    AdjustHDMIPresentation presentation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_adjust_hdmi, container, false);
        ButterKnife.bind(this, view);
        textViewPresenter = new ScrollingTextViewPresenter(tvResult, getActivity());
        // The show path is run once here because onHiddenChanged is not called when the fragment
        // is first added.
        onHiddenChanged(false);
        return view;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_adjust_hdmi));
    }

    private Display getHdmiDisplay() {
        Display[] displays = ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        // Display 0 is the device's own screen, so the next one is taken as the HDMI output; with
        // three or more displays the rest are ignored.
        return displays.length > 1 ? displays[1] : null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The old presentation is dismissed first, so repeated calls do not stack windows on the
        // same display.
        if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }
        Display display = getHdmiDisplay();
        if (display == null) {
            textViewPresenter.updateResult("no HDMI display");
            return;
        }
        if (!hidden) {
            if (mHomeActivity.getEyesCheckPresenter() != null) {
                mHomeActivity.getEyesCheckPresenter().dismiss();
            }
            presentation = new AdjustHDMIPresentation(mContext, display, textViewPresenter);
            presentation.show();
        } else if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
            mHomeActivity.showPersentation(new EyesCheckPresenter(mHomeActivity, display));
        }
    }

    @OnClick({R.id.btn_x_down, R.id.btn_x_up, R.id.btn_y_down, R.id.btn_y_up, R.id.btn_save_xy})
    public void onViewClicked(View view) {
        // presentation stays null when no second display was found, so the buttons only toast.
        if (presentation == null) {
            ToastUtils.showShort("no HDMI display");
            return;
        }
        switch (view.getId()) {
            case R.id.btn_x_down:
                presentation.dowx(STEP);
                break;
            case R.id.btn_x_up:
                presentation.upx(STEP);
                break;
            case R.id.btn_y_down:
                presentation.dowy(STEP);
                break;
            case R.id.btn_y_up:
                presentation.upy(STEP);
                break;
            case R.id.btn_save_xy:
                presentation.saveXY();
                // The text reads the sizes back from Machine after saveXY, showing what was
                // stored.
                textViewPresenter.updateResult("saved wide:" + Machine.getInstance().eyeScreenWide + ",height:" + Machine.getInstance().eyeScreenHeight);
                break;
        }
    }
}
