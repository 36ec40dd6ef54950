/*
 * Lets greenDAO store Score in a 22-column table that has no primary key; a unique index allows
 * one row per student number and project name. bindValues writes an entity into a statement, and
 * readEntity builds or refills one from a cursor. attachEntity gives each Score that the base
 * class attaches the DaoSession held here. _queryStudent_ScoreList builds one query for all scores
 * of a student number and reuses it across calls and threads. Because the key type is Void, the
 * key methods return null or false.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.Score;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "Score".
*/
public class ScoreDao extends AbstractDao<Score, Void> {

    public static final String TABLENAME = "Score";

    /**
     * Properties of entity Score.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 21 are the cursor offsets used in readEntity and one less than the bind
         * indices in bindValues.
         */
        public final static Property ProjectId = new Property(0, Long.class, "projectId", false, "ProjectId");
        public final static Property SchoolName = new Property(1, String.class, "schoolName", false, "SchoolName");
        /**
         * The field is stuNum but the column is StudentNum; raw SQL and the unique index use the
         * column name.
         */
        public final static Property StuNum = new Property(2, String.class, "stuNum", false, "StudentNum");
        public final static Property ProjectName = new Property(3, String.class, "projectName", false, "ProjectName");
        public final static Property Unit = new Property(4, String.class, "unit", false, "Unit");
        public final static Property StandScore = new Property(5, String.class, "standScore", false, "StandScore");
        public final static Property AdditionalScore = new Property(6, String.class, "additionalScore", false, "AdditionalScore");
        public final static Property Level = new Property(7, String.class, "level", false, "Level");
        public final static Property ResultScore = new Property(8, String.class, "resultScore", false, "ResultScore");
        public final static Property GroupNo = new Property(9, String.class, "groupNo", false, "GroupNo");
        public final static Property GroupIndex = new Property(10, String.class, "groupIndex", false, "GroupIndex");
        public final static Property GroupCode = new Property(11, String.class, "groupCode", false, "GroupCode");
        public final static Property Remark = new Property(12, String.class, "remark", false, "Remark");
        public final static Property Res1 = new Property(13, String.class, "res1", false, "Res1");
        public final static Property Res2 = new Property(14, String.class, "res2", false, "Res2");
        public final static Property Res3 = new Property(15, String.class, "res3", false, "Res3");
        public final static Property Res = new Property(16, String.class, "res", false, "Res");
        /**
         * Time is stored as text; no format is checked here.
         */
        public final static Property Time = new Property(17, String.class, "time", false, "Time");
        public final static Property Temp = new Property(18, String.class, "temp", false, "Temp");
        public final static Property TimeMap = new Property(19, String.class, "timeMap", false, "TimeMap");
        public final static Property VideoPath = new Property(20, String.class, "videoPath", false, "VideoPath");
        /**
         * IsUpload is stored as text, not as a boolean, so any string is kept as given.
         */
        public final static Property IsUpload = new Property(21, String.class, "isUpload", false, "IsUpload");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes null to each Score.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then shared; creation is guarded by synchronized(this) in
     * _queryStudent_ScoreList.
     */
    private Query<Score> student_ScoreListQuery;


    public ScoreDao(DaoConfig config) {
        super(config);
    }
    
