/*
 * Holds one student record for the YiDong digital platform in two roles. In one role it becomes a
 * local Student for the database. In the other it is filled from a stored Score to become an
 * upload entry. The upload path writes the student number, numeric score, time and exam ids into
 * this same object and returns it, so each call overwrites what an earlier call set. Exam ids come
 * from the uploader's shared sExamMap, looked up by the current project name, or by the height and
 * weight names when the device measures both. In that case one Score can yield two entries.
 */
package com.mirefen.sport.bean.yidongdigital;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.IArrayUploadUser;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.upload.YiDongDigitalUploader;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.regex.Matcher;

public class YiDongDigitalUser implements IMakeStudent, IArrayUploadUser {
    public String schoolName;
    public String grade;
    public String className;
    public String studentName;
    public String studentId;
    public String sex;
    public String id;
    public String faceImage;
    public String examNo;
    public String cardId;

    /**
     * Result as a number; it keeps its previous value (0 for a new object) when the result text
     * cannot be parsed.
     */
    public float score;
    // 项目id
    public String examId;
    // 项目名
    public String examName;
    public String date;
    public String remark="" ;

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

    @Override
    public IUploadUser makeUploadUser(Score record, String examEvent, String mac) {
        studentId=record.getStuNum();
        try {
            // A plain number is parsed directly; otherwise the text is matched against the
            // minutes, seconds and milliseconds pattern.
            if (MyRegexUtils.checkIsValue(record.getRes()))
                score = Float.parseFloat(record.getRes());
            else{
                Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(record.getRes());
                if(matcher.find()){
                    String m=matcher.group(1);
                    String s=matcher.group(2);
                    String ms=matcher.group(3);
                    // For example, groups "1", "23" and "450" give 1*60 + 23 + 450/1000 = 83.45.
                    score=Float.parseFloat(m)*60+Float.parseFloat(s)+Float.parseFloat(ms)/1000f;
                }else {
                    XLog.i("Error: not defined res to float, res:"+record.getRes());
                }
            }
        } catch (Exception e) {
            XLog.i("convert score Exception:"+e);
        }
        date=record.getTime();
        // The exam entry is looked up by the machine's current project name; with no match,
        // examId, examName and examNo keep whatever they held before.
        YiDongDigitalExamListReponse.DataItem dataItem=YiDongDigitalUploader.sExamMap.get(Machine.getInstance().projectName);
        if(dataItem!=null){
            examId=dataItem.id;
            examName=dataItem.examName;
            examNo=dataItem.examNo;
        }
        return this;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = studentId;
        student.schoolName = schoolName;
        // Grade and sex text are mapped to ids by StudentUtils, and the raw sex text is kept as
        // well.
        student.gradeId = StudentUtils.getGradeId(grade);
        student.classNo = className;
        student.name = studentName;
        student.sexId = StudentUtils.getSexId(sex);
        student.sex = sex;
        student.imageUrl = faceImage;
        student.cardNum = cardId;
        return student;
    }

    @Override
    public String getStuNum() {
        return studentId;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return null;
    }

    @Override
    public String toString() {
        return "name:"+studentName+",studentId:"+studentId+",grade:"+grade+",className:"+className+",sex:"+sex+",id:"+id+",faceImage:"+faceImage;
    }

    /**
     * Splits one height-and-weight result into two upload entries; any other device type goes
     * through makeUploadUser and gives a single entry.
     */
    @Override
    public IUploadUser[] makeListUploadUser(Score record, String examEvent, String mac) {

        studentId=record.getStuNum();

        String[] arr;
        boolean hasSecond=false;
        float secondScore = 0;
        if(Machine.getInstance().deviceType!=Constant.DeviceType.HeightAndWeightPro) {
            return new IUploadUser[]{makeUploadUser(record, examEvent, mac)};
        }
        // Only a two-part result is split: the first part becomes this object's score under the 身高
        // exam, and the second is held for a copy under 体重.
        arr = StudentUtils.getHeightAndWeight(record.getRes());
        if(arr!=null&&arr.length==2) {
            score=Float.parseFloat(arr[0]);
            YiDongDigitalExamListReponse.DataItem dataItem=YiDongDigitalUploader.sExamMap.get("身高");
            if(dataItem!=null){
                examId=dataItem.id;
                examName=dataItem.examName;
                examNo=dataItem.examNo;
            }
            hasSecond=true;
            secondScore=Float.parseFloat(arr[1]);
        }
        // The date is set even when the result could not be split; in that case only this object
        // is returned, with its score and exam ids unchanged from before.
        date=record.getTime();
        if(hasSecond){
            try {
                // The copy is meant to share every field with this object except the score and the
                // exam ids set below; if copying throws, the trace is printed and the single-entry
                // array at the end is returned.
                YiDongDigitalUser clone=(YiDongDigitalUser)clone();
                clone.score=secondScore;
                YiDongDigitalExamListReponse.DataItem dataItem=YiDongDigitalUploader.sExamMap.get("体重");
                if(dataItem!=null){
                    clone.examId=dataItem.id;
                    clone.examName=dataItem.examName;
                    clone.examNo=dataItem.examNo;
                }
                return  new IUploadUser[]{this,clone};
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  new IUploadUser[]{this};
    }
}
