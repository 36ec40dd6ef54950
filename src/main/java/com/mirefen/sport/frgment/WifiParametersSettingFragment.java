/*
 * Shows the usb module settings screen and hands its view to WifiParametersSettingPresenter, which
 * stays registered on EventBus from onCreateView until onDestroy. Creating or showing the fragment
 * switches ServerFactory to mode 2 and closes ProjectUtil's timer; hiding it switches back to mode
 * 1.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.presenter.WifiParametersSettingPresenter;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.view.Headlayout;

import org.simple.eventbus.EventBus;

/**
 * description:usb模块设置
 */
public class WifiParametersSettingFragment extends BaseFragment {
    WifiParametersSettingPresenter wifiParametersSettingPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frg_setting, container, false);
        ButterKnife.bind(this, layout);
        // A clickable root takes the touches on this screen, so they do not reach views beneath
        // it.
        layout.setClickable(true);
        wifiParametersSettingPresenter = new WifiParametersSettingPresenter(this, layout);

        ServerFactory.getInstance(mContext).changeMode(2);
        // Must be balanced by the unregister in onDestroy; registering the same presenter twice
        // would need another instance.
        EventBus.getDefault().register(wifiParametersSettingPresenter);
        ProjectUtil.closeTimer();
        return layout;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_wifi_parameters_setting));
    }

    /**
     * 隐藏时切换到模式1，显示时切换到模式2并关闭定时器
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ServerFactory.getInstance(mContext).changeMode(1);
        } else {
            ServerFactory.getInstance(mContext).changeMode(2);
            ProjectUtil.closeTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the base cleanup, ending event delivery to the presenter.
        EventBus.getDefault().unregister(wifiParametersSettingPresenter);
    }

}
