/*
 * Maps StandardAwardedMarks entities to and from a seven-column SQLite table through greenDAO's
 * AbstractDao, with no primary key. createTable builds the table plus a unique index over
 * GradeLevel, ProjectId, Value and SexId. The bindValues overloads write an entity into an insert
 * or update statement, and the readEntity overloads rebuild or refresh an entity from a cursor
 * row. Property ordinal n, createTable column n, bind slot n+1 and cursor column offset+n all
 * refer to the same field, so adding or reordering a column means changing every one of these
 * places together.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.StandardAwardedMarks;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "StandardAwardedMarks".
*/
public class StandardAwardedMarksDao extends AbstractDao<StandardAwardedMarks, Void> {

    public static final String TABLENAME = "StandardAwardedMarks";

    /**
     * Properties of entity StandardAwardedMarks.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals run from 0 to 6 in createTable order, and none of them is flagged as a
         * primary key, so rows have no key column at all.
         */
        public final static Property GradeLevel = new Property(0, String.class, "gradeLevel", false, "GradeLevel");
        public final static Property ProjectId = new Property(1, Long.class, "projectId", false, "ProjectId");
        public final static Property ProjectName = new Property(2, String.class, "projectName", false, "ProjectName");
        public final static Property Unit = new Property(3, String.class, "unit", false, "Unit");
        public final static Property AwardedMarks = new Property(4, String.class, "awardedMarks", false, "AwardedMarks");
        public final static Property Value = new Property(5, String.class, "value", false, "Value");
        public final static Property SexId = new Property(6, String.class, "sexId", false, "SexId");
    }


    public StandardAwardedMarksDao(DaoConfig config) {
        super(config);
    }
    
    public StandardAwardedMarksDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is used for both the CREATE TABLE and the CREATE UNIQUE INDEX, so with
        // ifNotExists true a second call on an existing database changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ProjectId is NOT NULL; the other six columns, including AwardedMarks and Value, are
        // TEXT and may be NULL. The unique index makes inserting a second row with the same
        // GradeLevel, ProjectId, Value and SexId fail with a constraint error. SQLite counts NULLs
        // as distinct there, so two rows with a null Value do not conflict.
        db.execSQL("CREATE TABLE " + constraint + "\"StandardAwardedMarks\" (" + //
                "\"GradeLevel\" TEXT," + // 0: gradeLevel
                "\"ProjectId\" INTEGER NOT NULL ," + // 1: projectId
                "\"ProjectName\" TEXT," + // 2: projectName
                "\"Unit\" TEXT," + // 3: unit
                "\"AwardedMarks\" TEXT," + // 4: awardedMarks
                "\"Value\" TEXT," + // 5: value
                "\"SexId\" TEXT);"); // 6: sexId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_StandardAwardedMarks_GradeLevel_ProjectId_Value_SexId " +
                "ON \"StandardAwardedMarks\"" +
                " (\"GradeLevel\" ASC,\"ProjectId\" ASC,\"Value\" ASC,\"SexId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"StandardAwardedMarks\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StandardAwardedMarks entity) {
        // A null string field is skipped rather than bound. Clearing first makes its slot NULL
        // instead of the value bound by the previous use of this statement.
        stmt.clearBindings();
 
        String gradeLevel = entity.getGradeLevel();
        if (gradeLevel != null) {
            stmt.bindString(1, gradeLevel);
        }
        // ProjectId is bound without a check because its column is NOT NULL.
        stmt.bindLong(2, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(4, unit);
        }
 
        String awardedMarks = entity.getAwardedMarks();
        if (awardedMarks != null) {
            stmt.bindString(5, awardedMarks);
        }
 
        String value = entity.getValue();
        if (value != null) {
            // Bind slots are 1-based: value has ordinal 5, so it goes to slot 6, and sexId,
            // ordinal 6, goes to slot 7.
            stmt.bindString(6, value);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(7, sexId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StandardAwardedMarks entity) {
        // This binds the same slots as the DatabaseStatement overload, for a raw Android
        // statement, so the two must change together.
        stmt.clearBindings();
 
        String gradeLevel = entity.getGradeLevel();
        if (gradeLevel != null) {
            stmt.bindString(1, gradeLevel);
        }
        stmt.bindLong(2, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(4, unit);
        }
 
        String awardedMarks = entity.getAwardedMarks();
        if (awardedMarks != null) {
            stmt.bindString(5, awardedMarks);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(7, sexId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StandardAwardedMarks readEntity(Cursor cursor, int offset) {
        // Each column sits at offset plus its ordinal. With offset 0, awardedMarks is read from
        // column 4 and value from column 5. A NULL string column becomes a null field; projectId
        // is read directly because its column is NOT NULL.
        StandardAwardedMarks entity = new StandardAwardedMarks( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gradeLevel
            cursor.getLong(offset + 1), // projectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // projectName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // unit
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // awardedMarks
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // value
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // sexId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StandardAwardedMarks entity, int offset) {
        // This fills an existing entity in place instead of building a new one, with the same
        // offsets as the constructor form above.
        entity.setGradeLevel(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProjectId(cursor.getLong(offset + 1));
        entity.setProjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnit(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAwardedMarks(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSexId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(StandardAwardedMarks entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StandardAwardedMarks entity) {
        // Entities carry no key, so this is always null and hasKey is always false.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StandardAwardedMarks entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
