package com.mirefen.sport.activity;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.presenter.FactoryResetJob;
import com.mirefen.sport.suo15.StepSerial;
import com.mirefen.sport.usb.USBHostUtil;
import com.mirefen.sport.utils.CameraUtil;

import common.lib.utils.LoadingDialog;

/**
 * 基础Activity：加载框，USB主机、433无线和摄像头的启停
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Set by a committed factory reset; the activity restarts the app through it after teardown.
     */
    public FactoryResetJob factoryResetRestart;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void showLoading() {
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.createDialog(this);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * USB主机连接
     */
    public void initHost() {
        USBHostUtil.getInstence().init((UsbManager) getSystemService(Context.USB_SERVICE), this);
        USBHostUtil.getInstence().openDevice();
    }

    public void stop() {
        USBHostUtil.getInstence().stop();
    }

    /**
     * 433无线模块，"433"设置打开时使用
     */
    public void init433() {
        if (SPUtils.getInstance().getBoolean("433", false)) {
            StepSerial.getInstence();
        }
    }

    public void stop433() {
        if (SPUtils.getInstance().getBoolean("433", false)) {
            StepSerial serial = StepSerial.getInstence();
            if (serial != null) serial.close();
        }
    }

    /**
     * 网络摄像头: the managers are always set up, since saves on 健康快车 upload recorded videos
     * through them; the camera itself is searched and connected only when "CAMERA" is on.
     */
    public void initCamera() {
        CameraUtil.getInstence().init(this);
    }

    public void stopCamera() {
        CameraUtil.getInstence().onDestroy();
    }
}
