/*
 * Builds the outgoing record for one student's result: the student number, a project code, the
 * result in the form sent out, the name, the time and the sex id, with Gson key names. The main
 * constructor reads the global Machine singleton to choose how the project code and the result
 * text are derived, so both fields depend on device state when it runs. Extra student details are
 * kept as package-private fields that default to empty strings and have plain accessors. Copies
 * are made through clone.
 */
package com.mirefen.sport.db.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.utils.SocketManage;
import com.mirefen.sport.utils.StudentUtils;

import java.math.BigDecimal;

/**
 * 职能：学生数据对接第三方实体类
 */
public class OutputInfo implements Cloneable {
    public static final String REQ_SCHOOL_LIST = "1000";
    public static final String REQ_STUDENT_LIST = "1001";

    /**
     * SerializedName sets the JSON key Gson uses. Unannotated fields go out under their own field
     * names.
     */
    @SerializedName("school")
    public String school;   //学校
    /**
     * These detail fields start as empty strings rather than null, so their getters return ""
     * until they are set.
     */
    String cardNum = "";     // 学号
    String njbianhao = "";   //年级编号
    String bjbianhao = "";   // 班级编号
    String mingzu = "";   //民族
    String birth = "";   // 生日
    String from = ""; //  籍贯
    String shenfenzheng = "";    //   身份证号
    String address = "";      // 家庭住址
    String miankao = "";      // 免考
    String clazz = "";   //  班级
    String grade = "";  //年级
    String xueji = "";  // 学籍

    @SerializedName("studentNum")
    public String stuNum;
    @SerializedName("projectCode")
    public String projectCode;
    @SerializedName("result")
    public String res;
    @SerializedName("score")
    public String score;
    @SerializedName("name")
    public String name;
    @SerializedName("time")
    public String time;
    @SerializedName("sex")
    public String sex;


    public OutputInfo() {
    }

    /**
     * Both arguments are dereferenced without checks, so neither may be null.
     */
    public OutputInfo(Score res, Student s) {
        this.stuNum = res.getStuNum();
        // The project code comes from one of three sources. On device type 101 it is looked up by
        // project name through SocketManage. In long-running mode it is the boy's or girl's
        // project code, by the student's sex. Otherwise it is res.projectCode, or the linked
        // project's code when that is empty.
        if (Machine.getInstance().deviceType == 101) {
            this.projectCode = SocketManage.getProjectCode(res.projectName);
        } else if (Machine.getInstance().isLongRunning) {
                if (s.isBoy()) {
                    this.projectCode = StudentUtils.boyProject.projectCode;
                } else {
                    this.projectCode = StudentUtils.girlProject.projectCode;
                }
        }
        else
            this.projectCode = TextUtils.isEmpty(res.projectCode) ? res.getProject().getProjectCode() : res.projectCode;
        // The choice is made on the machine's project name containing 跑, not on the score's
        // project name. Run results in mm:ss.SSS form are rewritten; any other format is passed
        // through.
        if (Machine.getInstance().projectName.contains("跑")) {
            // Must be non-null, since matches is called on it.
            String times = res.getScore();
            //如果是正常的时间格式，则进行转换，否则直接取成绩
            if (times.matches("\\d{2}:\\d{2}\\.\\d{3}")) {
                //如果是50米跑或往返跑，返回秒数
                if (res.getProjectName().matches("50米跑|往返跑")) {
                    // The fixed positions come from the mm:ss.SSS pattern just checked: minutes at
                    // 0-2, seconds at 3-5, milliseconds at 6-9.
                    int min = Integer.parseInt(times.substring(0, 2));
                    int sec = Integer.parseInt(times.substring(3, 5));
                    int mil = Integer.parseInt(times.substring(6, 9));
                    // Total seconds with milliseconds. For example, "01:05.250" becomes 65 and
                    // 250, giving "65.250".
                    this.res = String.format("%s.%03d", min * 60 + sec, mil);
                }
                //否则返回时间（分.秒），不足整秒时进一秒
                else if (res.getProjectName().matches("(10|8)00米跑")) {
                    int min = Integer.parseInt(times.substring(0, 2));
                    int sec = Integer.parseInt(times.substring(3, 5));
                    // A non-zero millisecond part adds one second. "03:25.000" gives 205, but
                    // "03:25.120" gives 206.
                    int total = min * 60 + (times.endsWith("000") ? sec : sec + 1);
                    // Written as minutes, then seconds padded to two digits. 206 gives "3.26", and
                    // 185 gives "3.05".
                    this.res = String.format("%s.%02d", total / 60, total % 60);
                } else this.res = res.getRes();
            } else this.res = res.getRes();
        }
        //除以1000并保留两位小数
        else if (Machine.getInstance().deviceType == Constant.DeviceType.ReactionTimePro)
            this.res = new BigDecimal(res.getRes()).divide(new BigDecimal(1000), 2, BigDecimal.ROUND_HALF_EVEN).toString();
        else this.res = res.getRes();
        // score always copies the converted result, so both JSON fields carry the same value.
        this.score = this.res;
        this.name = s.getName();
        this.time = res.getTime();
        this.sex = s.getSexId();
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        // Returns an empty string instead of null.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStuNum() {
        return stuNum;
    }

    public void setStuNum(String stuNum) {
        this.stuNum = stuNum;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getScore() {
        // Null or empty falls back to "0", so readers always get a number-like string.
        return score == null || "".equals(score) ? "0" : score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getNjbianhao() {
        return njbianhao;
    }

    public void setNjbianhao(String njbianhao) {
        this.njbianhao = njbianhao;
    }

    public String getBjbianhao() {
        return bjbianhao;
    }

    public void setBjbianhao(String bjbianhao) {
        this.bjbianhao = bjbianhao;
    }

    public String getMingzu() {
        return mingzu;
    }

    public void setMingzu(String mingzu) {
        this.mingzu = mingzu;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getShenfenzheng() {
        return shenfenzheng;
    }

    public void setShenfenzheng(String shenfenzheng) {
        this.shenfenzheng = shenfenzheng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMiankao() {
        return miankao;
    }

    public void setMiankao(String miankao) {
        this.miankao = miankao;
    }

    public String getGrade() {
        return grade;
    }

    public String getXueji() {
        return xueji;
    }

    public void setXueji(String xueji) {
        this.xueji = xueji;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    @Override
    public String toString() {
        return "OutputInfo{" +
                "stuNum='" + stuNum + '\'' +
                ", projectCode='" + projectCode + '\'' +
                ", res='" + res + '\'' +
                ", score='" + score + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field; because the class is Cloneable, it does not throw here.
        return (OutputInfo) super.clone();
    }
}
