/*
 * Settings screen that builds its view and hands it to three presenters covering general settings,
 * card-reader settings and printer settings. Showing the screen closes the serial server and
 * checks the configured serial ports for clashes; hiding it hides the platform view, closes and
 * reinitialises the server factory and reinitialises printing with the home activity, so new
 * settings take effect. A title click opens the about dialog only when version info is enabled.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.dialog.AboutusDialog;
import com.mirefen.sport.presenter.BaseSettingPresenter;
import com.mirefen.sport.presenter.ICCardReaderSettingPresenter;
import com.mirefen.sport.presenter.PrinterSettingPresenter;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.PrintUtil;
import com.mirefen.sport.version.VersionUtil;
import com.mirefen.sport.view.Headlayout;

public class BaseSettingFragment extends BaseFragment {
    BaseSettingPresenter presenter;
    ICCardReaderSettingPresenter readCardPresenter;
    PrinterSettingPresenter printerSettingPresenter;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_base_setting, container, false);

        // Runs the shown-state branch before the presenters exist; that branch does not use the
        // presenter, while the hidden branch does and so needs onCreateView to have finished.
        onHiddenChanged(false);
        presenter = new BaseSettingPresenter(this, view);
        readCardPresenter = new ICCardReaderSettingPresenter(this, view);
        printerSettingPresenter = new PrinterSettingPresenter(this, view);
        VersionUtil.updata(getContext());
        return view;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.home_button_base_setting));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Leaving the screen hides the platform view, closes and re-creates the server factory and
        // reinitialises printing, in that order, so the new settings are used.
        if (hidden) {
            presenter.hidePlatform();
            ServerFactory.getInstance(MyApplication.getContext()).close();
            ServerFactory.init();
            PrintUtil.init(mHomeActivity);
        } else {
            // Showing the screen closes the server and checks the configured serial ports for
            // clashes.
            ServerFactory.getInstance(MyApplication.getContext()).close();
            checkHasSerialConflict();
        }
    }

    @Override
    public void onTitleClick() {
        // Replaces the base IP-address dialog; with version info disabled a title click does
        // nothing.
        if (Machine.getInstance().isShowVersionInfo) {
            new AboutusDialog(getContext()).show();
        }
    }
}
