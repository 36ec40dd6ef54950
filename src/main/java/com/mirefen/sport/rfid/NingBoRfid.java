/*
 * Resolves cards and typed student numbers that are not in the local table by asking a remote HTTP
 * service. Because isNet returns true, NormalRfid.deal hands unknown cards to doNewWork, while
 * doNewWorkById serves manual entry. Both build an RSA-signed query through NBPost and send it
 * with xUtils as a GET to Machine's url. They parse the JSON reply with Gson into BaseResponse and
 * NBUser, save the resulting Student and pass it to the inherited mICCardCallBack. Server and
 * transport failures reach the same callback's onFindFailed.
 */
package com.mirefen.sport.rfid;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.Base64Utils;
import com.mirefen.sport.utils.RSAUtils;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 宁波
 */
public class NingBoRfid extends NormalRfid {
    // 私钥
    public static final String PRIVATEKEY = "YOUR_RSA_PRIVATE_KEY";

    @Override
    public boolean isCardContent() {
        return false;
    }
    
    /**
     * 获取读卡器获取的卡号
     * @return
     */
    @Override
    public String getCardNum(DataEntity data) {
        // Passes the whole frame, from offset 0 to its full length, to the rfidlib reader's
        // bytesToHex helper; the result is both the key NormalRfid.deal searches for and the cid
        // sent to the server.
        return com.hh.rfidlib.ShopinReader.bytesToHex(data.getData(), 0, data.getData().length);
    }

    @Override
    public boolean isNet() {
        // Returning true makes NormalRfid.deal send cards missing from the local table to
        // doNewWork below instead of creating a temporary student.
        return true;
    }

    /**
     * Left empty, so results reach the caller only through mICCardCallBack.
     */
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
        // Without a configured server address the lookup ends here and no callback fires, so an
        // unknown card gets no reply.
        if (TextUtils.isEmpty(Machine.getInstance().url)){
            return;
        }
        // With sid null, NBPost takes its card branch, giving a query of the form
        // cid=<card>&device=<mac>&method=10000&sign=<encoded signature>.
        String url = Machine.getInstance().url + "?" + new NBPost("10000", null, Machine.getInstance().mac, card).toString();
        RequestParams requestParams = new RequestParams(url);
        Log.e("宁波", requestParams.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("宁波", result);
                // Gson fills BaseResponse by field name, so err, msg_id and profile must match the
                // JSON keys; if the parsed result is null, no callback is made.
                BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
                if (response != null) {
                    // Only err equal to "0" counts as success; the profile's sid becomes both
                    // student number and xueji, and the scanned card is stored so the next read of
                    // this card is found locally by NormalRfid.deal.
                    if (response.getErr().equals("0")) {
                        Student student = new Student();
                        NBUser user = response.getProfile();
                        student.setStuNum(user.getSid());
                        student.setName(user.getName());
                        student.setCardNum(card);
                        student.setSex(user.getSex());
                        // 学籍号设为学号
                        student.setXueji(user.getSid());
                        student.setGrade(user.getSchool_name());
                        student.setClazz(user.getClass_name());
                        MyDBUtils.getDaoSession().getStudentDao().save(student);
                        if (mICCardCallBack != null) {
                            mICCardCallBack.onFindStudent(student);
                        }
                    } else {
                        if (mICCardCallBack != null) {
                            // The failure text is err followed directly by msg_id, e.g. err "1"
                            // and msg_id "02" give "102".
                            mICCardCallBack.onFindFailed(response.getErr() + response.getMsg_id());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mICCardCallBack != null) {
                    // Transport failures are reported with the exception's message, which may be
                    // null.
                    mICCardCallBack.onFindFailed(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 手动输入
     *
     * @param stuNum 学号
     */
    @Override
    public void doNewWorkById(final String stuNum) {
        if (TextUtils.isEmpty(Machine.getInstance().url)){
            return;
        }
        // Passing a sid and no card selects NBPost's sid branch:
        // device=<mac>&method=10000&sid=<stuNum>&sign=<encoded signature>.
        String url = Machine.getInstance().url + "?" + new NBPost("10000", stuNum, Machine.getInstance().mac, null).toString();
        RequestParams requestParams = new RequestParams(url);
        Log.e("宁波", requestParams.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("宁波", result);
                BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
                if (response != null) {
                    if (response.getErr().equals("0")) {
                        Student student = new Student();
                        NBUser user = response.getProfile();
                        // Unlike doNewWork, the typed stuNum rather than the server's sid is
                        // stored, and no card number is set, so this student is not found by the
                        // card search in NormalRfid.deal.
                        student.setStuNum(stuNum);
                        student.setName(user.getName());
                        student.setSex(user.getSex());
                        // 学籍号设为学号
                        student.setXueji(stuNum);
                        student.setGrade(user.getSchool_name());
                        student.setClazz(user.getClass_name());
                        MyDBUtils.getDaoSession().getStudentDao().save(student);
                        if (mICCardCallBack != null) {
                            mICCardCallBack.onFindStudent(student);
                        }
                    } else {
                        if (mICCardCallBack != null) {
                            mICCardCallBack.onFindFailed(response.getErr() + response.getMsg_id());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mICCardCallBack != null) {
                    mICCardCallBack.onFindFailed(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Reply envelope: err holds the status code, msg_id an extra code appended to failure
     * messages, and profile the student data read on success.
     */
    public class BaseResponse {
        String err;
        String msg_id;
        NBUser profile;

        /**
         * 请求是否成功，0成功，其余失败
         *
         * @return
         */
        public String getErr() {
            return err;
        }

        public void setErr(String err) {
            this.err = err;
        }

        public NBUser getProfile() {
            return profile;
        }

        public void setProfile(NBUser profile) {
            this.profile = profile;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }
    }

    /**
     * Student profile from the server; only name, sex, sid, school_name and class_name are copied
     * into Student, with the school going into grade and the class into clazz.
     */
    class NBUser {
        String bith;
        // 学生的班级
        String class_name;
        String name;
        // 学生的学校
        String school_name;
        String sex;
        String sid;

        public String getBith() {
            return bith;
        }

        public void setBith(String bith) {
            this.bith = bith;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }
    }

    /**
     * Builds the signed query for one lookup; sid being null or not decides between the card form
     * and the student-number form in both the constructor and toString, so the fields sent always
     * match the fields signed.
     */
    class NBPost {
        String method, sid, sign, device, cid;

        public NBPost(String method, String sid, String mac, String cid) {
            // The signed text lists the fields in alphabetical key order without sign, e.g. sid
            // "123" and mac "AA" sign "device=AA&method=10000&sid=123"; the Base64 signature is
            // URL-encoded because it goes into a query string, where +, / and = would otherwise be
            // altered.
            if (sid != null) {
                this.method = method;
                this.sid = sid;
                device = mac;
                try {
                    // 对数据进行签名
                    sign = Base64Utils.encode(RSAUtils.sign(("device=" + device + "&method=" + method + "&sid=" + sid).getBytes(), PRIVATEKEY));
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.method = method;
                this.cid = cid;
                device = mac;
                try {
                    // 对数据进行签名
                    sign = Base64Utils.encode(RSAUtils.sign(("cid=" + cid + "&device=" + device + "&method=" + method).getBytes(), PRIVATEKEY));
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        @Override
        public String toString() {
            // The query is the signed text with &sign= appended, in the same key order.
            if (sid == null) {
                return "cid=" + cid + "&device=" + device + "&method=" + method + "&sign=" + sign;
            } else {
                return "device=" + device + "&method=" + method + "&sid=" + sid + "&sign=" + sign;
            }
        }
    }


}
