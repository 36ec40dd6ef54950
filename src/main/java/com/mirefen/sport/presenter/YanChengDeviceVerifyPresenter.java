package com.mirefen.sport.presenter;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.yancheng.YanChengResponse;
import com.mirefen.sport.bean.yancheng.YanChengVerifyRequest;
import com.mirefen.sport.bean.yancheng.YanChengVerifyResponse;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Terminal check of the 盐城 platform (func 10): the device (its MAC) counts as verified only when
 * the platform answers valid_flag 1. Until then the check is repeated every minute; uploads and
 * roster sync stay refused while Machine.isVerify is false.
 */
public class YanChengDeviceVerifyPresenter {
    static final long RETRY_MS = 60 * 1000;
    /** One retry loop for the whole app, even if the MAC changes several times. */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            verify();
        }
    };

    public YanChengDeviceVerifyPresenter(HomeActivity homeActivity) {
    }

    public void startCheckTimer() {
        handler.removeCallbacksAndMessages(null);
        handler.post(check);
    }

    private void verify() {
        x.http().post(new YanChengVerifyRequest().getRequestParams(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                YanChengVerifyResponse r = null;
                try {
                    r = new Gson().fromJson(YanChengResponse.getDecode(result), YanChengVerifyResponse.class);
                } catch (Exception e) {
                    XLog.e("yancheng verify parse failed:" + e.getMessage());
                }
                boolean valid = r != null && r.valid_flag == 1;
                Machine.getInstance().setVerify(valid);
                XLog.i("yancheng verify mac:" + Machine.getInstance().mac + ",valid:" + valid);
                if (!valid) {
                    ToastUtils.showShort(R.string.device_unverify);
                    handler.postDelayed(check, RETRY_MS);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e("yancheng verify error:" + ex.getMessage());
                handler.postDelayed(check, RETRY_MS);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
