/*
 * Shared card handling for the reader classes: deal receives each DataEntity posted on the
 * EventBus, asks the subclass's getCardNum for a card number, then either reports the bare card or
 * resolves it to a Student from the local database. Unknown cards go to doNewWork when isNet is
 * true; otherwise a temporary student is created if the Machine settings allow it. Results reach
 * the listener stored by setICCardCallBack, and close unregisters from the EventBus and drops that
 * listener. Two static helpers format raw bytes as hex text or as a zero-padded decimal number.
 */
package com.mirefen.sport.rfid;

import android.text.TextUtils;
import android.util.Log;

import com.hh.rfidlib.DataEntity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.TestUtils;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 普通的
 */
public abstract class NormalRfid implements IRfid {
    /**
     * Set by setMode; MODE_NUM makes deal stop after reporting the card.
     */
    protected int mode;
    protected ICCardCallBack mICCardCallBack;

    @Override
    public void setICCardCallBack(ICCardCallBack cardCallBack) {
        this.mICCardCallBack = cardCallBack;
    }

    @Override
    public void onSuccess(Student result) {

    }

    /**
     * 新插入
     *
     * @param card 卡号
     */
    @Override
    public void doNewWork(String card) {
        // Without isAllowTemp nothing happens and no callback fires; with it the card gets a
        // temporary student that insertOrReplace stores.
        if (Machine.getInstance().isAllowTemp) {
            Student student = StudentUtils.createTempStudent(card);
            student.setCardNum(card);
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
            if (mICCardCallBack != null) {
                mICCardCallBack.onFindStudent(student);
            }
        }
    }

    /**
     * 手动输入
     *
     * @param stuNum 学号
     */
    @Override
    public void doNewWorkById(String stuNum) {

    }

    /**
     * 设置模式
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean isNet() {
        return false;
    }

    @Override
    public boolean isCardContent() {
        return false;
    }

    @Override
    @Subscriber(mode = ThreadMode.MAIN)
    public void deal(DataEntity data) {
        String card = getCardNum(data);
        Log.i("xxx5","----------card:"+card);
        // An empty or null card number ends processing with no callback.
        if (TextUtils.isEmpty(card)) return;
        TestUtils.log("read card num:" + card);
        // 模式 0 只上报卡号
        if (mode == MODE_NUM) {
            if (mICCardCallBack != null) {
                mICCardCallBack.onFindCard(card);
            }
            return;
        }
        // The LIKE pattern matches the card anywhere in the stored value, so "123" also finds
        // "01234"; limit(1) keeps only the first match.
        List<Student> list = MyDBUtils.getDaoSession().getStudentDao()
                .queryBuilder().where(StudentDao.Properties.CardNum.like("%" + card + "%")).limit(1).list();
        Student student = null;
        if (list != null && list.size() > 0) {
            student = list.get(0);
        }

        if (student == null) {
            // Network subclasses resolve the card remotely; the offline branch repeats the base
            // doNewWork logic inline, so it runs even when a subclass with isNet false overrides
            // doNewWork.
            if (isNet()) {
                doNewWork(card);
            } else {
                if (Machine.getInstance().isAllowTemp) {
                    Student temp = StudentUtils.createTempStudent(card);
                    temp.setCardNum(card);
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(temp);
                    if (mICCardCallBack != null) {
                        mICCardCallBack.onFindStudent(temp);
                    }
                }
            }
        } else {
            if (mICCardCallBack != null) {
                mICCardCallBack.onFindStudent(student);
            }
        }


    }

    @Override
    public void close() {
        // After this, deal receives no more frames from the default EventBus, and any result still
        // arriving finds a null listener.
        EventBus.getDefault().unregister(this);
        mICCardCallBack = null;
    }

    /**
     * Formats the first capacity bytes as two uppercase hex digits each, followed by a space, e.g.
     * {0x0A, 0xB1} with 2 gives "0A B1 "; returns null for a null array or a capacity of zero or
     * less, and a capacity beyond src.length throws.
     */
    public static final String bytesToHexString(byte[] src, int capacity) {
        StringBuilder sBuilder = new StringBuilder();

        if (null != src && capacity > 0) {

            int k = 0;
            for (k = 0; k < capacity; k++) {
                String hv;
                int v = src[k] & 0xff;

                hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sBuilder.append(0);
                }
                sBuilder.append(hv);
                sBuilder.append(" ");
            }

            return sBuilder.toString().toUpperCase();

        } else {
            return null;
        }


    }

    /**
     * Reads the bytes as one big-endian unsigned number and prints it in decimal with at least ten
     * digits, e.g. {0x01, 0x00} gives 256 and "0000000256"; with more than eight bytes only the
     * last eight remain in the long.
     */
    public static final String bytesToHex(byte[] b) {
        long res = 0;
        for (int i = 0; i < b.length; i++) {
            res = (res << 8) + (b[i] & 0xff);
        }
        return String.format("%010d", res);
    }
}