    public ScoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // This local copy is what attachEntity hands to each Score.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // StudentNum is the only NOT NULL column. The unique index created next on StudentNum and
        // ProjectName lets a student hold one row per project name, so a second plain insert for
        // the same pair fails. Rows whose ProjectName is NULL never clash, because SQLite treats
        // NULLs as distinct in unique indexes.
        db.execSQL("CREATE TABLE " + constraint + "\"Score\" (" + //
                "\"ProjectId\" INTEGER," + // 0: projectId
                "\"SchoolName\" TEXT," + // 1: schoolName
                "\"StudentNum\" TEXT NOT NULL ," + // 2: stuNum
                "\"ProjectName\" TEXT," + // 3: projectName
                "\"Unit\" TEXT," + // 4: unit
                "\"StandScore\" TEXT," + // 5: standScore
                "\"AdditionalScore\" TEXT," + // 6: additionalScore
                "\"Level\" TEXT," + // 7: level
                "\"ResultScore\" TEXT," + // 8: resultScore
                "\"GroupNo\" TEXT," + // 9: groupNo
                "\"GroupIndex\" TEXT," + // 10: groupIndex
                "\"GroupCode\" TEXT," + // 11: groupCode
                "\"Remark\" TEXT," + // 12: remark
                "\"Res1\" TEXT," + // 13: res1
                "\"Res2\" TEXT," + // 14: res2
                "\"Res3\" TEXT," + // 15: res3
                "\"Res\" TEXT," + // 16: res
                "\"Time\" TEXT," + // 17: time
                "\"Temp\" TEXT," + // 18: temp
                "\"TimeMap\" TEXT," + // 19: timeMap
                "\"VideoPath\" TEXT," + // 20: videoPath
                "\"IsUpload\" TEXT);"); // 21: isUpload
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_Score_StudentNum_ProjectName ON \"Score\"" +
                " (\"StudentNum\" ASC,\"ProjectName\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The index goes with the table; without ifExists, a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Score\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Score entity) {
        // Clears old bindings so each skipped null field is stored as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            // projectId is the only column bound as a long; every other column is bound as a
            // string.
            stmt.bindLong(1, projectId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(2, schoolName);
        }
 
        // stuNum is bound with no null check because the column is NOT NULL, so a Score must have
        // its student number set before it is written.
        stmt.bindString(3, entity.getStuNum());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(4, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(5, unit);
        }
 
        String standScore = entity.getStandScore();
        if (standScore != null) {
            // standScore, additionalScore, level and resultScore are all text, so numbers are
            // stored and read back as strings.
            stmt.bindString(6, standScore);
        }
 
        String additionalScore = entity.getAdditionalScore();
        if (additionalScore != null) {
            stmt.bindString(7, additionalScore);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(8, level);
        }
 
        String resultScore = entity.getResultScore();
        if (resultScore != null) {
            stmt.bindString(9, resultScore);
        }
 
        String groupNo = entity.getGroupNo();
        if (groupNo != null) {
            stmt.bindString(10, groupNo);
        }
 
        String groupIndex = entity.getGroupIndex();
        if (groupIndex != null) {
            stmt.bindString(11, groupIndex);
        }
 
        String groupCode = entity.getGroupCode();
        if (groupCode != null) {
            stmt.bindString(12, groupCode);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(13, remark);
        }
 
        String res1 = entity.getRes1();
        if (res1 != null) {
            stmt.bindString(14, res1);
        }
 
        String res2 = entity.getRes2();
        if (res2 != null) {
            stmt.bindString(15, res2);
        }
 
        String res3 = entity.getRes3();
        if (res3 != null) {
            stmt.bindString(16, res3);
        }
 
        String res = entity.getRes();
        if (res != null) {
            stmt.bindString(17, res);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(18, time);
        }
 
        // temp is read from the public field here, while readEntity writes it through setTemp.
        String temp = entity.temp;
        if (temp != null) {
            stmt.bindString(19, temp);
        }
 
