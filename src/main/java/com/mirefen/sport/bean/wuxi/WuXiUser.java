/*
 * Carries one student both ways. makeStudent turns the registration fields, set through the
 * setters, into a local Student. makeUploadUser fills the upload fields from a Score and returns
 * this same object. On upload it looks up the student number in the local database for sex, image,
 * name and birthday. It then converts the result into score_1 (plus score_2 for height and
 * weight), parses the exam event code and sets the exam time in epoch seconds.
 */
package com.mirefen.sport.bean.wuxi;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.annotation.WuXiExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;

/*
 * 无锡上传
 * 注册学生和上传成绩
 * */
public class WuXiUser implements IMakeStudent, IUploadUser {
    //姓名
    String studentName;
    // 年级
    String grade;
    // 学生ID
    String student_id;
    // 学校名称
    String schoolName;
    // 班级
    String className;
    // 性别
    String sex;


    /**
     * Filled only on the upload path, from the stored student's img.
     */
    String head_image;

    /**
     * Exam time in whole seconds since the epoch.
     */
    long examData;


    // 成绩，身高体重时为身高
    String score_1;
    // 体重
    String score_2;

    /**
     * Keeps its earlier value (0 on a new object) unless the passed code is all digits.
     */
    int examEvent;
    /**
     * Set from the stored student on upload; makeStudent reads studentName instead.
     */
    String name;
    String birthday;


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

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    @Override
    public Student makeStudent() {
        // grade goes into gradeId; the image, birthday and scores are not carried over.
        Student stu = new Student();
        stu.stuNum = student_id;
        stu.schoolName = schoolName;
        stu.gradeId = grade;
        stu.name = studentName;
        stu.className = className;
        stu.sex = sex;
        return stu;
    }

    @Override
    public IUploadUser makeUploadUser(Score record, String examEvent, String mac) {
        student_id = record.getStuNum();

        // 获取身份信息
        List<Student> s = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                .where(StudentDao.Properties.StuNum.eq(student_id)).limit(1).list();
        // With no matching student, sex, image, name and birthday keep their earlier values.
        if (s != null && s.size() > 0) {
            sex = s.get(0).sex;
            head_image = s.get(0).img;
            name = s.get(0).name;
            birthday = s.get(0).birthDay;
        }


        try {
            if (Machine.getInstance().isHeightAndWeightDevice()) {
                // 身高体重
                String[] hw = StudentUtils.getHeightAndWeight(record.getRes());
                // Height and weight stay as the split strings with no float conversion; a bad
                // split leaves both scores unchanged.
                if (hw != null && hw.length == 2) {
                    score_1 = hw[0];
                    score_2 = hw[1];
                }
            } else if (MyRegexUtils.checkIsValue(record.getRes()))
                // 如果是数字
                score_1 = record.res;
            else {
                // 如果有 分秒的格式
                Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(record.getRes());
                if (matcher.find()) {
                    String min = matcher.group(1);
                    String sec = matcher.group(2);
                    String millisecond = matcher.group(3);
                    // Converts minutes, seconds and milliseconds to seconds: groups 1, 05 and 250
                    // give "65.25".
                    score_1 = String.valueOf(Float.parseFloat(min) * 60 + Float.parseFloat(sec) + Float.parseFloat(millisecond) / 1000);
                } else
                    XLog.i("Error: not defined res to float, res:" + record.getRes());
            }

        } catch (Exception e) {
            // A parse failure is only logged, and the remaining fields are still filled.
            XLog.i("convert score Exception:" + e);
        }
        if (MyRegexUtils.checkIsDigit(examEvent))
            this.examEvent = Integer.parseInt(examEvent);

        // Integer division drops the milliseconds, so 12345 ms becomes 12 s. A missing or
        // unparsable time falls back to the current time.
        if (record.getTime() == null)
            examData = System.currentTimeMillis() / 1000;
        else
            try {
                long examTime = StudentUtils.sdf.parse(record.getTime()).getTime();
                examData = examTime / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
                examData = System.currentTimeMillis() / 1000;
            }

        return this;
    }

    @Override
    public String getStuNum() {
        return student_id;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return WuXiExamEvent.class.getName();
    }
}
