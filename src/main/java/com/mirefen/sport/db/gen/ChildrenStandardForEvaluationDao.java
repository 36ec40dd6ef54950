/*
 * Lets greenDAO store ChildrenStandardForEvaluation objects in a table of seven nullable columns
 * that has no primary key. createTable and dropTable hold the DDL. The two bindValues overloads
 * write an entity into a statement, and the readEntity methods build or refill an entity from a
 * cursor row. The DDL column order, the Property ordinals, the bind indices and the cursor offsets
 * must all agree. Because the key type is Void, the key methods return null or false, so rows
 * cannot be reached by key.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.ChildrenStandardForEvaluation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ChildrenStandardForEvaluation".
*/
public class ChildrenStandardForEvaluationDao extends AbstractDao<ChildrenStandardForEvaluation, Void> {

    public static final String TABLENAME = "ChildrenStandardForEvaluation";

    /**
     * Properties of entity ChildrenStandardForEvaluation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal equals the cursor offset and is one less than the bind index.
         */
        public final static Property ProjectId = new Property(0, Long.class, "projectId", false, "ProjectId");
        public final static Property ProjectName = new Property(1, String.class, "projectName", false, "ProjectName");
        public final static Property Height = new Property(2, String.class, "height", false, "Height");
        public final static Property Score = new Property(3, String.class, "score", false, "Score");
        public final static Property CriticalValue = new Property(4, String.class, "criticalValue", false, "CriticalValue");
        public final static Property Unit = new Property(5, String.class, "unit", false, "Unit");
        public final static Property SexId = new Property(6, String.class, "sexId", false, "SexId");
    }


    public ChildrenStandardForEvaluationDao(DaoConfig config) {
        super(config);
    }
    
    public ChildrenStandardForEvaluationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index, so calling with false on a database that
        // already has the table or index throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no primary key, only the unique index over ProjectId, Height, CriticalValue and
        // SexId limits duplicates: a second row with the same four values is rejected. SQLite
        // treats NULLs as distinct here, so a row with NULL in any of those columns never clashes.
        db.execSQL("CREATE TABLE " + constraint + "\"ChildrenStandardForEvaluation\" (" + //
                "\"ProjectId\" INTEGER," + // 0: projectId
                "\"ProjectName\" TEXT," + // 1: projectName
                "\"Height\" TEXT," + // 2: height
                "\"Score\" TEXT," + // 3: score
                "\"CriticalValue\" TEXT," + // 4: criticalValue
                "\"Unit\" TEXT," + // 5: unit
                "\"SexId\" TEXT);"); // 6: sexId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ChildrenStandardForEvaluation_ProjectId_Height_CriticalValue_SexId " +
                "ON \"ChildrenStandardForEvaluation\"" +
                " (\"ProjectId\" ASC,\"Height\" ASC,\"CriticalValue\" ASC,\"SexId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ChildrenStandardForEvaluation\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChildrenStandardForEvaluation entity) {
        // Clears earlier bindings so a skipped null field is written as NULL rather than keeping
        // the previous entity's value.
        stmt.clearBindings();
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            // Bind indices start at 1: projectId, ordinal 0, goes to index 1, and sexId, ordinal
            // 6, to index 7.
            stmt.bindLong(1, projectId);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(3, height);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(4, score);
        }
 
        String criticalValue = entity.getCriticalValue();
        if (criticalValue != null) {
            stmt.bindString(5, criticalValue);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(6, unit);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(7, sexId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChildrenStandardForEvaluation entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; both must
        // be changed together.
        stmt.clearBindings();
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(1, projectId);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(3, height);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(4, score);
        }
 
        String criticalValue = entity.getCriticalValue();
        if (criticalValue != null) {
            stmt.bindString(5, criticalValue);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(6, unit);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(7, sexId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }    

    @Override
    public ChildrenStandardForEvaluation readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 6 in ordinal order; offset lets this row sit after
        // other columns in a wider cursor. Each column is tested with isNull first so a NULL stays
        // null instead of being read as a number or string.
        ChildrenStandardForEvaluation entity = new ChildrenStandardForEvaluation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // projectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // height
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // score
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // criticalValue
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // unit
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // sexId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChildrenStandardForEvaluation entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // constructor path above.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeight(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCriticalValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnit(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSexId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(ChildrenStandardForEvaluation entity, long rowId) {
        // Unknown key: Cannot attach to entity
        return null;
    }
    
    @Override
    public Void getKey(ChildrenStandardForEvaluation entity) {
        // Every entity reports a null key.
        return null;
    }

    @Override
    public boolean hasKey(ChildrenStandardForEvaluation entity) {
        // false for every entity, even after it has been inserted.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