        String timeMap = entity.getTimeMap();
        if (timeMap != null) {
            stmt.bindString(20, timeMap);
        }
 
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(21, videoPath);
        }
 
        String isUpload = entity.getIsUpload();
        if (isUpload != null) {
            // Last of the 22 bind indices: isUpload, ordinal 21, goes to index 22.
            stmt.bindString(22, isUpload);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; a column change must
     * be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Score entity) {
        stmt.clearBindings();
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(1, projectId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(2, schoolName);
        }
 
        // Same unconditional stuNum binding as in the other overload.
        stmt.bindString(3, entity.getStuNum());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(4, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(5, unit);
        }
 
        String standScore = entity.getStandScore();
        if (standScore != null) {
            stmt.bindString(6, standScore);
        }
 
        String additionalScore = entity.getAdditionalScore();
        if (additionalScore != null) {
            stmt.bindString(7, additionalScore);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(8, level);
        }
 
        String resultScore = entity.getResultScore();
        if (resultScore != null) {
            stmt.bindString(9, resultScore);
        }
 
        String groupNo = entity.getGroupNo();
        if (groupNo != null) {
            stmt.bindString(10, groupNo);
        }
 
        String groupIndex = entity.getGroupIndex();
        if (groupIndex != null) {
            stmt.bindString(11, groupIndex);
        }
 
        String groupCode = entity.getGroupCode();
        if (groupCode != null) {
            stmt.bindString(12, groupCode);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(13, remark);
        }
 
        String res1 = entity.getRes1();
        if (res1 != null) {
            stmt.bindString(14, res1);
        }
 
        String res2 = entity.getRes2();
        if (res2 != null) {
            stmt.bindString(15, res2);
        }
 
        String res3 = entity.getRes3();
        if (res3 != null) {
            stmt.bindString(16, res3);
        }
 
        String res = entity.getRes();
        if (res != null) {
            stmt.bindString(17, res);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(18, time);
        }
 
        // Same direct read of the temp field as in the other overload.
        String temp = entity.temp;
        if (temp != null) {
            stmt.bindString(19, temp);
        }
 
        String timeMap = entity.getTimeMap();
        if (timeMap != null) {
            stmt.bindString(20, timeMap);
        }
 
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(21, videoPath);
        }
 
        String isUpload = entity.getIsUpload();
        if (isUpload != null) {
            stmt.bindString(22, isUpload);
        }
    }

    /**
     * Runs the base attach first, then hands the entity this DAO's session through
     * __setDaoSession.
     */
    @Override
    protected final void attachEntity(Score entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read.
        return null;
    }    

    @Override
    public Score readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 21 in ordinal order, so offset lets this row follow
        // other columns in a wider cursor. Each nullable column is tested with isNull first so
        // NULL stays null.
        Score entity = new Score( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // projectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // schoolName
            cursor.getString(offset + 2), // stuNum
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // projectName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unit
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // standScore
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // additionalScore
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // level
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resultScore
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // groupNo
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // groupIndex
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // groupCode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remark
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // res1
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // res2
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // res3
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // res
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // time
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // temp
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // timeMap
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // videoPath
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // isUpload
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Score entity, int offset) {
        // Refills an existing Score in place; the offsets and null handling match the constructor
        // path above.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchoolName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without isNull because the StudentNum column is NOT NULL.
        entity.setStuNum(cursor.getString(offset + 2));
        entity.setProjectName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStandScore(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdditionalScore(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLevel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResultScore(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupIndex(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGroupCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemark(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRes1(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRes2(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRes3(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRes(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTime(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // temp is set through setTemp here, though bindValues reads the field directly.
        entity.setTemp(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTimeMap(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVideoPath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setIsUpload(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(Score entity, long rowId) {
        // Unknown key: Cannot attach to entity
        return null;
    }
    
    @Override
    public Void getKey(Score entity) {
        // Every Score reports a null key.
        return null;
    }

    @Override
    public boolean hasKey(Score entity) {
        // false for every entity, inserted or not.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Update statements are allowed for Score.
        return true;
    }
    
    /** Internal query to resolve the "scoreList" to-many relationship of Student. */
    public List<Score> _queryStudent_ScoreList(String stuNum) {
        // Locks on the DAO so two threads cannot both build the query on first use.
        synchronized (this) {
            if (student_ScoreListQuery == null) {
                // queryBuilder() starts from every row of this DAO's table.
                QueryBuilder<Score> queryBuilder = queryBuilder();
                // null is only a placeholder for parameter 0; every call replaces it before the
                // query runs.
                queryBuilder.where(Properties.StuNum.eq(null));
                // Built once; every later call reuses the same query.
                student_ScoreListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns the calling thread's own copy of the query, so setting the
        // parameter below does not change the value other threads see.
        Query<Score> query = student_ScoreListQuery.forCurrentThread();
        // Parameter 0 is the single StudentNum condition; eq needs the student number to match
        // exactly.
        query.setParameter(0, stuNum);
        // Runs the query and returns every matching score, or an empty list when none match.
        return query.list();
    }

}
