/*
 * Works in both directions: a user parsed from the student list becomes a local Student through
 * makeStudent, and makeUploadUser fills this same object from a stored score and returns it. The
 * upload path resolves the numeric ID, converts the result into height and weight, settles the
 * time, and derives dataId last from those values. Because it returns this, repeated calls on one
 * instance overwrite each other.
 */
package com.mirefen.sport.bean.hangzhousurplus;

import com.elvishew.xlog.XLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mirefen.sport.annotation.HuBeiExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;

public class HangzhouSurplusUser implements IMakeStudent,IUploadUser{
    public String schoolName;
    public String grade;
    /**
     * "class" is a Java keyword, so the field takes another name and SerializedName maps it to the
     * JSON key.
     */
    @SerializedName("class")
    public String className;
    public String studentName;
    @Expose(serialize = false)
    public int examEvent;

    @Expose
    public long addTime;
    public int age;
    public String gender;
    @Expose
    public long studentId;
    @Expose
    public float height;
    @Expose
    public float weight;
    @Expose
    public String dataId;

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

    public int getExamEvent() {
        return examEvent;
    }

    public void setExamEvent(int examEvent) {
        this.examEvent = examEvent;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = String.valueOf(studentId);
        student.schoolName = schoolName;
        student.gradeId = StudentUtils.getGradeId(grade);
        student.classNo = className;
        // The age number is stored as birthDay text, e.g. age 12 gives "12".
        student.birthDay = String.valueOf(age);
        student.name = studentName;
        student.sexId = gender;
        student.sex = StudentUtils.getSexById(gender);
        return student;
    }

    @Override
    public IUploadUser makeUploadUser(Score res, String examEvent, String userMac) {
        // When the score's student number is all digits, getStuNum is parsed into studentId.
        if(MyRegexUtils.checkIsDigit(res.getStudentNum())){
            this.studentId=Long.parseLong(res.getStuNum());
        }else {
            if(res.getStuNum().startsWith("TEST_UPLOAD")){
                // Skips the prefix plus one separator character, so "TEST_UPLOAD_123" yields "123"
                // and studentId 123.
                String strNum=res.stuNum.substring("TEST_UPLOAD".length()+1);
                if(MyRegexUtils.checkIsDigit(strNum)){
                    studentId=Long.parseLong(strNum);
                }else {
                    return null;
                }
            }else {
                XLog.i("make upload user stunum is not digit:"+res.getStuNum());
                return null;
            }
        }

        // 成绩转换为数值
        try {
            // Height-and-weight devices give a two-part result that fills both fields; other
            // devices put the single score into height.
            if(Machine.getInstance().isHeightAndWeightDevice()){
                String[] heightAndWeight = StudentUtils.getHeightAndWeight(res.getRes());
                if(heightAndWeight!=null && heightAndWeight.length==2){
                    this.height=Float.parseFloat(heightAndWeight[0]);
                    this.weight=Float.parseFloat(heightAndWeight[1]);
                }
            }else {
                if(MyRegexUtils.checkIsValue(res.getRes())){
                    // Whole numbers go through Integer, so "15" gives 15.0, while "8.5" gives 8.5.
                    if(MyRegexUtils.checkIsDigit(res.getRes())){
                        this.height=Integer.parseInt(res.getRes());
                    }else {
                        this.height=Float.parseFloat(res.getRes());
                    }
                }else {
                    // 分秒格式：转换为秒
                    Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(res.getRes());
                    if(matcher.find()){
                        String min = matcher.group(1);
                        String sec = matcher.group(2);
                        String ms = matcher.group(3);
                        // The groups are minutes, seconds and milliseconds, so 3, 25 and 500 give
                        // 3*60+25+0.5 = 205.5 seconds.
                        this.height=Float.parseFloat(min)*60+Float.parseFloat(sec)+Float.parseFloat(ms)/1000;
                    }else {
                        XLog.i("Error: not defined res to float, res:"+res.getRes());
                    }
                }
            }
        } catch (Exception e) {
            // Any conversion failure is only logged; height and weight keep what they held,
            // including values from an earlier call on this instance.
            XLog.i("convert score Exception:"+e);
        }

        // A non-numeric event leaves the previous examEvent in place.
        if(MyRegexUtils.checkIsDigit(examEvent)){
            this.examEvent=Integer.parseInt(examEvent);
        }

        // 时间处理
        addTime=0;
        // A missing time is replaced with now, formatted with the shared date format, leaving
        // addTime at 0.
        if(res.getTime()==null){
            res.time = StudentUtils.sdf.format(new Date());
        }else {
            try {
                addTime=StudentUtils.sdf.parse(res.getTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                res.time = StudentUtils.sdf.format(new Date());
            }
        }
        // An addTime of 0 means the time was filled in above, so it is parsed from the new text
        // and the score is saved back to keep the stored row's time in step.
        if(addTime==0){
            try {
                addTime=StudentUtils.sdf.parse(res.getTime()).getTime();
                // 填补时间
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(res);
            } catch (ParseException e) {
            }
        }

        // Computed after ID, score and time are settled, since the UUID is built from the score,
        // event, height and weight.
        dataId= StudentUtils.getUUID(res,examEvent,height,weight);
        return this;
    }

    @Override
    public String getStuNum() {
        return String.valueOf(studentId);
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return HuBeiExamEvent.class.getName();
    }
}
