/*
 * Serves both as an incoming student entry, which makeStudent turns into a Student, and as an
 * outgoing upload record, which makeUploadUser fills from a stored Score and returns as the same
 * object. The score conversion depends on the device type held by the Machine singleton. On the
 * height-and-weight device, the helper's two values go into score_1 and score_2. On the eyesight
 * device, the left and right values go into the scores and extra codes go into remark. On other
 * devices, a plain number or a minutes-seconds result is converted to seconds. Any parse failure
 * is logged and stops the conversion, keeping whatever values were already set.
 */
package com.mirefen.sport.bean.hubei;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.annotation.HuBeiExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.text.ParseException;
import java.util.regex.Matcher;

/**
 * @Description 代表接收的json对象: serverData 数组的元素对象  和   发送的json对象request数组的元素对象，
 */


public class HuBeiUser implements IMakeStudent, IUploadUser {
    //    学校名称
    public String schoolName;
    //年级名称
    public String grade;//: string;
    //班级名称
    public String className;// : string;
    //学生姓名
    public String studentName;// : string;
    //    学生学号
    public String studentId;//: string;
    //性别(男;女)
    public String sex;//: string;
    //    考试项目
    public int examEvent;// : number;
    //    形体头像url
    public String xstxurl;// : string;
    /**
     * The exam time as epoch milliseconds in decimal text, set by makeUploadUser.
     */
    public String examData;
    /**
     * On the height-and-weight device this is the helper's first value, on the eyesight device the
     * left-eye value, and otherwise the numeric or seconds result.
     */
    public float score_1;
    /**
     * Set only by the height-and-weight branch (the helper's second value) and the eyesight branch
     * (the right-eye value).
     */
    public float score_2;
    /**
     * Stays empty unless the eyesight branch joins the two parts of res2 with a comma.
     */
    public String remark = "";//如果是视力设备传别的


    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getExamEvent() {
        return examEvent;
    }

    public void setExamEvent(int examEvent) {
        this.examEvent = examEvent;
    }

    public String getXstxurl() {
        return xstxurl;
    }

    public void setXstxurl(String xstxurl) {
        this.xstxurl = xstxurl;
    }

    /**
     * Copies the entry's fields into a new Student; grade and sex text are also mapped to ids
     * through StudentUtils, and the raw sex text is kept as well.
     */
    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = studentId;
        student.schoolName = schoolName;
        student.gradeId = StudentUtils.getGradeId(grade);
        student.classNo = className;
        student.name = studentName;
        student.sexId = StudentUtils.getSexId(sex);
        student.sex = sex;
        return student;
    }

    /**
     * Any field that a branch does not set keeps its previous value, so reusing one instance can
     * carry over earlier scores, examEvent or remark.
     */
    @Override
    public IUploadUser makeUploadUser(Score score, String examEvent, String mac) {
        /*
        {"studentId":"9501","examEvent":2,
	    "score_1":145.572,"score_2":65,
	    "examData":"1617161321847"}
         */
        this.studentId = score.getStuNum();
        try {
            if (Machine.getInstance().isHeightAndWeightDevice()) {// 身高体重设备
                String[] arr = StudentUtils.getHeightAndWeight(score.getRes());
                // Only a two-element array is used; otherwise both scores stay as they were.
                if (arr != null && arr.length == 2) {
                    this.score_1 = Float.parseFloat(arr[0]);
                    this.score_2 = Float.parseFloat(arr[1]);
                }
            }
            // 视力设备  表单上除了 score_1 score_2 还要传递如下信息：
//        视力类型[3左裸眼、4右裸眼、1左矫正、2右矫正]
//        近视类型[1左近视、2右近视]
//        斜眼类型[1左斜眼、2右斜眼]
//        只需要把左右眼的结果传递给 score_1 score_2，前两者放到remark即可
            else if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {// 视力设备
                // Characters 3 to 5 of each comma part are the value; for example, the part
                // "abc4.8" gives "4.8", which becomes 4.8. A single part, or a part shorter than
                // six characters, throws and is caught below.
                if (score.getRes().contains(",")) {
                    String[] ress = score.getRes().split(",");
                    String leftEyeBare = ress[0].substring(3, 6);
                    String rightEyeBare = ress[1].substring(3, 6);
                    this.score_1 = Float.parseFloat(leftEyeBare);
                    this.score_2 = Float.parseFloat(rightEyeBare);
                }
                // For example, res2 "2 1" gives remark "2,1"; only the first two space-separated
                // tokens are used.
                if (score.getRes2().contains(" ")) {// 2 1
                    String leftEyeStrand = score.getRes2().split(" ")[0];
                    String rightEyeStrand = score.getRes2().split(" ")[1];
                    remark = leftEyeStrand + "," + rightEyeStrand;
                }
            } else {
                // A result that is already numeric is taken as score_1 directly.
                if (MyRegexUtils.checkIsValue(score.getRes())) {
                    this.score_1 = Float.parseFloat(score.getRes());
                } else {// 转换 2分1秒转换成秒：  2'4"  转换成秒
                    Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(score.getRes());
                    if (matcher.find()) {
                        String min = matcher.group(1);
                        String sec = matcher.group(2);
                        String ms = matcher.group(3);
                        // For example, groups "2", "4" and "500" give 2*60 + 4 + 500/1000 = 124.5
                        // seconds.
                        this.score_1 = Float.parseFloat(min) * 60 + Float.parseFloat(sec) + (Float.parseFloat(ms) / 1000);
                    } else {
                        // An unmatched result is only logged, and score_1 keeps its prior value.
                        XLog.i("Error: not defined res to float, res:" + score.getRes());
                    }
                }
            }

        } catch (Exception e) {
            // The catch covers parse errors, out-of-range substrings and missing parts; examEvent
            // and examData are still set after it.
            XLog.i("convert score Exception:" + e);
        }

        // An exam event that is not all digits leaves examEvent at its prior value, which is 0 on
        // a new object.
        if (MyRegexUtils.checkIsDigit(examEvent))
            this.examEvent = Integer.parseInt(examEvent);

        // A missing time falls back to the current time.
        if (score.getTime() == null)
            this.examData = String.valueOf(System.currentTimeMillis());
        else {
            try {
                // A time that parses is sent as epoch milliseconds; an unparseable one also falls
                // back to the current time after its stack trace is printed.
                long q = StudentUtils.sdf.parse(score.getTime()).getTime();
                this.examData = String.valueOf(q);
            } catch (ParseException e) {
                e.printStackTrace();
                this.examData = String.valueOf(System.currentTimeMillis());
            }
        }

        return this;
    }

    @Override
    public String getStuNum() {
        return studentId;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return HuBeiExamEvent.class.getName();
    }
}
