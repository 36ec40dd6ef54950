/*
 * Holds one student's record as a database entity, along with the per-test working state that the
 * testing screens keep on the same object. A record can be built from a user interface object,
 * from an ID-card read, or from a long positional constructor. Before import, checkValuesIsValid
 * validates the record and fills in defaults. Before export, exportToExcelPrepareData turns the
 * sexId and nationId codes into display text. Scores are loaded lazily through greenDAO:
 * getScoreList uses the session attached by __setDaoSession, while getScore uses the global
 * session together with the current Machine project.
 */
package com.mirefen.sport.db.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hh.rfidlib.IdCardMsg;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.IUser;
import com.mirefen.sport.db.common.MappingType;
import com.mirefen.sport.db.gen.DaoSession;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.excel.common.CheckDataMethodAnnotation;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.calbera.IWriteUser;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Student implements Cloneable, IWriteUser {
	/**
	 * Set only through __setDaoSession and null while the entity is detached. getScoreList depends
	 * on it, but getScore does not.
	 */
	private transient DaoSession daoSession;
	private transient StudentDao myDao;

	/**
	 *  编号
	 */
	@CnNameFieldAnnotation(cnName = "编号")
	public int serialNum;
    /**
     *  对应ID编号
     */
	@CnNameFieldAnnotation(cnName = "对应ID编号")
    public String serialNum2;

    /**
     * 接收指令
     */
	@CnNameFieldAnnotation(cnName = "接收指令")
	public String receiveCmd;
	/**
	 * 发送指令
	 */
	@CnNameFieldAnnotation(cnName = "发送指令")
	public String sendCmd;

	/**
	 * 测试索引号
	 */
	@CnNameFieldAnnotation(cnName = "测试索引号")
	public int testIndex;

	/**
	 * 测试状态
	 */
	@CnNameFieldAnnotation(cnName = "测试状态")
	public String testStatus;

	/**
	 * 测试成绩
	 */
	public Score testScore;

	/**
	 * 对应学号
	 */
	@CnNameFieldAnnotation(cnName = "学籍号",index = 1)
	public String stuNum;

	/**
	 * 年级编号
	 */
	@CnNameFieldAnnotation(cnName = "年级编号")
    public String gradeId;

	/**
	 * 对应班级编号
	 */
	@CnNameFieldAnnotation(cnName = "班级编号")
    public String classNo;

	/**
	 * 班级名称
	 */
	@CnNameFieldAnnotation(cnName = "班级名称")
    public String className;

	/**
	 * 对应性别编号
	 * 1:男
	 * 2:女
	 */
	@CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;

	/**
	 * 对应性别
	 */
	@CnNameFieldAnnotation(cnName = "性别")
    public String sex;

	/**
	 * 对应民族编号
	 */
	@CnNameFieldAnnotation(cnName = "民族代码")
	public String nationId;

	/**
	 * 对应民族
	 */
	@CnNameFieldAnnotation(cnName = "民族")
	private String nationName;

	/**
	 * 姓名
	 */
	@CnNameFieldAnnotation(cnName = "姓名")
	public String name;

	/**
	 * 是否被选中
	 */
	boolean selectFlag = false;

	/**
	 * 是否已经被测试过 true = 测试过
	 */
	public boolean hasTest = false;

	/**
	 * 测试状态图标资源ID
	 */
	public int testStatusId = R.drawable.ic_multi_start;

	/**
	 * 身份证号
	 */
	@CnNameFieldAnnotation(cnName = "身份证号")
	public String idCardNo;
	/**
	 * 家庭住址
	 */
	@CnNameFieldAnnotation(cnName = "家庭住址")
	public String address;
	/**
	 * 出生日期
	 */
	@CnNameFieldAnnotation(cnName = "出生日期")
	public String birthDay;
	public String bianhao;
	/**
	 * Filled from the ID-card image path in the IdCardMsg constructor, or through setImg.
	 */
	public String img;

	/**
	 * 卡号
	 */
	@CnNameFieldAnnotation(cnName = "卡号")
    @SerializedName("StudentCard")
    public String cardNum;

	@CnNameFieldAnnotation(cnName = "学校名称")
    public String schoolName;
	@CnNameFieldAnnotation(cnName = "学校编号")
    public String schoolId;

	/**
	 * 跳绳时记录上一次点击的时间
	 */
	public long clickTime;

	public int correct = 0;

	/**
	 * 跳绳时当前个数
	 */
	public int currentCount = 1;

	public boolean flagFoul1 = false;

	public boolean flagFoul2 = false;

	public boolean flagFoul3 = false;

	@CnNameFieldAnnotation(cnName = "组号")
	public String groupNo;

	@CnNameFieldAnnotation(cnName = "组内序号")
	public String groupIndex;

	@CnNameFieldAnnotation(cnName = "组识别号")
	public String groupCode;

	/**
	 * Shares its cnName label with studentCode below. The positional constructor fills the two
	 * fields from separate arguments (XueJi and StudentCode), and toString prints them separately.
	 */
	@CnNameFieldAnnotation(cnName = "学籍")
	String xueji;

	@CnNameFieldAnnotation(cnName = "学籍")
	String studentCode;

	@CnNameFieldAnnotation(cnName = "学生来源")
	public String studentSource;

	/**
	 * 体测相关数据
	 */
	@CnNameFieldAnnotation(cnName = "总得分")
	public String totalScore;

	@CnNameFieldAnnotation(cnName = "总等级")
	public String totalLevel;

	@CnNameFieldAnnotation(cnName = "附加总分")
	public String totalAwardedMarks;

	@CnNameFieldAnnotation(cnName = "备注")
	public String remark;

	@CnNameFieldAnnotation(cnName = "头像")
	public String imageUrl;
	
	/**
	 * 考试日期
	 */
	@CnNameFieldAnnotation(cnName = "考试日期")
	public String examDate;

	public int currentQs;

	/**
	 * 跳绳时 - 设置用来计时
	 */
	public long runTime;

	/**
	 * 表示是否完成测试
	 */
	public boolean isFinish;

	public Student() {
	}

	/**
	 * Both classNo and className are taken from getClassName. The grade text is converted into a
	 * grade id, and sexId is derived from the sex text rather than copied.
	 */
	public Student(IUser user) {
		this.stuNum = user.getStudentId();
        this.gradeId = StudentUtils.getGradeId(user.getGrade());
        this.className = user.getClassName();
        this.classNo = user.getClassName();
        this.schoolName = user.getSchoolName();
        this.name = user.getStudentName();
        this.sex = user.getSex();
        this.sexId = StudentUtils.getSexId(sex);
        this.cardNum = user.getCardNum();
	}

	public Student(IdCardMsg msg) {
		// The ID-card number serves as both the student number and idCardNo.
		this.stuNum = msg.getId_num();
		this.sexId = msg.sexId;
		this.sex = msg.getSex();
		this.nationName = msg.getNation_str();

		this.name = msg.getName();
		this.idCardNo = msg.getId_num();
		this.address = msg.getAddress();
		// Joins the three birth parts with slashes in year/month/day order.
		this.birthDay = String.format("%s/%s/%s", msg.getBirth_year(), msg.getBirth_month(), msg.getBirth_day());
		this.img = msg.imgPath;
		// Grade and class name get a literal placeholder. classNo stays null, so
		// checkValuesIsValid would later copy className into it.
		this.gradeId = "临时";
		this.className = "临时";
	}

    /**
     * Arguments are positional, so callers must keep this exact order. The Sex argument is stored
     * in sexId, not sex, and sex and nationName stay null until exportToExcelPrepareData or getSex
     * fills them.
     */
    public Student(String SchoolName, String SchoolId, String GradeId, String ClassNo, String ClassName,
                   String GroupNo, String GroupIndex, String GroupCode, String Name,
                   String Sex, String NationCode, String StudentNum, String XueJi, String StudentCode, String StudentCard,
                   String IDCardNo, String BirthDate, String Source, String HomeAddress,
                   String TotalGetScore, String TotalGetLevel,String TotalAddScore, String Beizhu, String img, String date) {
		this.schoolName = SchoolName;
		this.schoolId = SchoolId;
		this.gradeId = GradeId;
		this.classNo = ClassNo;
		this.className = ClassName;
		this.groupNo = GroupNo;
		this.groupIndex = GroupIndex;
		this.groupCode = GroupCode;
		this.name = Name;
		this.sexId = Sex;
		this.nationId = NationCode;
		this.stuNum = StudentNum;
		this.xueji = XueJi;
		this.studentCode = StudentCode;
		this.cardNum = StudentCard;
		this.idCardNo = IDCardNo;
		this.birthDay = BirthDate;
		this.studentSource = Source;
		this.address = HomeAddress;
		this.totalScore = TotalGetScore;
		this.totalLevel = TotalGetLevel;
		this.totalAwardedMarks = TotalAddScore;
		this.remark = Beizhu;
		this.imageUrl = img;
		this.examDate = date;
	}

	/**
	 * Overwrites nationName and sex with values derived from nationId and sexId, replacing any
	 * text stored earlier.
	 */
	public void exportToExcelPrepareData() {
		setNationName();
		setSex();
	}

	public void scoreTotalPrepare() {
		// Goes through getScoreList, so it needs an attached session when the list has not been
		// loaded yet or was reset.
		List<Score> scoreList = getScoreList();
		for (int i = 0; i < scoreList.size(); i++) {
			// Each score derives its numeric values here, so the totals step works on the same
			// cached list instances that getScoreList returns.
			scoreList.get(i).setFloatValues();
		}
	}

	public void setNationName() {
		// Falls back to an empty string when nationId has no mapping entry.
		this.nationName = MyDBUtils.getMappingString(MappingType.NATION,nationId,"");
	}

	public String getNationName() {
		return nationName;
	}

	public String getBianhao() {
		return bianhao;
	}
	
	public void setBianhao(String bianhao) {
		this.bianhao = bianhao;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
	/**
	 * Derives sex from sexId on first use and stores it in the field, so a getter call changes
	 * state. It returns "" only when both sex and sexId are empty.
	 */
	public String getSex() {
	    if(TextUtils.isEmpty(this.sex)) {
            if(TextUtils.isEmpty(this.sexId)) {
                return "";
            }
            setSex();
            return sex;
        }
	    return sex;
	}

	/**
	 * Both outer branches make the same test, so only sexId decides the result: an empty sexId or
	 * "1" gives true, and any other value gives false. For example, sex "女" with an empty sexId
	 * still returns true.
	 */
	public boolean isBoy() {
		if(TextUtils.isEmpty(this.sex)) {
			if(TextUtils.isEmpty(this.sexId)) {
				return true;
			} else {
				if(this.sexId.equals("1")) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			if(TextUtils.isEmpty(this.sexId)) {
				return true;
			} else {
				if(this.sexId.equals("1")) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public void setSex() {
		// Replaces sex with the text mapped from sexId, whatever sex held before.
		this.sex = StudentUtils.getSexById(sexId);
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNationName(String nationName) {
		this.nationName = nationName;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}

	public boolean isHasTest() {
		return hasTest;
	}

	public void setHasTest(boolean hasTest) {
		this.hasTest = hasTest;
	}

	@Override
    public String getStuNum() {
		return stuNum;
	}

	public String getClassNo() {
		return classNo;
	}

	public void setClassNo(String classNo) {
		this.classNo = classNo;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	@Override
    public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getIDCardNo() {
		return idCardNo;
	}

	public void setIDCardNo(String IDCardNo) {
		this.idCardNo = IDCardNo;
	}

	/**
	 * Negative codes reject the record and end the check at once. Positive codes are warnings that
	 * add up: an empty class gives 1, an empty grade adds 2, and both together give 3, which is
	 * CODE_GRADE_AND_CLASS_IS_EMPTY.
	 */
	public static final int 	CODE_OK = 0,
			 					CODE_CLASS_IS_EMPTY = 1,
								CODE_GRADE_IS_EMPTY = 2,
								CODE_GRADE_AND_CLASS_IS_EMPTY = 3,
								CODE_NAME_IS_EMPTY = -2,
								CODE_ID_IS_EMPTY = -1,
								CODE_SEX_IS_EMPTY = -3;
	/**
	 * 检测数据是否有效
	 */
	@CheckDataMethodAnnotation
	public int checkValuesIsValid() {
		int result = CODE_OK;
		// Checked in a fixed order. A record missing both number and name returns
		// CODE_ID_IS_EMPTY, not CODE_NAME_IS_EMPTY.
		if(TextUtils.isEmpty(this.stuNum)) {
			return CODE_ID_IS_EMPTY;
		}
		if(TextUtils.isEmpty(this.name)) {
			return CODE_NAME_IS_EMPTY;
		}

		// Only when both class fields are empty do they get the placeholder and set the warning
		// code.
		if(TextUtils.isEmpty(classNo) && TextUtils.isEmpty(className)) {
			classNo = StudentUtils.TEMP;
			className = StudentUtils.TEMP;
			result = CODE_CLASS_IS_EMPTY;
		}
		// When just one class field is set, it is copied into the other. For example, classNo "3"
		// with a null className leaves both as "3".
		if(TextUtils.isEmpty(classNo) || TextUtils.isEmpty(className)) {
			if(TextUtils.isEmpty(classNo)) {
				classNo = className;
			} else if(TextUtils.isEmpty(className)) {
				className = classNo;
			}
		}
		if(TextUtils.isEmpty(nationId)) {
			nationId = "1";
		}
		// Uses += so that the grade warning adds to an earlier class warning.
		if(TextUtils.isEmpty(gradeId)) {
			gradeId = StudentUtils.TEMP;
			result += CODE_GRADE_IS_EMPTY;
		} else if(MyRegexUtils.checkIsStanardGradeId(gradeId)) {
			//直接使用
		} else {
			// A grade value that is not a standard id is converted through StudentUtils. Values
			// already in standard form are kept as they are.
			gradeId = StudentUtils.getGradeId(gradeId);
		}
		// By the time this check runs, class, nation and grade defaults have already been written.
		// A CODE_SEX_IS_EMPTY result therefore still leaves those changes on the object.
		if(TextUtils.isEmpty(sexId) && TextUtils.isEmpty(sex)) {
			return CODE_SEX_IS_EMPTY;
		}
		if(TextUtils.isEmpty(sexId)) {
			// The whole string must match. "男" or "1" gives "1", and any other non-empty text,
			// such as "女" or "M", gives "2".
			sexId = sex.matches("男|1") ? "1" : "2";
		}

		// Optional text fields are turned from null into empty strings so that later consumers do
		// not see null.
		if(birthDay == null) {
			birthDay = "";
		}
		if(idCardNo == null) {
			idCardNo = "";
		}
		if(studentSource == null) {
			studentSource = "";
		}
		if(address == null) {
			address = "";
		}
		return result;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getSexId() {
		return sexId;
	}

	public void setSexId(String sexId) {
		this.sexId = sexId;
	}

	public String getGradeLevel() {
		// Takes the first character of gradeId; for example, "31" gives "3". It throws on a null
		// or empty gradeId, so run checkValuesIsValid or set a grade first.
		return gradeId.substring(0, 1);
	}

	public String getNationId() {
		return nationId;
	}

	public void setNationId(String nationId) {
		this.nationId = nationId;
	}

	public String getTotalAwardedMarks() {
		return totalAwardedMarks;
	}

	public void setTotalAwardedMarks(String totalAwardedMarks) {
		this.totalAwardedMarks = totalAwardedMarks;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getTotalLevel() {
		return totalLevel;
	}

	public void setTotalLevel(String totalLevel) {
		this.totalLevel = totalLevel;
	}

	public synchronized void resetScoreList() {
		// Clears the cache so that the next getScoreList call queries the database again. It uses
		// the same lock as the cache assignment in getScoreList.
		scoreList = null;
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the entity. delete, refresh, update and getScoreList then throw
		// DaoException.
		myDao = daoSession != null ? daoSession.getStudentDao() : null;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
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


    /**
     * Cached result of the query by stuNum. Changing stuNum later does not reload it until
     * resetScoreList is called.
     */
    private List<Score> scoreList;
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Score> getScoreList() {
        // The query runs outside the lock, so two threads may both query. The null check inside
        // the synchronized block keeps only the first result, and every caller receives that same
        // list.
        if (scoreList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ScoreDao targetDao = daoSession.getScoreDao();
            List<Score> scoreListNew = targetDao._queryStudent_ScoreList(stuNum);
            synchronized (this) {
                if(scoreList == null) {
                    scoreList = scoreListNew;
                }
            }
        }
        return scoreList;
    }

	/**
	 * Cached score for the current project. setScore can preset it and skip the query entirely.
	 */
	private Score score;

	public void setScore(Score score) {
		this.score = score;
	}

	/**
	 * Uses the global session instead of the attached one, so it also works on detached entities.
	 * The session check comes before the project check: with no session it throws, and with no
	 * project it returns null. When the query finds nothing, score stays null and the next call
	 * queries again.
	 */
	public Score getScore() {
		if (score == null) {
			final DaoSession daoSession = MyDBUtils.getDaoSession();
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ScoreDao targetDao = daoSession.getScoreDao();
			Score scoreNew = null;
			if(Machine.getInstance().project == null) {
				return null;
			}
			// In long-running mode the project is chosen by isBoy, between the boy and girl
			// projects in StudentUtils. Otherwise the current machine project is used. unique()
			// throws if more than one score row matches the student and project.
			if(Machine.getInstance().isLongRunning) {
				if(isBoy()) {
					scoreNew = targetDao.queryBuilder().where(ScoreDao.Properties.StuNum.eq(this.stuNum),
							ScoreDao.Properties.ProjectId.eq(StudentUtils.boyProject.getId())).unique();
				} else {
					scoreNew = targetDao.queryBuilder().where(ScoreDao.Properties.StuNum.eq(this.stuNum),
							ScoreDao.Properties.ProjectId.eq(StudentUtils.girlProject.getId())).unique();
				}
			} else {
				scoreNew = targetDao.queryBuilder().where(ScoreDao.Properties.StuNum.eq(this.stuNum),
						ScoreDao.Properties.ProjectId.eq(Machine.getInstance().project.getId())).unique();
			}
			synchronized (this) {
				if (score == null) {
					score = scoreNew;
				}
			}
		}
		return score;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}


	@Override
    public String getCardNum() {
		return cardNum;
	}


	public String getGrade() {
		// Converts the stored id into a grade name. setGrade, by contrast, stores its argument
		// into gradeId unconverted.
		return StudentUtils.getGradeName(this.gradeId);
	}

	public void setStuNum(String stuNum) {
		this.stuNum = stuNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setGrade(String gradeId) {
		this.gradeId = gradeId;
	}

	public void setClazz(String className) {
		// Sets only className; classNo is left unchanged.
		this.className = className;
	}

	public String getXueji() {
		return xueji;
	}

	public void setXueji(String xueji) {
		this.xueji = xueji;
	}

	public String getStudentCode() {
		return studentCode;
	}

	public void setStudentCode(String studentCode) {
		this.studentCode = studentCode;
	}

	@Override
	public Student clone() {
		try {
			// Makes a shallow copy, so the copy shares the session, the cached score list, score
			// and testScore with the original. If cloning fails, the catch branch returns this
			// same object rather than a copy.
			return (Student) super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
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

	public String getLedName() {
		// Names shorter than 4 characters are returned whole, and longer names are cut to their
		// first 3 characters. Length counts UTF-16 units, and a null name throws.
		if(name.length() < 4) {
			return name;
		}
		return name.substring(0,3);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExamDate() {
		return examDate;
	}

	public String getStudentSource() {
		return studentSource;
	}

	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

    @Override
    public String toString() {
        // Leaves out sex, nationName, the score fields and the test-state fields.
        return "Student{" +
                "schoolName='" + schoolName + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", gradeId='" + gradeId + '\'' +
                ", classNo='" + classNo + '\'' +
                ", className='" + className + '\'' +
                ", groupNo='" + groupNo + '\'' +
                ", groupIndex='" + groupIndex + '\'' +
                ", groupCode='" + groupCode + '\'' +
                ", name='" + name + '\'' +
                ", sexId='" + sexId + '\'' +
                ", nationId='" + nationId + '\'' +
                ", stuNum='" + stuNum + '\'' +
                ", xueji='" + xueji + '\'' +
                ", studentCode='" + studentCode + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", idCardNo='" + idCardNo + '\'' +
                ", birthDay='" + birthDay + '\'' +
                ", studentSource='" + studentSource + '\'' +
                ", address='" + address + '\'' +
                ", totalScore='" + totalScore + '\'' +
                ", totalLevel='" + totalLevel + '\'' +
                '}';
    }
}
