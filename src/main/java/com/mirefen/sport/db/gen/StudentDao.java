/*
 * Maps Student objects to and from the SQLite table "Student" through greenDAO, with all 25 values
 * stored as TEXT and the student number as the primary key. Each entry in Properties pairs an
 * ordinal, the Java field name and the column name, and everything else in the class follows that
 * same order. createTable lists the columns in it, bindValues binds each value at ordinal plus
 * one, and readEntity reads cursor column offset plus ordinal. The key is the entity's own stuNum
 * string, not the SQLite row id. Entities get this DAO's session when they are attached.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.Student;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Student".
*/
public class StudentDao extends AbstractDao<Student, String> {

    /**
     * Must stay equal to the quoted table name written by createTable and dropTable, which spell
     * it out instead of using this constant.
     */
    public static final String TABLENAME = "Student";

    /**
     * Properties of entity Student.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity field name, primary-key flag and SQL column
         * name. The ordinal must equal the column's position in createTable and the cursor offset
         * used in readEntity, and the statement bind index is the ordinal plus one.
         */
        public final static Property SchoolName = new Property(0, String.class, "schoolName", false, "SchoolName");
        public final static Property SchoolId = new Property(1, String.class, "schoolId", false, "SchoolId");
        public final static Property GradeId = new Property(2, String.class, "gradeId", false, "GradeId");
        public final static Property ClassNo = new Property(3, String.class, "classNo", false, "ClassNo");
        public final static Property ClassName = new Property(4, String.class, "className", false, "ClassName");
        public final static Property GroupNo = new Property(5, String.class, "groupNo", false, "GroupNo");
        public final static Property GroupIndex = new Property(6, String.class, "groupIndex", false, "GroupIndex");
        public final static Property GroupCode = new Property(7, String.class, "groupCode", false, "GroupCode");
        public final static Property Name = new Property(8, String.class, "name", false, "Name");
        /**
         * Field and column names differ from here on in several places, for example sexId is
         * stored in column "Sex". Queries built from these Properties use the column name, so raw
         * SQL must do the same.
         */
        public final static Property SexId = new Property(9, String.class, "sexId", false, "Sex");
        public final static Property NationId = new Property(10, String.class, "nationId", false, "NationCode");
        /**
         * The only property flagged as primary key. Ordinal 11 is why readKey reads offset + 11
         * and bindValues binds stuNum at index 12.
         */
        public final static Property StuNum = new Property(11, String.class, "stuNum", true, "StudentNum");
        public final static Property Xueji = new Property(12, String.class, "xueji", false, "XueJi");
        public final static Property StudentCode = new Property(13, String.class, "studentCode", false, "StudentCode");
        public final static Property CardNum = new Property(14, String.class, "cardNum", false, "StudentCard");
        public final static Property IdCardNo = new Property(15, String.class, "idCardNo", false, "IDCardNo");
        public final static Property BirthDay = new Property(16, String.class, "birthDay", false, "BirthDate");
        public final static Property StudentSource = new Property(17, String.class, "studentSource", false, "Source");
        public final static Property Address = new Property(18, String.class, "address", false, "HomeAddress");
        public final static Property TotalScore = new Property(19, String.class, "totalScore", false, "TotalGetScore");
        public final static Property TotalLevel = new Property(20, String.class, "totalLevel", false, "TotalGetLevel");
        public final static Property TotalAwardedMarks = new Property(21, String.class, "totalAwardedMarks", false, "TotalAddScore");
        public final static Property Remark = new Property(22, String.class, "remark", false, "Beizhu");
        /**
         * Short lowercase column names "img" and "date" are still quoted in createTable like every
         * other column, so they are used exactly as written.
         */
        public final static Property ImageUrl = new Property(23, String.class, "imageUrl", false, "img");
        public final static Property ExamDate = new Property(24, String.class, "examDate", false, "date");
    }

    /**
     * Set only by the two-argument constructor and stays null otherwise, in which case
     * attachEntity hands null to each entity.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so entities attached through a DAO built this way receive no
     * session.
     */
    public StudentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class and also kept here, because attachEntity needs it to
     * give it to entities.
     */
    public StudentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "Student", so
        // calling it on an existing table does nothing; with false it is plain CREATE TABLE and
        // fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order in this list is the contract for the whole class. Inserting, moving or
        // renaming a column here means changing the matching Property ordinal, both bindValues
        // bodies and both readEntity bodies together.
        db.execSQL("CREATE TABLE " + constraint + "\"Student\" (" + //
                "\"SchoolName\" TEXT," + // 0: schoolName
                "\"SchoolId\" TEXT," + // 1: schoolId
                "\"GradeId\" TEXT," + // 2: gradeId
                "\"ClassNo\" TEXT," + // 3: classNo
                "\"ClassName\" TEXT," + // 4: className
                "\"GroupNo\" TEXT," + // 5: groupNo
                "\"GroupIndex\" TEXT," + // 6: groupIndex
                "\"GroupCode\" TEXT," + // 7: groupCode
                "\"Name\" TEXT," + // 8: name
                "\"Sex\" TEXT," + // 9: sexId
                "\"NationCode\" TEXT," + // 10: nationId
                "\"StudentNum\" TEXT PRIMARY KEY ," + // 11: stuNum
                "\"XueJi\" TEXT," + // 12: xueji
                "\"StudentCode\" TEXT," + // 13: studentCode
                "\"StudentCard\" TEXT," + // 14: cardNum
                "\"IDCardNo\" TEXT," + // 15: idCardNo
                "\"BirthDate\" TEXT," + // 16: birthDay
                "\"Source\" TEXT," + // 17: studentSource
                "\"HomeAddress\" TEXT," + // 18: address
                "\"TotalGetScore\" TEXT," + // 19: totalScore
                "\"TotalGetLevel\" TEXT," + // 20: totalLevel
                "\"TotalAddScore\" TEXT," + // 21: totalAwardedMarks
                "\"Beizhu\" TEXT," + // 22: remark
                "\"img\" TEXT," + // 23: imageUrl
                "\"date\" TEXT);"); // 24: examDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS "Student", which succeeds even when
        // there is no table; with false it is DROP TABLE "Student" and fails if the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Student\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Student entity) {
        // Null values below are simply not bound. Clearing first makes those indexes NULL, so a
        // statement that is run again for another entity cannot keep a value bound for the
        // previous one.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, so schoolName at ordinal 0 goes to index 1, and each later
        // value goes to its ordinal plus one, up to examDate at 25.
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(1, schoolName);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(2, schoolId);
        }
 
        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(3, gradeId);
        }
 
        String classNo = entity.getClassNo();
        if (classNo != null) {
            stmt.bindString(4, classNo);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(5, className);
        }
 
        String groupNo = entity.getGroupNo();
        if (groupNo != null) {
            stmt.bindString(6, groupNo);
        }
 
        String groupIndex = entity.getGroupIndex();
        if (groupIndex != null) {
            stmt.bindString(7, groupIndex);
        }
 
        String groupCode = entity.getGroupCode();
        if (groupCode != null) {
            stmt.bindString(8, groupCode);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(10, sexId);
        }
 
        String nationId = entity.getNationId();
        if (nationId != null) {
            stmt.bindString(11, nationId);
        }
 
        // The key is bound like any other column, at index 12 for ordinal 11. A null stuNum is
        // left unbound and stays NULL after the clear.
        String stuNum = entity.getStuNum();
        if (stuNum != null) {
            stmt.bindString(12, stuNum);
        }
 
        String xueji = entity.getXueji();
        if (xueji != null) {
            stmt.bindString(13, xueji);
        }
 
        String studentCode = entity.getStudentCode();
        if (studentCode != null) {
            stmt.bindString(14, studentCode);
        }
 
        String cardNum = entity.getCardNum();
        if (cardNum != null) {
            stmt.bindString(15, cardNum);
        }
 
        String idCardNo = entity.getIdCardNo();
        if (idCardNo != null) {
            stmt.bindString(16, idCardNo);
        }
 
        // Read from the public field rather than a getter, as address is below. The value bound is
        // the raw field contents.
        String birthDay = entity.birthDay;
        if (birthDay != null) {
            stmt.bindString(17, birthDay);
        }
 
        String studentSource = entity.getStudentSource();
        if (studentSource != null) {
            stmt.bindString(18, studentSource);
        }
 
        // Direct field access, matching readEntity, which also writes address straight to the
        // field.
        String address = entity.address;
        if (address != null) {
            stmt.bindString(19, address);
        }
 
        String totalScore = entity.getTotalScore();
        if (totalScore != null) {
            stmt.bindString(20, totalScore);
        }
 
        String totalLevel = entity.getTotalLevel();
        if (totalLevel != null) {
            stmt.bindString(21, totalLevel);
        }
 
        String totalAwardedMarks = entity.getTotalAwardedMarks();
        if (totalAwardedMarks != null) {
            stmt.bindString(22, totalAwardedMarks);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(23, remark);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(24, imageUrl);
        }
 
        String examDate = entity.getExamDate();
        if (examDate != null) {
            stmt.bindString(25, examDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Student entity) {
        // Cleared for the same reason as in the other overload, so fields skipped for being null
        // end up NULL rather than keeping an earlier binding.
        stmt.clearBindings();
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(1, schoolName);
        }
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(2, schoolId);
        }
 
        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(3, gradeId);
        }
 
        String classNo = entity.getClassNo();
        if (classNo != null) {
            stmt.bindString(4, classNo);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(5, className);
        }
 
        String groupNo = entity.getGroupNo();
        if (groupNo != null) {
            stmt.bindString(6, groupNo);
        }
 
        String groupIndex = entity.getGroupIndex();
        if (groupIndex != null) {
            stmt.bindString(7, groupIndex);
        }
 
        String groupCode = entity.getGroupCode();
        if (groupCode != null) {
            stmt.bindString(8, groupCode);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(10, sexId);
        }
 
        String nationId = entity.getNationId();
        if (nationId != null) {
            stmt.bindString(11, nationId);
        }
 
        String stuNum = entity.getStuNum();
        if (stuNum != null) {
            stmt.bindString(12, stuNum);
        }
 
        String xueji = entity.getXueji();
        if (xueji != null) {
            stmt.bindString(13, xueji);
        }
 
        String studentCode = entity.getStudentCode();
        if (studentCode != null) {
            stmt.bindString(14, studentCode);
        }
 
        String cardNum = entity.getCardNum();
        if (cardNum != null) {
            stmt.bindString(15, cardNum);
        }
 
        String idCardNo = entity.getIdCardNo();
        if (idCardNo != null) {
            stmt.bindString(16, idCardNo);
        }
 
        String birthDay = entity.birthDay;
        if (birthDay != null) {
            stmt.bindString(17, birthDay);
        }
 
        String studentSource = entity.getStudentSource();
        if (studentSource != null) {
            stmt.bindString(18, studentSource);
        }
 
        String address = entity.address;
        if (address != null) {
            stmt.bindString(19, address);
        }
 
        String totalScore = entity.getTotalScore();
        if (totalScore != null) {
            stmt.bindString(20, totalScore);
        }
 
        String totalLevel = entity.getTotalLevel();
        if (totalLevel != null) {
            stmt.bindString(21, totalLevel);
        }
 
        String totalAwardedMarks = entity.getTotalAwardedMarks();
        if (totalAwardedMarks != null) {
            stmt.bindString(22, totalAwardedMarks);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(23, remark);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(24, imageUrl);
        }
 
        String examDate = entity.getExamDate();
        if (examDate != null) {
            stmt.bindString(25, examDate);
        }
    }

    @Override
    protected final void attachEntity(Student entity) {
        // The base class attach step runs first. Then the entity is given this DAO's session,
        // which is null when the config-only constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this table's columns begin in the cursor row. The key sits 11
        // columns in, so with offset 0 it is column 11, and with offset 25 it would be column 36.
        // A NULL key column yields null.
        return cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
    }    

    @Override
    public Student readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinal order exactly, so argument n comes from column
        // offset + n. A NULL column becomes a null field, and a non-null one is read with
        // getString.
        Student entity = new Student( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // schoolName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // schoolId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gradeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // className
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // groupNo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupIndex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sexId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nationId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // stuNum
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // xueji
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // studentCode
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // cardNum
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // idCardNo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // birthDay
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // studentSource
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // address
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // totalScore
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // totalLevel
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // totalAwardedMarks
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // remark
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // imageUrl
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // examDate
        );
        // A new object is built for every call, and nothing here caches it. Attaching it and
        // identity handling are left to the caller in the base class.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Student entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor path. Columns that are NULL set the field to null instead of keeping its old
        // value.
        entity.setSchoolName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSchoolId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGradeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClassNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClassName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupIndex(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSexId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNationId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStuNum(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setXueji(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStudentCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCardNum(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIdCardNo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // These three fields are assigned directly instead of through setters. studentSource is
        // written here by field but read through getStudentSource in bindValues.
        entity.birthDay = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.studentSource = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.address = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.setTotalScore(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTotalLevel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTotalAwardedMarks(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRemark(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setImageUrl(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setExamDate(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Student entity, long rowId) {
        // The row id SQLite returns is ignored. The key is whatever stuNum the entity already
        // carried, so an entity inserted without a stuNum comes back with a null key.
        return entity.getStuNum();
    }
    
    @Override
    public String getKey(Student entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getStuNum();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Student entity) {
        // Reports a key only when stuNum is set. This method, unlike getKey, dereferences the
        // entity without a null check.
        return entity.getStuNum() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refresh existing Student objects in place, which uses
        // the readEntity overload that fills a given entity instead of building a new one.
        return true;
    }
    
}
