/*
 * Builds one signed score upload for the exam server. makeUploadUser copies the student's identity
 * from a Score, has creat turn the result text into numeric values whose item id and scale depend
 * on the machine's device type and project name, then signs everything through getMd5. The object
 * fills itself and returns itself, so the caller gets this same instance back. Values are computed
 * once per instance, while the timestamp and signature are refreshed on each makeUploadUser call.
 */
package com.mirefen.sport.bean.sportsworld;

import com.blankj.utilcode.util.EncryptUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.annotation.SportsWorldExamEvent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class SportsWorldUser implements IUploadUser {
    /**
     * "security_key":"xx",//xx为密钥
     * "token":"xx",//xx为密钥
     * "school_no":学校编号,
     * "campus_id":学生考号,
     * "name":姓名,
     * "gender":1,
     * "timestamp":时间戳,
     * "sign":md5(security_key+token+timestamp+school_no+campus_id+name+gender+values 拼接的字符串),
     * "values": values 字符串
     */
    String security_key, token, school_no, campus_id, name, sign;
    /**
     * Epoch milliseconds, written by getMd5 right before it enters the signature.
     */
    long timestamp;
    int gender;
    List<Value> values;

    @Override
    public IUploadUser makeUploadUser(Score score, String examEvent, String mac) {
        // Requires score.getStudent() and its sexId to be non-null, or a NullPointerException is
        // thrown.
        name = score.getStudent().name;
        security_key = "key";
        token = "token";
        school_no = Machine.getInstance().schoolNum;
        campus_id = score.getStuNum();
        // Only a sexId of exactly "1" gives gender 1; any other text, such as "2", gives 0.
        gender = score.getStudent().sexId.equals("1") ? 1 : 0;
        // Values are built only while the list is null, so a second call on the same instance
        // keeps the first score's values.
        if (values == null)
            values = creat(score);
        // Signing must come last because getMd5 reads every field set above.
        sign = getMd5();
        return this;
    }

    /**
     * Returns a new list, empty when no branch applies or the text does not parse; item ids and
     * scales follow the branches below.
     */
    public List<Value> creat(Score result) {
        // 按设备类型把成绩换算为上传的项目值
        List<Value> values = new ArrayList<>();
        try {
            // Height-and-weight machines take priority over the device-type switch; the first part
            // is scaled by 10 as item 1 and the second by 1000 as item 2, both truncated, so
            // "170.5" and "60.25" give 1705 and 60250.
            if (Machine.getInstance().isHeightAndWeightDevice()) {
                // 身高体重组合成绩
                String[] heightAndWeight = StudentUtils.getHeightAndWeight(result.getRes());
                if (heightAndWeight != null && heightAndWeight.length == 2) {
                    values.add(new Value(1, (long) (Double.parseDouble(heightAndWeight[0]) * 10)));
                    values.add(new Value(2, (long) (Double.parseDouble(heightAndWeight[1]) * 1000)));
                }
            } else if (MyRegexUtils.checkIsValue(result.getRes())) {
                switch (Machine.getInstance().deviceType) {
                    case Constant.DeviceType.StandingLongJumpPro:
                        // Integer parse only: "215" gives 2150, while a decimal such as "215.5"
                        // throws and ends in the catch below with an empty list.
                        values.add(new Value(4, Long.parseLong(result.getRes()) * 10));
                        break;
                    case Constant.DeviceType.EyesightCheckPro:// 视力
                        String[] eyeScore = StudentUtils.getEyeScore(result.getRes());
                        if (eyeScore != null && eyeScore.length == 2) {
                            // Here both parts must be integer text; "5" and "4" give 50 and 40.
                            values.add(new Value(13, Integer.parseInt(eyeScore[0]) * 10));
                            values.add(new Value(14, Integer.parseInt(eyeScore[1]) * 10));
                        }
                        break;
                    case 10:
                        // Decimal result scaled by 10 and truncated: "12.5" gives 125.
                        values.add(new Value(6, (long) (Double.parseDouble(result.getRes()) * 10)));
                        break;
                    case 26:
                    case Constant.DeviceType.SitAndReachPro:
                        // Device type 26 shares this case; the result is sent unscaled as an
                        // integer.
                        values.add(new Value(8, Long.parseLong(result.getRes())));
                        break;
                    case Constant.DeviceType.PullUpPro:
                        values.add(new Value(3, Long.parseLong(result.getRes())));
                        break;
                    case Constant.DeviceType.PulmonaryCapacityPro:
                        values.add(new Value(7, Long.parseLong(result.getRes())));
                        break;
                    case Constant.DeviceType.TimeTypePro:
                        values.add(new Value(12, Long.parseLong(result.getRes())));
                        break;
                    case 4:
                        // 判断是50米跑还是往返跑
                        if (Machine.getInstance().projectName.equals("50米跑")) {
                            values.add(new Value(5, (long) (Double.parseDouble(result.getRes()) * 1000)));
                        } else {
                            values.add(new Value(11, (long) (Double.parseDouble(result.getRes()) * 1000)));
                        }
                        break;
                }

            } else if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                // 视力
                String[] eyeScore = StudentUtils.getEyeScore(result.getRes());
                if (eyeScore != null && eyeScore.length == 2) {
                    values.add(new Value(13, (long) (Float.parseFloat(eyeScore[0]) * 10)));
                    values.add(new Value(14, (long) (Float.parseFloat(eyeScore[1]) * 10)));
                }

            } else {
                // 分秒毫秒
                Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(result.getRes());
                if (matcher.find()) {
                    String min = matcher.group(1);
                    String sec = matcher.group(2);
                    String ms = matcher.group(3);
                    // 换算为毫秒
                    long score = (long) (Double.parseDouble(min) * 60 * 1000 + Double.parseDouble(sec) * 1000 + Double.parseDouble(ms));
                    // Only these two project names produce an item; any other project leaves the
                    // list empty.
                    if (Machine.getInstance().projectName.equals("往返跑")) {
                        values.add(new Value(11, score));
                    } else if (Machine.getInstance().projectName.equals("50米跑")) {
                        values.add(new Value(5, score));
                    }

                } else {
                    XLog.i("Error: not defined res to float, res:" + result.getRes());
                }
            }
        } catch (Exception e) {
            // 解析失败时返回已换算的部分
            XLog.e("Error: parse res failed, res:" + result.getRes(), e);
        }

        return values;
    }

    public String getSecurityKey() {
        return security_key;
    }

    public void setSecurityKey(String securityKey) {
        this.security_key = securityKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSchoolNo() {
        return school_no;
    }

    public void setSchoolNo(String schoolNo) {
        this.school_no = schoolNo;
    }

    public String getCampusId() {
        return campus_id;
    }

    public void setCampusId(String campusId) {
        this.campus_id = campusId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * getCheck and setCheck are a second name for sign.
     */
    public String getCheck() {
        return sign;
    }

    public void setCheck(String check) {
        this.sign = check;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    @Override
    public String getStuNum() {
        return campus_id;
    }

    // 刷新时间戳并计算签名
    private final String getMd5() {
        // A fresh timestamp per call, so two signatures for the same data differ.
        timestamp = new Date().getTime();
        StringBuffer signSource = new StringBuffer();
        // The fields are joined with no separator in this fixed order, and a null field appends
        // the text "null".
        signSource.append(security_key);
        signSource.append(token);
        signSource.append(String.valueOf(timestamp));
        signSource.append(school_no);
        signSource.append(campus_id);
        signSource.append(name);
        signSource.append(String.valueOf(gender));
        // The values list is signed as Gson JSON, using Value's field names type and value rather
        // than its getter names.
        signSource.append(new Gson().toJson(getValues()));
        return EncryptUtils.encryptMD5ToString(signSource.toString());
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return SportsWorldExamEvent.class.getName();
    }
}
