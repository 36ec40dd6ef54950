/*
 * Maps StandardForEvaluation entities to an eight-column SQLite table through greenDAO's
 * AbstractDao, which calls these hooks to create the table, bind an entity's fields into insert or
 * update statements and rebuild entities from cursor rows. Column position is shared by the
 * Properties ordinals, the CREATE TABLE order, the bindValues indexes (ordinal + 1) and the
 * readEntity offsets (offset + ordinal), so all four must change together. The entity has no
 * primary key: the key type is Void and readKey, getKey, updateKeyAfterInsert and hasKey return
 * only null or false, while a unique index keeps each project, critical value, grade and sex
 * combination distinct.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.StandardForEvaluation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "StandardForEvaluation".
*/
public class StandardForEvaluationDao extends AbstractDao<StandardForEvaluation, Void> {

    public static final String TABLENAME = "StandardForEvaluation";

    /**
     * Properties of entity StandardForEvaluation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must match the CREATE TABLE position; the
         * third is the entity field name and the last the column name, so ProjectName and
         * ProjectUnit use capitalized field names while the others use camelCase.
         */
        public final static Property ProjectId = new Property(0, Long.class, "projectId", false, "ProjectId");
        public final static Property ProjectName = new Property(1, String.class, "ProjectName", false, "ProjectName");
        public final static Property ProjectUnit = new Property(2, String.class, "ProjectUnit", false, "ProjectUnit");
        public final static Property CriticalValue = new Property(3, String.class, "criticalValue", false, "CriticalValue");
        public final static Property Score = new Property(4, String.class, "score", false, "Score");
        public final static Property Level = new Property(5, String.class, "level", false, "Level");
        public final static Property GradeId = new Property(6, String.class, "gradeId", false, "GradeId");
        public final static Property SexId = new Property(7, String.class, "sexId", false, "SexId");
    }


    public StandardForEvaluationDao(DaoConfig config) {
        super(config);
    }
    
    public StandardForEvaluationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so with ifNotExists true, running
        // this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and none is a primary key, so rows are told apart only by
        // SQLite's implicit rowid. The unique index then rejects a second row with equal
        // ProjectId, CriticalValue, GradeId and SexId, but SQLite treats NULLs as distinct there,
        // so two rows (5, NULL, "g1", "1") can both be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"StandardForEvaluation\" (" + //
                "\"ProjectId\" INTEGER," + // 0: projectId
                "\"ProjectName\" TEXT," + // 1: ProjectName
                "\"ProjectUnit\" TEXT," + // 2: ProjectUnit
                "\"CriticalValue\" TEXT," + // 3: criticalValue
                "\"Score\" TEXT," + // 4: score
                "\"Level\" TEXT," + // 5: level
                "\"GradeId\" TEXT," + // 6: gradeId
                "\"SexId\" TEXT);"); // 7: sexId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_StandardForEvaluation_ProjectId_CriticalValue_GradeId_SexId" +
                " ON \"StandardForEvaluation\"" +
                " (\"ProjectId\" ASC," +
                "\"CriticalValue\" ASC," +
                "\"GradeId\" ASC," +
                "\"SexId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails in execSQL; SQLite drops the unique
        // index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"StandardForEvaluation\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StandardForEvaluation entity) {
        // The statement is reused between entities and null fields below are skipped rather than
        // bound, so clearing first makes a skipped parameter NULL instead of a value left over
        // from the previous entity.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one more than the Properties ordinal; each field is bound only
        // when non-null.
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(1, projectId);
        }
 
        String ProjectName = entity.getProjectName();
        if (ProjectName != null) {
            stmt.bindString(2, ProjectName);
        }
 
        String ProjectUnit = entity.getProjectUnit();
        if (ProjectUnit != null) {
            stmt.bindString(3, ProjectUnit);
        }
 
        String criticalValue = entity.getCriticalValue();
        if (criticalValue != null) {
            stmt.bindString(4, criticalValue);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(5, score);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(6, level);
        }
 
        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(7, gradeId);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(8, sexId);
        }
    }

    /**
     * Identical binding for the platform SQLiteStatement; both overloads must keep the same index
     * order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StandardForEvaluation entity) {
        stmt.clearBindings();
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(1, projectId);
        }
 
        String ProjectName = entity.getProjectName();
        if (ProjectName != null) {
            stmt.bindString(2, ProjectName);
        }
 
        String ProjectUnit = entity.getProjectUnit();
        if (ProjectUnit != null) {
            stmt.bindString(3, ProjectUnit);
        }
 
        String criticalValue = entity.getCriticalValue();
        if (criticalValue != null) {
            stmt.bindString(4, criticalValue);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(5, score);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(6, level);
        }
 
        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(7, gradeId);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(8, sexId);
        }
    }

    /**
     * There is no key column to read, and null is the only Void value.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StandardForEvaluation readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, and each column is checked with
        // isNull first, so a NULL ProjectId becomes null instead of getLong's 0.
        StandardForEvaluation entity = new StandardForEvaluation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // projectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ProjectName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ProjectUnit
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // criticalValue
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // level
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gradeId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // sexId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StandardForEvaluation entity, int offset) {
        // Fills an existing instance with the same offset arithmetic; e.g. with offset 3 the score
        // comes from cursor column 7.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProjectUnit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCriticalValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGradeId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSexId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(StandardForEvaluation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StandardForEvaluation entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StandardForEvaluation entity) {
        // Consistent with getKey returning null: no entity of this type carries a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
