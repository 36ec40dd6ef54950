/*
 * Treats the whole card payload as a hex card number and resolves it to a student through an HTTP
 * lookup that sends the device MAC with the card. The reply comes back asynchronously. Every
 * outcome hands a Student to onFindStudent. When the platform returns none, the student is a
 * placeholder built from the card. Placeholders are saved on an unsuccessful reply or a network
 * error, but not when handling the reply throws.
 */
package com.mirefen.sport.rfid;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.cangao.CanGaoRequest;
import com.mirefen.sport.bean.cangao.CanGaoResponse;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CanGaoRfid extends NormalRfid {

    @Override
    public boolean isNet() {
        return true;
    }

    @Override
    public String getCardNum(DataEntity dataEntity) {
        byte[] rec = dataEntity.getData();
        // The hex string covers every byte, so a 4-byte payload gives 8 hex digits.
        return ShopinReader.bytesToHex(rec, 0, rec.length);
    }

    /** The student handed on for a card the platform gives no student for, keyed by the card. */
    private static Student placeholder(String card) {
        Student s = new Student();
        s.setCardNum(card);
        s.setName("");
        s.setSex("男");
        // The placeholder uses the card hex as its student number, so it can still be told apart
        // from other unknown cards.
        s.setStuNum(card);
        s.setGrade("示例乙");
        s.setClazz("示例乙");
        return s;
    }

    @Override
    public void doNewWork(String card) {
        CanGaoRequest canGaoRequest = new CanGaoRequest(Machine.getInstance().mac, card);
        RequestParams params = canGaoRequest.getRequestParams();
        // The post returns at once; the callback below runs when the reply or the error arrives,
        // and doNewWork returns nothing itself.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    CanGaoResponse response = new Gson().fromJson(result, CanGaoResponse.class);
                    // A null parse, a reply not flagged as success, or a success with no data all
                    // fall back to the placeholder.
                    if (response == null || !response.isSuccess() || response.data == null) {
                        Student s = placeholder(card);
                        // insertOrReplaceInTx writes in a transaction and replaces any row with
                        // the same key.
                        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(s);

                        if (mICCardCallBack != null)
                            mICCardCallBack.onFindStudent(s);
                        return;
                    }
                    Student s = response.data.makeStudent();
                    // The scanned hex overwrites whatever card number the platform returned, so
                    // the stored row matches what getCardNum produces.
                    s.setCardNum(card);

                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(s);

                    if (mICCardCallBack != null)
                        mICCardCallBack.onFindStudent(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("processing data Exception:" + e);
                    // On an exception the placeholder is reported but not saved, and the exception
                    // message is shown as a toast.
                    Student s = placeholder(card);
                    if (mICCardCallBack != null)
                        mICCardCallBack.onFindStudent(s);
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or HTTP error the placeholder is saved and reported, just as for an
                // unsuccessful reply, then the error text is toasted.
                Student s = placeholder(card);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(s);

                if (mICCardCallBack != null)
                    mICCardCallBack.onFindStudent(s);
                ToastUtils.showShort(ex.getMessage());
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
