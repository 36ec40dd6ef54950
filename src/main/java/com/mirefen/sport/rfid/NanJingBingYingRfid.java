/*
 * Looks up students over the network by card UID. getCardNum renders the raw bytes with
 * ShopinReader.bytesToHex. doNewWork sends that value, the school number, the device MAC and a
 * signature as a GET query, then turns the reply into a Student that is stored and handed to
 * mICCardCallBack.
 */
package com.mirefen.sport.rfid;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.nanjingbingying.NanJingBingYingRequest;
import com.mirefen.sport.bean.nanjingbingying.NanJingBingYingUploadResponse;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.upload.NanJingBingYingUploader;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NanJingBingYingRfid extends NormalRfid {
    @Override
    public boolean isNet() {
        return true;
    }

    @Override
    public String getCardNum(DataEntity data) {
        byte[] cardNum = data.getData();
        return ShopinReader.bytesToHex(cardNum, 0, cardNum.length);
    }

    @Override
    public void doNewWork(final String cardNum) {
        XLog.i("find card by network, card:" + cardNum);
        NanJingBingYingRequest request = new NanJingBingYingRequest();
        // The signature is built from an empty string. The request object only holds values that
        // are then formatted into the query string, and nothing is sent as a body.
        request.sign = NanJingBingYingUploader.getSign("");
        request.deviceNum = Machine.getInstance().mac;
        request.schoolId = Machine.getInstance().schoolNum;
        // cardNum is sent as the studentId parameter.
        String u = String.format("?schoolId=%s&deviceNum=%s&studentId=%s&sign=%s", Machine.getInstance().schoolNum, Machine.getInstance().mac, cardNum, request.sign);
        RequestParams params = new RequestParams(Machine.getInstance().url + "/eduTest/index/Device/getStudentInfoByCardNum" + u);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.i("onSuccess result:" + result);
                NanJingBingYingUploadResponse response;
                try {
                    // A parse exception and a null response both show a toast.
                    response = new Gson().fromJson(result, NanJingBingYingUploadResponse.class);
                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    ToastUtils.showShort("解析失败");
                    return;
                }
                if (response == null) {
                    ToastUtils.showShort("解析失败");
                    XLog.i("parser data failed, response is null");
                    return;
                }
                // Each failure stage returns early with its own toast, so the callback fires only
                // when a full record arrives.
                if (!response.isSuccess()) {
                    ToastUtils.showShort(response.getErr());
                    XLog.i("req failed:" + response.getErr());
                    return;
                }
                if (response.serverData == null) {
                    XLog.i("data is empty");
                    ToastUtils.showShort("没有数据返回");
                    return;
                }
                Student s = response.serverData.makeStudent();
                // The queried card number is stored on the student built from the reply.
                s.setCardNum(cardNum);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                if (mICCardCallBack != null)
                    mICCardCallBack.onFindStudent(s);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.i("onError:" + ex);
                // Errors are only logged and shown as a toast, and the callback is not called.
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
