/*
 * Holds one student's result for one test project. It serves as a greenDAO entity, with ScoreDao,
 * lazily loaded Project and Student relations, and delete/refresh/update, and as a Gson and Excel
 * record through the annotations on its string fields. Results are kept as strings (res,
 * res1–res3, additionalScore and others), and setFloatValues parses the numeric ones into float
 * fields for arithmetic. The DAO calls and getStudent need the session set by __setDaoSession,
 * while getProject uses the global session from MyDBUtils. Both relations are cached per instance
 * and written under synchronized(this).
 */
package com.mirefen.sport.db.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.gen.DaoSession;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;
import com.mirefen.sport.utils.MyRegexUtils;
import com.calbera.IWriteScore;
import com.calbera.IWriteUser;

import org.greenrobot.greendao.DaoException;

public class Score implements Cloneable, IWriteScore {
    public float bestRes = 0;
    /**
     * Parsed copies of additionalScore and res. They stay 0 until setFloatValues finds numeric
     * text, and they keep their last value when the text later becomes non-numeric.
     */
    public float floatAdditionalScore = 0, floatRes = 0;
    //0表示未赋值  NOTHING=0,TESTING=1,FINISH=2;
    public int state = NOTHING;

    public int currentCount = 1;
    public int left = 0;
    public int right = 0;
    public boolean isZf;
    public boolean bl = true;

    /**
     * Three-element array; clone() copies only the reference, so a clone and its original share
     * and mutate the same array.
     */
    public int[] step = {76, 76, 76};

    public boolean isRead;

    /**
     * Also the primary key that getStudent passes to StudentDao.load, and the value setStudent
     * overwrites from the student it is given.
     */
    @Expose(serialize = true)
    @CnNameFieldAnnotation(cnName = "学籍号", index = 1)
    public String stuNum;

    public int wfCount;
    /**
     * Package-private and not annotated; it is filled from OutputInfo or Student and returned
     * through getCardNum for IWriteScore.
     */
    String cardNum;
    public String sex;
    public boolean br;

    /** Maps to the JSON key "result". */
    @SerializedName(value = "result")
    @CnNameFieldAnnotation(cnName = "测试成绩", index = 3)
    public String res;

    @CnNameFieldAnnotation(cnName = "测试时间")
    public String time;
    @Expose(serialize = false)
    public Long projectId;
    @Expose(serialize = false)
    @CnNameFieldAnnotation(cnName = "学校名称")
    public String schoolName;
    //项目code
    public String projectCode;

    /**
     * getTemp turns a null value into "", so callers of the getter never see null.
     */
    public String temp;

    @CnNameFieldAnnotation(cnName = "项目名称", index = 2)
    public String projectName;

    String tag;
    @CnNameFieldAnnotation(cnName = "单位")
    public String unit;

    //标准得分
    @CnNameFieldAnnotation(cnName = "标准得分")
    public String standScore;
    //加分成绩
    @CnNameFieldAnnotation(cnName = "加分成绩")
    public String additionalScore;
    //等级
    @CnNameFieldAnnotation(cnName = "等级")
    public String level;
    //得分
    @CnNameFieldAnnotation(cnName = "得分")
    public String resultScore;
    //组号
    @CnNameFieldAnnotation(cnName = "组号")
    public String groupNo;
    //组内序号
    @CnNameFieldAnnotation(cnName = "组内序号")
    public String groupIndex;

    //组识别号
    @CnNameFieldAnnotation(cnName = "组识别号")
    public String groupCode;
    //备注
    @CnNameFieldAnnotation(cnName = "成绩备注")
    public String remark;
    @CnNameFieldAnnotation(cnName = "第一次成绩", index = 4)
    public String res1;
    @CnNameFieldAnnotation(cnName = "第二次成绩", index = 5)
    public String res2;
    @CnNameFieldAnnotation(cnName = "第三次成绩", index = 6)
    public String res3;
    //成绩序列
    public String timeMap;

