/*
 * Screen for the debug tool, whose UI logic lives in DebugToolPresenter. While shown, it closes
 * the USB server from ServerFactory and clears the serial port manager, leaving the hardware ports
 * free for the tool. When hidden, it clears the serial ports again, reopens the server with empty
 * success and error handlers, and reapplies the card reader type.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.serial.SerialPortManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.presenter.DebugToolPresenter;
import com.mirefen.sport.usb.Operation;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.view.Headlayout;

public class DebugToolFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frg_debug_tool, container, false);
        // Runs the visible path once before the presenter is created, so the ports are released as
        // the screen first appears.
        onHiddenChanged(false);
        new DebugToolPresenter(this, layout);
        return layout;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_debug_tool));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Closing the server and clearing the serial port manager releases both for the debug
            // tool while it is shown.
            ServerFactory.getInstance(mContext).close();
            SerialPortManager.getInstance().clear();
        } else {
            SerialPortManager.getInstance().clear();
            ServerFactory.getInstance(mContext).open(new Operation() {
                @Override
                public void openSucc() {
                }

                @Override
                public void openErr(String err) {
                }
            });

            // Sets the reader type to its current value, reapplying it after the ports were
            // cleared and reopened.
            Machine.getInstance().setReadCardType(Machine.getInstance().readCardType);
        }
    }
}
