/*
 * Resolves a student through an HTTP lookup and saves the first student the server returns. The
 * lookup goes either by the hex of the full card payload or by a student number, and it always
 * adds the exam event and school code from Machine. Both paths share one callback. That callback
 * tells by which argument is null whether the card number should be overwritten. Failed, empty or
 * unparsable replies only toast and log, and the ICCardCallBack gets no call.
 */
package com.mirefen.sport.rfid;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.chongqing.ChongQingRequest;
import com.mirefen.sport.bean.chongqing.ChongQingResponse;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChongQingRfid extends NormalRfid {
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
    public void doNewWork(String card) {
        ChongQingRequest chongQingRequest = new ChongQingRequest();
        chongQingRequest.CardNum = card;
        chongQingRequest.ExamEvent = Machine.getInstance().examEvent;
        chongQingRequest.SchoolCode = Machine.getInstance().schoolNum;
        RequestParams params = chongQingRequest.getRequestParams();
        // card is passed and stuId is null, so a successful reply gets the scanned card number
        // stamped on it.
        x.http().post(params, getCallBack(card, null));
    }

    @Override
    public void doNewWorkById(String stuNum) {
        ChongQingRequest chongQingRequest = new ChongQingRequest();
        chongQingRequest.StuNum = stuNum;
        // A lookup by number sends an empty CardNum next to StuNum.
        chongQingRequest.CardNum = "";
        chongQingRequest.ExamEvent = Machine.getInstance().examEvent;
        chongQingRequest.SchoolCode = Machine.getInstance().schoolNum;
        RequestParams params = chongQingRequest.getRequestParams();
        // card is null here, so the student keeps the card number the server sent.
        x.http().post(params, getCallBack(null, stuNum));
    }

    /**
     * card and stuId are captured by the returned callback; the callback only reads card, and
     * stuId has no effect on it.
     */
    public Callback.CommonCallback getCallBack(String card, String stuId) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    ChongQingResponse response = new Gson().fromJson(result, ChongQingResponse.class);
                    if (response == null) {
                        ToastUtils.showShort("解析失败");
                        XLog.i("parser data failed, response is null");
                        return;
                    }
                    // A reply the server marks as failed shows its error text and stops; nothing
                    // is saved.
                    if (!response.isSuccess()) {
                        ToastUtils.showShort(response.getErr());
                        XLog.i("req failed:" + response.getErr());
                        return;
                    }

                    // An empty or missing list stops with a toast, so get(0) below only runs when
                    // the server returned at least one student.
                    if (response.students == null || response.students.size() == 0) {
                        XLog.i("data is empty");
                        ToastUtils.showShort("没有数据返回");
                        return;
                    }
                    // Only the first returned student is used; any others are ignored.
                    Student s = response.getIStudents().get(0).makeStudent();
                    if (card != null)
                        s.setCardNum(card);
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(s);

                    if (mICCardCallBack != null)
                        mICCardCallBack.onFindStudent(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("processing data Exception:" + e);
                    // The raw reply text is shown next to the exception message.
                    ToastUtils.showShort(result + ",数据解释失败:" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only toasts, so the caller's callback never fires for this
                // request.
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
    }

}
