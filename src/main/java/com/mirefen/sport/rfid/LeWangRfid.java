/*
 * Gets a student from a server using the card id. getCardNum turns the whole raw read into a
 * string with ShopinReader.bytesToHex. doNewWork posts a signed JSON request with the device MAC,
 * school code, card id and, when it is numeric, the exam event. A reply with ServerNo 200 and
 * non-null ServerData becomes a Student, tagged with the card and saved. The Student is then
 * passed to mICCardCallBack; any other outcome is only logged and shown in a toast.
 */
package com.mirefen.sport.rfid;

import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.lewang.LeWangRequest;
import com.mirefen.sport.bean.lewang.LeWangUploadResponse;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.upload.LeWangUploader;
import com.mirefen.sport.utils.MyRegexUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LeWangRfid extends NormalRfid {
    @Override
    public boolean isNet() {
        return true;
    }

    @Override
    public String getCardNum(DataEntity data) {
        byte[] rec = data.getData();
        return ShopinReader.bytesToHex(rec, 0, rec.length);
    }

    @Override
    public void doNewWork(final String card) {
        XLog.i("find card by network, card:" + card);
        LeWangRequest request = new LeWangRequest();
        request.deviceNum = Machine.getInstance().mac;
        request.schoolCode = Machine.getInstance().schoolNum;
        request.studentId = card;
        // examEvent is parsed only when the digit check passes, so non-numeric text never reaches
        // parseInt. Otherwise the field keeps its default.
        if (MyRegexUtils.checkIsDigit(Machine.getInstance().examEvent)){
            request.examEvent = Integer.parseInt(Machine.getInstance().examEvent);
            Log.i("xxx","ok examEvent:" + request.examEvent);
        }
        // The slash test gives exactly one '/' before the path, whether or not the configured base
        // ends in one.
        String url = (Machine.getInstance().url.endsWith("/") ?
                (Machine.getInstance().url + "api/Device/getStudentInfo") :
                (Machine.getInstance().url + "/api/Device/getStudentInfo"));
        Log.i("xxx","url:" + url);
        RequestParams params = new RequestParams(url);
        // The sign is worked out over the JSON before the sign field is set, and the body is then
        // serialized again with it. Setting it earlier would change the content that was signed.
        String json = new Gson().toJson(request);
        String sign = LeWangUploader.getSign(json);
        request.setSign(sign);
        params.setBodyContent(new Gson().toJson(request));

        // The post is asynchronous, so doNewWork returns at once and the card string captured here
        // is used later in onSuccess.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LeWangUploadResponse response;
                XLog.i("onSuccess result:" + result);
                try {
                    // Malformed JSON is caught here so a bad reply shows a toast instead of
                    // throwing out of the callback.
                    response = new Gson().fromJson(result, LeWangUploadResponse.class);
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

                // Any code other than 200 shows the server's own error text and stops.
                if (response.getServerNo() != 200) {
                    ToastUtils.showShort(response.getErr());
                    XLog.i("req failed:" + response.getErr());
                    return;
                }
                if (response.ServerData == null) {
                    XLog.i("data is empty");
                    ToastUtils.showShort("没有数据返回");
                    return;
                }
                Student s = response.ServerData.makeStudent();
                // The card id is set on the student so the saved row records which card was
                // scanned.
                s.setCardNum(card);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                // Without a registered callback the student is still saved but nobody is told.
                if (mICCardCallBack != null) {
                    mICCardCallBack.onFindStudent(s);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.i("onError:" + ex);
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
