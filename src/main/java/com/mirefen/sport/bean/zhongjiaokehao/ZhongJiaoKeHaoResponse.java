/*
 * Parses the student-list reply and turns each student entry into a local Student. getIStudents
 * exposes the entries through IMakeStudent, so sync code can call makeStudent on each entry
 * without knowing this platform's field names.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import android.text.TextUtils;
import android.util.Log;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.List;

public class ZhongJiaoKeHaoResponse extends ZhongJiaoKeHaoBaseResponse implements ISyncResponse {

    public List<ZhongJiaoKeHaoStudentData> Data;


    @Override
    public List<IMakeStudent> getIStudents() {
        // Returns a new list; a missing Data array gives an empty list, not null.
        List<IMakeStudent> iStudents = new ArrayList<>();
        if(Data!=null)
            iStudents.addAll(Data);
        return iStudents;
    }

    public class ZhongJiaoKeHaoStudentData implements IMakeStudent{

        public String Date;
        public String Code;
        public String RealName;
        public String Unit;
        public int UnitId;
        public String Sex;
        public String Mobile;
        public String Card;
        public int SchoolId;
        public String SchoolCode;
        public String SchoolName;
        public String RegionName;
        public String RegionCode;
        public int RegionId;
        public String PersonType;
        public String StudentType;
        public int IntoSchoolYear;
        public String GradeName;
        public String ClassCode;
        public String ClassName;
        public int ClassId;
        public String Id;
        public String SmallHeaderImg ;  // 小头像地址
        public String SmallHeaderImgPath ;  // 小头像地址
        public String MiddleHeaderImg ;  // 中头像地址
        public String MiddleHeaderImgPath ;  // 中头像地址
        public String BigHeaderImg ;  // 大头像地址
        public String BigHeaderImgPath ;  // 大头像地址
        public boolean Disabled;
        public String SectionName;

        @Override
        public Student makeStudent() {
            Student student=new Student();
            student.stuNum = Code;
            // The region code is stored as the student's source.
            student.studentSource = RegionCode;
            student.schoolName = SchoolName;

            // A SchoolId absent from the reply stays 0, so it is stored as "0".
            student.schoolId = String.valueOf(SchoolId);
            student.sexId = StudentUtils.getSexId(Sex);

            student.className = ClassName;
            student.classNo = ClassCode;

            // This raw grade name is replaced by the mapped id a few lines below; only the mapped
            // value is kept.
            student.gradeId = GradeName;
            Log.i("xxx56", "--GradeName:"+GradeName+"mRealName:"+RealName+",stuNum:"+Code);

            student.gradeId = StudentUtils.getGradeId(GradeName);
            student.name = RealName;
            // The image path is appended directly to the base URL; a null or empty path leaves
            // imageUrl as an empty string.
            student.imageUrl = TextUtils.isEmpty(SmallHeaderImgPath)?"":Machine.getInstance().url+SmallHeaderImgPath;
            return student;
        }
    }
}