    //视频路径
    @CnNameFieldAnnotation(cnName = "视频路径")
    public String videoPath;

    @CnNameFieldAnnotation(cnName = "已上传")
    public String isUpload;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ScoreDao myDao;

    /**
     * Cached once non-null, so a later change to projectName does not trigger a new lookup.
     */
    private Project project;
    private Student student;
    /**
     * The stuNum that student was loaded for; getStudent reloads whenever this is not the same
     * reference as the current stuNum.
     */
    private transient String student__resolvedKey;

    public static final int NOTHING = 0, TESTING = 1, FINISH = 2;

    public Score() {
    }

    /**
     * Copies only identity, time and result, so projectId, projectName and unit stay null and must
     * be set before getProject or a DAO write can use them.
     */
    public Score(OutputInfo outputInfo) {
        this.stuNum = outputInfo.getStuNum();
        this.cardNum = outputInfo.getCardNum();
        this.sex = outputInfo.getSex();
        this.time = outputInfo.getTime();
        this.res = outputInfo.getRes();

    }
    /**
     * Copies identity from student and project but does not attach either relation, so getStudent
     * and getProject still query on first use.
     */
    public Score(Student student,Project project) {
        this.stuNum = student.stuNum;
        this.cardNum = student.cardNum;
        this.sex = student.sex;
        this.projectName = project.projectName;
        this.projectId=project.getId();
        this.unit=project.unit;
    }

    /**
     * Sets every annotated column plus temp and timeMap, but leaves cardNum, sex, projectCode, the
     * float fields and the runtime state fields at their defaults.
     */
    public Score(Long projectId, String schoolName, String stuNum, String projectName, String unit, String standScore, String additionalScore, String level, String resultScore, String groupNo, String groupIndex, String groupCode, String remark, String res1, String res2, String res3, String res, String time, String temp, String timeMap, String videoPath, String isUpload) {
        this.projectId = projectId;
        this.schoolName = schoolName;
        this.stuNum = stuNum;
        this.projectName = projectName;
        this.unit = unit;
        this.standScore = standScore;
        this.additionalScore = additionalScore;
        this.level = level;
        this.resultScore = resultScore;
        this.groupNo = groupNo;
        this.groupIndex = groupIndex;
        this.groupCode = groupCode;
        this.remark = remark;
        this.res1 = res1;
        this.res2 = res2;
        this.res3 = res3;
        this.res = res;
        this.time = time;
        this.temp = temp;
        this.timeMap = timeMap;
        this.videoPath = videoPath;
        this.isUpload = isUpload;
    }

    /**
     * Resolves through getStudent, so it throws DaoException when no session has been attached
     * with __setDaoSession.
     */
    @Override
    public IWriteUser getWriteUser() {
        return getStudent();
    }

    @Override
    public String getStuNum() {
        return this.stuNum;
    }

    /**
     * Must run before floatAdditionalScore or floatRes is read. For example, additionalScore "2.5"
     * with res "abc" gives floatAdditionalScore 2.5 and leaves floatRes as it was.
     */
    public void setFloatValues() {
        setFloatAdditionalScore();
        setFloatResultScore();
    }

    private void setFloatAdditionalScore() {
        // As for the result, a non-numeric value keeps floatAdditionalScore unchanged.
        if (!TextUtils.isEmpty (this.additionalScore) && MyRegexUtils.checkIsValue (this.additionalScore))
            this.floatAdditionalScore = Float.parseFloat (this.additionalScore);
    }

    private void setFloatResultScore() {
        if (!TextUtils.isEmpty (this.res) && MyRegexUtils.checkIsValue (this.res))
            this.floatRes = Float.parseFloat (this.res);
    }

    public String getRes1() {
        return res1;
    }

    public void setRes1(String res1) {
        this.res1 = res1;
    }

    public String getRes2() {
        return res2;
    }

    public void setRes2(String res2) {
        this.res2 = res2;
    }

