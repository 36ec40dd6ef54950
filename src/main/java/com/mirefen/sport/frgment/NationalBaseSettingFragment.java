/*
 * Base settings screen that inflates one layout and binds three presenters to it: general
 * settings, IC card reader and printer. When the screen is hidden or shown, the change is
 * forwarded to the general presenter and the shared ServerFactory instance is closed; hiding also
 * calls ServerFactory.init() afterwards. Clicking the title opens the About dialog only when
 * isShowVersionInfo is set.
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
import com.mirefen.sport.presenter.ICCardReaderSettingPresenter;
import com.mirefen.sport.presenter.NationalBaseSettingPresenter;
import com.mirefen.sport.presenter.PrinterSettingPresenter;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.view.Headlayout;

public class NationalBaseSettingFragment extends BaseFragment {

    NationalBaseSettingPresenter presenter;
    ICCardReaderSettingPresenter readCardPresenter;
    PrinterSettingPresenter printerSettingPresenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_national_base_setting, container, false);
        // Each presenter gets this fragment and the same root view, so all three work on widgets
        // of one layout.
        presenter = new NationalBaseSettingPresenter(this, view);
        readCardPresenter = new ICCardReaderSettingPresenter(this, view);
        printerSettingPresenter = new PrinterSettingPresenter(this, view);
        return view;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.home_button_base_setting));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the general settings presenter is told about visibility changes; the card reader
        // and printer presenters are not.
        presenter.onHiddenChanged(hidden);
        // Both branches close the current ServerFactory instance; only the hidden branch
        // re-initialises it.
        if (hidden) {
            ServerFactory.getInstance(MyApplication.getContext()).close();
            ServerFactory.init();
        } else {
            ServerFactory.getInstance(MyApplication.getContext()).close();
        }
    }

    @Override
    public void onTitleClick() {
        if(Machine.getInstance().isShowVersionInfo)
            new AboutusDialog(getContext()).show();
    }
}
