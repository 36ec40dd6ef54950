/*
 * Shows the log analysis screen: the presenter gets the inflated root view, the header gets a
 * fixed title, and the channel button pops up the device's local IP address in a dialog without
 * buttons. The presenter is set up each time the fragment is shown and cleared each time it is
 * hidden.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.presenter.LogAnalyzePresenter;
import com.mirefen.sport.utils.SystemUtils;
import com.mirefen.sport.view.Headlayout;

public class LogAnalyzeFragment extends BaseFragment {
    protected View view;
    LogAnalyzePresenter logAnalyzePresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frg_log_analyze, container, false);
        ButterKnife.bind(this, view);
        // onHiddenChanged uses this presenter without a null check, so it has to be created here
        // before any visibility change.
        logAnalyzePresenter = new LogAnalyzePresenter(this, view);
        return view;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_log_analyze));
    }

    @Override
    public void onChannelClickListener() {
        new CommonDialog(mContext).setTitle(mContext.getString(R.string.ui_ip_address))
                .setTip(SystemUtils.getLocalIpAddress())
                .hideButtons()
                .show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            logAnalyzePresenter.init();
        } else {
            logAnalyzePresenter.clear();
        }
        // A garbage collection is requested after both init and clear.
        System.gc();
    }

}
