/*
 * Resolves a card or student number through a platform endpoint built from Machine's URL, posting
 * it as a form field together with the device MAC. getCardNum accepts only 15-digit decimal card
 * numbers. The shared callback turns a reply with code "2" into a saved Student and reports it.
 * Any other code is reported as a failure with the server message. An exception during handling
 * makes it re-read the reply as an error shape.
 */
package com.mirefen.sport.rfid;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HuaYiRfid extends NormalRfid {
    public HuaYiRfid() {
        super();
    }

    @Override
    public boolean isNet() {
        return true;
    }


    @Override
    public void doNewWork(final String card) {
        // With no URL configured, nothing is sent and no callback fires.
        if (TextUtils.isEmpty(Machine.getInstance().getUrl())) {
            return;
        }

        // The empty check uses getUrl(), while the address is built from the url field.
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        ToastUtils.showShort(card);
        // The card number is also shown as a toast before sending.
        params.addBodyParameter("card", card);
        params.addBodyParameter("mac", Machine.getInstance().getMac());
        // The Content-Type header is set explicitly on top of the body parameters.
        params.addHeader("Content-Type", "text/html; charset=UTF-8");

        x.http().post(params, getCommonCallBack());

    }

    @Override
    public void doNewWorkById(final String stuNum) {
        if (TextUtils.isEmpty(Machine.getInstance().getUrl())) {
            return;
        }

        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());

        // A lookup by number sends stuno in place of card.
        params.addBodyParameter("stuno", stuNum);

        params.addBodyParameter("mac", Machine.getInstance().getMac());

        params.addHeader("Content-Type", "text/html; charset=UTF-8");

        x.http().post(params, getCommonCallBack());
    }

    /**
     * Adds a slash only when the base lacks one, so "base" and "base/" both end in
     * "base/statistic/result/student".
     */
    private String getMethod() {
        if (Machine.getInstance().url.endsWith("/"))
            return "statistic/result/student";
        else return "/statistic/result/student";
    }

    public Callback.CommonCallback<String> getCommonCallBack() {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    HYData data = new Gson().fromJson(result, HYData.class);
                    // A null parse reports nothing to the callback.
                    if (data != null) {
                        // Code "2" means a student record is present. If code or data is null, the
                        // resulting NullPointerException goes to the catch below.
                        if (data.getCode().equals("2")) {
                            Student s = new Student();
                            HYUser user = data.getData();
                            s.setStuNum(user.getStuno());
                            s.setName(user.getName());
                            s.setCardNum(user.getCard());
                            s.setSex(user.getSex());
                            // The server's uid is stored as the student's xueji field.
                            s.setXueji(user.getUid());
                            // getAgestr turns the numeric grade into a grade name.
                            s.setGrade(user.getAgestr());
                            s.setClazz(user.getClassname());

                            MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(s);

                            if (mICCardCallBack != null)
                                mICCardCallBack.onFindStudent(s);
                        } else {
                            if (mICCardCallBack != null)
                                mICCardCallBack.onFindFailed(data.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // The fallback parses the error form; with code "2" the exception message is reported.
                    HYErr err = new Gson().fromJson(result, HYErr.class);
                    // If the error form's code is not "2", its message is reported. A code of "2"
                    // means the reply looked successful, so the exception's own message is
                    // reported.
                    if (!err.getCode().equals("2")) {
                        if (mICCardCallBack != null)
                            mICCardCallBack.onFindFailed(err.getMsg());
                    } else if (mICCardCallBack != null) {
                        mICCardCallBack.onFindFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error is reported as a failure with its message.
                if (mICCardCallBack != null)
                    mICCardCallBack.onFindFailed(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
    }

    @Override
    public boolean isCardContent() {
        // This reader reports that it does not take student data from the card content.
        return false;
    }

    @Override
    public String getCardNum(DataEntity dataEntity) {
        // bytesToTen renders the payload as a decimal string.
        String card = ShopinReader.bytesToTen(dataEntity.getData(), 0, dataEntity.getData().length);
        // Only a 15-character number without a run of eight zeros is accepted; anything else
        // returns null and no lookup follows.
        if (card.length() == 15 && !card.contains("00000000")) {
            return card;
        }
        return null;
    }

    /**
     * The successful reply shape: code, msg, and the student under data. Gson fills the fields by
     * name.
     */
    public class HYData {
        String code;
        String msg;
        HYUser data;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public HYUser getData() {
            return data;
        }

        public void setData(HYUser data) {
            this.data = data;
        }


    }

    /**
     * The student record in a reply; the field names match the JSON keys.
     */
    public class HYUser {
        public String tag;
        public String stuno;
        public String card;
        public String name;
        public String age;//1一年级//一年级
        public String sex;
        public String gid;
        public String uid;
        public String classname;

        public String getStuno() {
            return stuno;
        }

        public void setStuno(String stuno) {
            this.stuno = stuno;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * A null gid is replaced by age, and that changes the stored gid. For example, gid null
         * and age "3" gives the third grade name. Values outside "1"–"9" give the fallback text.
         * If both are null, the switch on a null string throws a NullPointerException.
         */
        public String getAgestr() {
            if (gid == null)
                gid = age;
            switch (gid) {
                case "1":
                    return "一年级";
                case "2":
                    return "二年级";
                case "3":
                    return "三年级";
                case "4":
                    return "四年级";
                case "5":
                    return "五年级";
                case "6":
                    return "六年级";
                case "7":
                    return "七年级";
                case "8":
                    return "八年级";
                case "9":
                    return "九年级";
                default:
                    return "示例丙";
            }

        }


    }

    /**
     * The error reply shape, holding only code and msg; it is used when the full shape cannot be
     * handled.
     */
    public class HYErr {
        String code;
        String msg;

        public HYErr() {
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
