/*
 * Screen for finding Bluetooth printers, with scanning and listing handled by
 * BluetoothPrinterPresenter built over the inflated view. On creation it asks for coarse and fine
 * location permissions and ignores any exception that request throws. Going back returns to the
 * previous fragment, and onDestroy has the presenter unregister its receiver.
 */
package com.mirefen.sport.frgment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.presenter.BluetoothPrinterPresenter;
import com.mirefen.sport.view.Headlayout;

import common.lib.utils.RxPermissionsUtil;

public class FrgSearchBluetoothPrinter extends BaseFragment {

    private BluetoothPrinterPresenter bluetoothPrinterPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_search_bluetooth_printer,container,false);
        // The presenter is created for each new view, and this field lets onDestroy release it
        // later.
        bluetoothPrinterPresenter = new BluetoothPrinterPresenter(view);
        try {
            // Any exception from the permission request is swallowed, so the screen still opens.
            RxPermissionsUtil.requestPermissions(mHomeActivity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }catch (Exception ignored){}
        return view;
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_bluetooth_printer));
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver the presenter registers, so it is released when the fragment is
        // destroyed.
        bluetoothPrinterPresenter.unregisterReceiver();
    }
}