    public String getRes3() {
        return res3;
    }

    public void setRes3(String res3) {
        this.res3 = res3;
    }

    @Override
    public String getRes() {
        return res;
    }

    public void setRes(String mRes) {
        this.res = mRes;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTemp() {
        return temp == null ? "" : temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * Strips the height and weight labels: "身高:170 体重:60" becomes "170 60", and null gives "".
     */
    public String getResEn() {
        if (res == null) {
            return "";
        }
        return res.replace("身高:", "").replace("体重:", "");
    }

    public String getStandScore() {
        return standScore;
    }

    public void setStandScore(String standScore) {
        this.standScore = standScore;
    }

    public String getAdditionalScore() {
        return additionalScore;
    }

    public void setAdditionalScore(String additionalScore) {
        this.additionalScore = additionalScore;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Parses res with no check, so null throws NullPointerException and non-numeric text throws
     * NumberFormatException; setFloatValues is the lenient alternative.
     */
    public float getTestScoreValue() {
        return Float.parseFloat (res);
    }

    public String getResultScore() {
        return resultScore;
    }

    public void setResultScore(String resultScore) {
        this.resultScore = resultScore;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    /**
     * Alias of getStuNum/setStuNum over the same stuNum field.
     */
    public String getStudentNum() {
        return stuNum;
    }

    public void setStudentNum(String studentNum) {
        this.stuNum = studentNum;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUnit() {
        return unit;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * Same value as getRes except that null is mapped to "".
     */
    public String getScore() {
        return (res == null) ? "" : res;
    }

    @Override
    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Shallow copy through Object.clone: step, project, student, daoSession and myDao are shared
     * with the original. Score implements Cloneable, so the catch branch, which would leave the
     * result null, is not reached.
     */
    @Override
    public Score clone() {
        Score res = null;
        try {
            res = (Score) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return res;
    }

    /** To-one relationship, resolved on first access. */
    public Project getProject() {
        // Looks the project up by projectName in the session from MyDBUtils, not in the one set by
        // __setDaoSession. greenDAO's unique() returns null when nothing matches and throws
        // DaoException when several projects share the name. A null result is not cached, so the
        // query repeats on every call, and the synchronized block keeps the first non-null result
        // if two threads race.
        if (project == null) {
            final DaoSession daoSession = MyDBUtils.getDaoSession();
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProjectDao targetDao = daoSession.getProjectDao();
            Project projectNew = targetDao.queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(this.projectName))
                    .unique();
            synchronized (this) {
                if (project == null) {
                    project = projectNew;
                }
            }
        }
        return project;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession received a non-null session; the same guard
        // protects refresh and update.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, and delete, refresh, update and
        // getStudent then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getScoreDao() : null;
    }



    public void setStuNum(String stuNum) {
        this.stuNum = stuNum;
    }

    /** To-one relationship, resolved on first access. */
    public Student getStudent() {
        // Reloads when nothing is resolved yet or stuNum was reassigned, for example after
        // setStuNum. StudentDao.load returns null when no student has that key, and that null is
        // cached under the key just like a found student.
        String __key = this.stuNum;
        if (student__resolvedKey == null || student__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException ("Entity is detached from DAO context");
            }
            StudentDao targetDao = daoSession.getStudentDao ();
            Student studentNew = targetDao.load (__key);
            synchronized (this) {
                student = studentNew;
                student__resolvedKey = __key;
            }
        }
        return student;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setStudent(Student student) {
        // Writing the relation also rewrites stuNum and the resolved key in one synchronized step,
        // so the next getStudent returns this object without a query.
        if (student == null) {
            throw new DaoException (
                    "To-one property 'stuNum' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.student = student;
            stuNum = student.getStuNum ();
            student__resolvedKey = stuNum;
        }
    }
    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public String getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(String groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTimeMap() {
        return timeMap;
    }

    public void setTimeMap(String timeMap) {
        this.timeMap = timeMap;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
