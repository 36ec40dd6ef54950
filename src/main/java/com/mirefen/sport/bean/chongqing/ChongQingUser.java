/*
 * Serves both directions. Gson fills the roster fields from the examinee list, and makeStudent
 * copies them into a local Student. makeUploadUser fills the @Expose fields from a stored Score to
 * form one upload record, and it sets UserKey from defaultUserKey instead of computing a
 * signature. For the HeightAndWeightPro device type, the score is sent as height|weight when
 * StudentUtils can split it.
 */
package com.mirefen.sport.bean.chongqing;

import com.google.gson.annotations.Expose;
import com.mirefen.sport.annotation.ChongQingExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

public class ChongQingUser implements IUploadUser, IMakeStudent {

    public String SN;
    public String SchoolName;
    public String Name;
    public String Grade;
    public String ClassNo;
    public String Sex;
    public String CardNum;

    public String All;
    public String url;

    @Expose
    public String DeviceNo;
    @Expose
    public String ExamEvent;
    @Expose
    public String GroupCode;
    @Expose
    public String GroupNo;
    @Expose
    public String GroupIndex;
    @Expose
    public String IDNumber;
    @Expose
    public String Score;
    @Expose
    public String Remark;
    @Expose
    public String UserKey;

    public String defaultUserKey = "YOUR_USER_KEY";

    public ChongQingUser() {
    }


    @Override
    public IUploadUser makeUploadUser(Score r, String ExamEvent, String DeviceNo) {
        // Group values are copied as they are, so nulls stay null, unlike in the child-health
        // upload.
        this.GroupCode = r.getGroupCode();
        this.GroupNo = r.getGroupNo();
        this.GroupIndex = r.getGroupIndex();
        this.IDNumber = r.getStuNum();
        if(Machine.getInstance().deviceType!=Constant.DeviceType.HeightAndWeightPro){
            this.Score = r.getRes();
        }else {
            // 设备类型为1时成绩按 身高|体重 上传
            String[] heightAndWeight = StudentUtils.getHeightAndWeight(r.res);
            // A split result such as {"150","40"} is sent as "150|40"; if the split gives null,
            // the plain getRes text is sent instead.
            if(heightAndWeight != null){
                Score = heightAndWeight[0]+"|"+heightAndWeight[1];
            }else {
                Score = r.getRes();
            }
        }
        this.UserKey = defaultUserKey;
        this.ExamEvent = ExamEvent;
        this.DeviceNo = DeviceNo;
        this.Remark = r.getTime(); // 测试时间
        return this;
    }

    @Override
    public String getStuNum() {
        return IDNumber;
    }

    @Override
    public Student makeStudent() {
        // IDNumber becomes the student number, sex is stored both as text and as the id from
        // getSexId, and url becomes the image address.
        Student s = new Student();
        s.stuNum = this.IDNumber;
        s.schoolName = this.SchoolName;
        s.gradeId = StudentUtils.getGradeId(this.Grade);
        s.classNo = this.ClassNo;
        s.groupCode = this.GroupCode;
        s.groupNo = this.GroupNo;
        s.groupIndex = this.GroupIndex;
        s.name = this.Name;
        s.sexId = StudentUtils.getSexId(this.Sex);
        s.sex = this.Sex;
        s.cardNum = this.CardNum;
        s.imageUrl = this.url;
        return s;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return ChongQingExamEvent.class.getName();
    }
}
