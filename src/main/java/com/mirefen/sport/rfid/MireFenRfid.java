/*
 * Turns raw RFID card reads into either a card number or a stored Student. getCardNum chooses by
 * data length: 4-byte reads become a formatted UID using two SharedPreferences switches, 10-byte
 * reads are taken as text, and any other length is parsed as card contents by wuhan or dongBei,
 * depending on Machine.appType. doNewWork resolves a card number over the network: it posts an
 * SM4-encrypted, SM3-signed query and turns the decrypted reply into a local Student. The parsers
 * read fixed layouts into a Student, write it through the greenDAO StudentDao and hand it to
 * mICCardCallBack.
 */
package com.mirefen.sport.rfid;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.peizheng.CardInfo;
import com.mirefen.sport.bean.peizheng.PZQuery;
import com.mirefen.sport.bean.peizheng.PZResponse;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.crypt.SM3Digest;
import com.mirefen.sport.crypt.SM4Utils;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.utils.StudentUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MireFenRfid extends NormalRfid {
    @Override
    public String getCardNum(DataEntity data) {
        // Both switches are read on every call, so a changed preference applies to the next card
        // without a restart.
        boolean isHigh2Low = SPUtils.getInstance().getBoolean("HIGH2LOW", false);
        boolean isHex2Ten = SPUtils.getInstance().getBoolean("HEX2TEN", true);


        byte[] byId = data.getData();
        String cardNum;
        // A 4-byte read is a bare UID; with HIGH2LOW on, the bytes are reversed before formatting,
        // e.g. 01 02 03 04 becomes 04 03 02 01.
        if (byId.length == 4) {
            byte[] inverse = new byte[4];
            if (isHigh2Low) {
                for (int i = 0; i < inverse.length; i++)
                    inverse[i] = data.getData()[inverse.length - 1 - i];
            } else
                inverse = data.getData();
            // HEX2TEN picks which ShopinReader formatter renders the bytes, and the result is also
            // shown as a toast.
            cardNum = isHex2Ten ? ShopinReader.bytesToHex(inverse, 0, inverse.length) : ShopinReader.byte2HexStr(inverse, "");
            ToastUtils.showShort(cardNum);
            return cardNum;
        } else if (byId.length == 10) {
            cardNum = new String(byId);
            Log.e("卡号", cardNum);
            return cardNum;
        } else {
            // Any other length carries student data on the card; appType 1 selects the dongBei
            // layout and every other value selects the wuhan layout.
            if (Machine.getInstance().appType != 1)
                wuhan(byId);
            else
                dongBei(byId);
            // Null tells the caller there is no card number; any parsed student has already gone
            // out through mICCardCallBack.
            return null;
        }
    }

    @Override
    public boolean isNet() {
        return false;
    }

    @Override
    public void doNewWork(String cardNum) {
        // Only Wi-Fi counts as connected here; without it the lookup is skipped and the card
        // number is shown as a toast.
        if (!NetworkUtils.isWifiConnected()) {
            ToastUtils.showShort("网络异常，卡号" + cardNum);
            return;
        }
        final Gson gson = new Gson();
        final PZQuery query = new PZQuery();
        query.setCardid(cardNum);
        String url = Machine.getInstance().url;
        String token = SPUtils.getInstance().getString("TOKEN");
        final RequestParams params = new RequestParams(url + "/business/queryBasicInfo");
        params.addHeader("Token", token);
        params.addHeader("Content-Type", "text/plain");
        // The query JSON is encrypted with SM4 in CBC mode. The SM3 signature is computed over the
        // ciphertext rather than the plaintext, so the sign header and the body must both come
        // from the same encryptdata.
        String plainText = gson.toJson(query);
        String sm4_Key = "SM4_KEY_16_BYTES";
        final SM4Utils sm4Utils = new SM4Utils();
        sm4Utils.SetSecretKey(sm4_Key);
        String encryptdata = sm4Utils.encryptData_CBC(plainText);
        String sign = SM3Digest.signEncode(encryptdata);
        //添加验签头
        params.addHeader("sign", sign);
        params.setBodyContent(encryptdata);
        // The reply handler runs later and captures gson and sm4Utils, so the reply is decrypted
        // with the key set up here.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PZResponse<String> response = gson.fromJson(result, new TypeToken<PZResponse<String>>() {
                }.getType());
                // A successful response carries resultData, which is itself SM4 ciphertext holding
                // the CardInfo JSON.
                if (response.isSuccess()) {
                    String value = sm4Utils.decryptData_CBC(response.getResultData());
                    CardInfo cardInfo = gson.fromJson(value, CardInfo.class);
                    if (cardInfo != null) {
                        CardInfo.CardUserinfo cardUserinfo = cardInfo.getAccountinfo().getCardUserinfo();
                        // The lookup uses idserial as the student number; an existing row is
                        // passed on as it is and is not updated from the card data.
                        Student student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.eq(cardUserinfo.getIdserial())).unique();
                        if (student == null) {
                            student = new Student();
                            student.setStuNum(cardUserinfo.getIdserial());
                            student.setSex(cardUserinfo.getSex());
                            student.setName(cardUserinfo.getUsername());
                            String departname = cardUserinfo.getDepartname();
                            // departname is split on '-'. Two parts give the school and use the
                            // second part for both grade and class. Three parts give school, grade
                            // and class. Four parts join the last two, e.g. A-B-C-D gives school
                            // A, grade B and class C-D. Any other count leaves school, grade and
                            // class unset.
                            if (departname.contains("-")) {//有人是用 - 做分割符
                                String[] departnames = departname.split("-");
                                switch (departnames.length) {
                                    case 2:
                                        student.setSchoolName(departnames[0]);
                                        student.setGrade(departnames[1]);
                                        student.setClazz(departnames[1]);
                                        break;
                                    case 3:
                                        student.setSchoolName(departnames[0]);
                                        student.setGrade(departnames[1]);
                                        student.setClazz(departnames[2]);
                                        break;
                                    case 4:
                                        student.setSchoolName(departnames[0]);
                                        student.setGrade(departnames[1]);
                                        student.setClazz(departnames[2] + "-" + departnames[3]);
                                        break;
                                }
                            } else {
                                // Without a '-', the grade comes from the card's grade field and
                                // the whole department name becomes the class.
                                student.setGrade(cardUserinfo.getGrade());
                                student.setClazz(cardUserinfo.getDepartname());
                            }
                            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
                        }
                        // The callback fires both for a student found in the database and for one
                        // just created.
                        if (mICCardCallBack != null)
                            mICCardCallBack.onFindStudent(student);
                    }
                } else {
                    ToastUtils.showShort(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP failures only show the exception message, and no callback is
                // made.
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

    /**
     * Parses '#'-separated UTF-8 card text: field 0 is the student number, 1 the name, 2 the sex,
     * 4 the grade and 5 the class, while field 3 is skipped. For example, 'S1#N#M#x#3#7' gives
     * grade 3 and class 7, and a three-field record falls back to StudentUtils.TEMP for both.
     */
    private void wuhan(byte[] rec) {
        String stuNum, name, sex, grade, clazz;
        try {
            Log.e("卡内容", ConvertUtils.bytes2HexString(rec));
            String rexcStr = new String(rec, StandardCharsets.UTF_8);
            String[] arr = rexcStr.trim().split("#");
            // With fewer than three fields the record is only logged, and no callback is made.
            if (arr.length < 3) {
                Log.e("读卡", "数据错误 arr length:" + arr.length);
                return;
            }
            stuNum = arr[0];
            name = arr[1];
            sex = arr[2];
            grade = arr.length > 4 ? arr[4] : "";
            clazz = arr.length > 5 ? arr[5] : "";

            Student s = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                    .where(StudentDao.Properties.StuNum.eq(stuNum)).unique();
            // A student already stored under this number wins; the card data is used only to
            // create a row that is missing.
            if (s == null) {
                s = new Student();
                s.setStuNum(stuNum);
                s.setSex(sex);
                s.setName(name);
                s.setGrade(grade.length() > 0 ? grade : StudentUtils.TEMP);
                s.setClazz(clazz.length() > 0 ? clazz : StudentUtils.TEMP);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
            }
            if (mICCardCallBack != null)
                mICCardCallBack.onFindStudent(s);
        } catch (Exception e) {
            // Any exception, including a database failure, is only printed, and the callback is
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Fixed layout: bytes 0-15 hold the zero-padded student number, 16-17 the sex and 18-31 the
     * name, both in GB2312. Grade and class get a fixed school name. rec needs at least 18 bytes,
     * or copyOfRange throws.
     */
    private void guangzhou(byte[] rec) {
        //前16个是学号
        int position = 12;
        byte[] xuehao = Arrays.copyOf(rec, 16);
        // Scans back from byte 15 for the last non-zero byte to drop the zero padding. If bytes 1
        // to 15 are all zero, position stays 12 and 13 bytes are kept.
        for (int i = xuehao.length - 1; i > 0; i--) {
            if (xuehao[i] != 0) {
                position = i;
                break;
            }
        }
        //前面是学号
        xuehao = Arrays.copyOf(rec, position + 1);
        //16-18 是性别,18-32 是名字
        byte[] sexB = Arrays.copyOfRange(rec, 16, 18);
        byte[] namebc = Arrays.copyOfRange(rec, 18, 32);

        Student s = new Student();
        s.setStuNum(new String(xuehao));

        try {
            s.setSex(new String(sexB, "gb2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        s.setGrade("培正学院");
        s.setClazz("培正学院");

        // The name gets the same trailing-zero trim; if bytes 1 to 13 of it are all zero, the name
        // stays unset.
        for (int i = namebc.length - 1; i > 0; i--) {
            if (namebc[i] != 0) {
                try {
                    s.setName(new String(Arrays.copyOf(namebc, i + 1), "gb2312"));
                    break;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // The row is written with insertOrReplace without first looking up an existing student.
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
        if (mICCardCallBack != null)
            mICCardCallBack.onFindStudent(s);
    }

    /**
     * Layout: bytes 0-15 hold the student number padded with 0xFF, 16-31 the zero-padded GB2312
     * name, 32-33 the sex, and byte 34 a college code that getName turns into the class. rec needs
     * at least 35 bytes.
     */
    private void heilongjiang(byte[] rec) {
        byte[] stuNum = Arrays.copyOf(rec, 16);
        byte[] name = Arrays.copyOfRange(rec, 16, 32);
        byte[] sex = Arrays.copyOfRange(rec, 32, 34);
        // Masking with 0xFF reads the code as unsigned, so 0x83 becomes 131 rather than -125.
        String grade = getName(rec[34] & 0xFF);

        Student s = new Student();
        for (int i = stuNum.length - 1; i > 0; i--) {
            // The padding here is 0xFF, which is -1 as a Java byte; if bytes 1 to 15 are all
            // padding, the student number stays unset.
            if (stuNum[i] != -1) {
                s.setStuNum(new String(Arrays.copyOf(stuNum, i + 1)));
                break;
            }
        }
        try {
            s.setSex(new String(sex, "gb2312").trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        s.setGrade("哈工大");
        s.setClazz(grade);

        for (int i = name.length - 1; i > 0; i--) {
            if (name[i] != 0) {
                try {
                    s.setName(new String(Arrays.copyOf(name, i + 1), "gb2312"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        MyDBUtils.getDaoSession().getStudentDao().save(s);
        if (mICCardCallBack != null) {
            mICCardCallBack.onFindStudent(s);
        }
    }

    /**
     * Another fixed layout: the name is in bytes 0-15, the sex in 16-17 and the student number in
     * 32-47. Name and number are zero-padded, and grade and class get a fixed school name.
     */
    private void wanli(byte[] rec) {
        byte[] name = Arrays.copyOf(rec, 16);
        byte[] stuNum = Arrays.copyOfRange(rec, 32, 48);
        byte[] sex = Arrays.copyOfRange(rec, 16, 18);


        Student s = new Student();
        for (int i = stuNum.length - 1; i > 0; i--) {
            if (stuNum[i] != 0) {
                s.setStuNum(new String(Arrays.copyOf(stuNum, i + 1)));
                break;
            }
        }
        try {
            s.setSex(new String(sex, "gb2312").trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        s.setGrade("万里学院");
        s.setClazz("万里学院");

        for (int i = name.length - 1; i > 0; i--) {
            if (name[i] != 0) {
                try {
                    s.setName(new String(Arrays.copyOf(name, i + 1), "gb2312"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        MyDBUtils.getDaoSession().getStudentDao().save(s);
        if (mICCardCallBack != null) {
            mICCardCallBack.onFindStudent(s);
        }
    }

    /**
     * Maps a college code to its name; any code not listed, including 0, returns the default name.
     */
    public String getName(int bianhao) {
        String mzName = "未知学院";
        switch (bianhao) {

            case 1:
                mzName = "航天学院";
                break;
            case 2:
                mzName = "机电工程学院";
                break;
            case 3:
                mzName = "材料科学与工程学院";
                break;
            case 4:
                mzName = "能源科学与工程学院";
                break;
            case 5:
                mzName = "电气工程及自动化学院";
                break;
            case 6:
                mzName = "理学院";
                break;
            case 7:
                mzName = "经济与管理学院";
                break;
            case 8:
                mzName = "人文社科与法学学院";
                break;
            case 9:
                mzName = "土木工程学院";
                break;
            case 10:
                mzName = "市政环境工程学院";
                break;
            case 11:
                mzName = "建筑学院";
                break;
            case 12:
                mzName = "交通科学与工程学院";
                break;
            case 13:
                mzName = "计算机科学与技术学院/国家示范性软件学院";
                break;
            case 15:
                mzName = "外国语学院";
                break;

            case 28:
                mzName = "生命科学与技术学院";
                break;
            case 31:

                mzName = "化工与化学学院";

                break;
            case 32:

                mzName = "电子与信息工程学院";

                break;
            case 131:

                mzName = "军民融合创新研究院";

                break;
            case 36:

                mzName = "大科学工程专项建设指挥部暨空间基础科学研究中心";

                break;
            case 127:

                mzName = "环境学院";

                break;
            case 128:

                mzName = "生命科学中心";

                break;
            case 17:

                mzName = "体育部";

                break;
            case 34:

                mzName = "马克思主义学院";

                break;
            case 35:

                mzName = "基础与交叉科学研究院";

                break;
            case 209:

                mzName = "数学研究院";
                break;
        }
        return mzName;
    }

    /**
     * Layout: bytes 0-15 hold the student number in the platform charset, byte 16 the sex (1 is
     * male, anything else female), and bytes 17-31 the GB2312 name. trim strips zero padding too,
     * since it removes every character at or below a space.
     */
    private void chengjian(byte[] rec) {
        try {
            String stuNum = new String(Arrays.copyOf(rec, 16)).trim();
            String sex = rec[16] == 1 ? "男" : "女";
            String name = new String(Arrays.copyOfRange(rec, 17, 32), "GB2312").trim();
            Student s = new Student();
            s.setStuNum(stuNum);
            s.setSex(sex);
            s.setName(name);
            s.setGrade("上海城建");
            s.setClazz("上海城建");
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
            if (mICCardCallBack != null)
                mICCardCallBack.onFindStudent(s);
        } catch (UnsupportedEncodingException e) {
            // A charset failure shows a toast and skips the callback.
            ToastUtils.showShort("解析一卡通失败");
        }
    }

    private void dongBei(byte[] rec) {
        // 以0x3F为分割符，将数据取出来   前48字节是 学号?姓名
        String grade, clazz, name, sex, stuNum;
        try {
            // Requires 64 bytes. Bytes 0-47 hold the number and name joined by '?', byte 48 the
            // sex (1 is male), and bytes 49 and 50 the grade and class as unsigned decimals, e.g.
            // 0x0C gives "12".
            if (rec.length < 64) {
                Log.e("读内容", "数据错误 rec length:" + rec.length);
                return;
            }
            String rexcStr = new String(rec, 0, 48).trim();
            // '?' is escaped because split takes a regex; with no '?', the whole text serves as
            // both the number and the name.
            String[] arr = rexcStr.split("\\?");
            if (arr.length > 1)
                name = arr[1];
            else
                name = arr[0];
            stuNum = arr[0];
            // In MODE_NUM only the student number is passed on, and nothing is written to the
            // database.
            if (mode == MODE_NUM) {
                if (mICCardCallBack != null)
                    mICCardCallBack.onFindStuNum(stuNum);
            } else {
                // 从字节数组中取得想要的内容
                sex = rec[48] == 1 ? Constant.MAN : Constant.FEMALE;
                grade = String.valueOf(rec[49] & 0xFF);
                clazz = String.valueOf(rec[50] & 0xFF);
                Student s = new Student();
                s.setStuNum(stuNum);
                s.setSex(sex);
                s.setName(name);
                s.setGrade(grade.length() > 0 ? grade : StudentUtils.TEMP);
                s.setClazz(clazz.length() > 0 ? clazz : StudentUtils.TEMP);
                // Written with insertOrReplace without a prior lookup, unlike wuhan.
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                if (mICCardCallBack != null)
                    mICCardCallBack.onFindStudent(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
