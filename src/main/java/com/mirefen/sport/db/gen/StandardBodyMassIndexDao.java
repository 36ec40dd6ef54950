/*
 * Maps StandardBodyMassIndex entities to and from an eight-column SQLite table through greenDAO's
 * AbstractDao, with no primary key. createTable builds the table plus a unique index over GradeId,
 * ProjectId, CriticalValue and SexId. The two bindValues overloads copy an entity's fields into a
 * statement for writing. The two readEntity overloads either construct a new entity or overwrite
 * an existing one from a cursor row. Ordinal n in Properties, column n in createTable, bind slot
 * n+1 and cursor column offset+n are the same field, so any column change must touch all four in
 * the same way.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.StandardBodyMassIndex;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "StandardBodyMassIndex".
*/
public class StandardBodyMassIndexDao extends AbstractDao<StandardBodyMassIndex, Void> {

    public static final String TABLENAME = "StandardBodyMassIndex";

    /**
     * Properties of entity StandardBodyMassIndex.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals run from 0 to 7 in createTable order. Each one passes false for the
         * primary-key flag, which is why readKey, getKey and updateKeyAfterInsert return null and
         * hasKey returns false.
         */
        public final static Property GradeId = new Property(0, String.class, "gradeId", false, "GradeId");
        public final static Property ProjectId = new Property(1, Long.class, "projectId", false, "ProjectId");
        public final static Property ProjectName = new Property(2, String.class, "projectName", false, "ProjectName");
        public final static Property Unit = new Property(3, String.class, "unit", false, "Unit");
        public final static Property Level = new Property(4, String.class, "level", false, "Level");
        public final static Property Score = new Property(5, String.class, "score", false, "Score");
        public final static Property CriticalValue = new Property(6, String.class, "criticalValue", false, "CriticalValue");
        public final static Property SexId = new Property(7, String.class, "sexId", false, "SexId");
    }


    public StandardBodyMassIndexDao(DaoConfig config) {
        super(config);
    }
    
    public StandardBodyMassIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix guards both the table and its index, so calling this again with ifNotExists
        // true on an existing database changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ProjectId is the only NOT NULL column; Level, Score, CriticalValue and the rest are TEXT
        // and may be NULL. The unique index makes a second insert with the same GradeId,
        // ProjectId, CriticalValue and SexId fail with a constraint error. Because SQLite treats
        // NULLs as distinct in unique indexes, rows with a null CriticalValue never conflict with
        // each other.
        db.execSQL("CREATE TABLE " + constraint + "\"StandardBodyMassIndex\" (" + //
                "\"GradeId\" TEXT," + // 0: gradeId
                "\"ProjectId\" INTEGER NOT NULL ," + // 1: projectId
                "\"ProjectName\" TEXT," + // 2: projectName
                "\"Unit\" TEXT," + // 3: unit
                "\"Level\" TEXT," + // 4: level
                "\"Score\" TEXT," + // 5: score
                "\"CriticalValue\" TEXT," + // 6: criticalValue
                "\"SexId\" TEXT);"); // 7: sexId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_StandardBodyMassIndex_GradeId_ProjectId_CriticalValue_SexId " +
                "ON \"StandardBodyMassIndex\"" +
                " (\"GradeId\" ASC,\"ProjectId\" ASC,\"CriticalValue\" ASC,\"SexId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail rather than
        // do nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"StandardBodyMassIndex\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StandardBodyMassIndex entity) {
        // Null string fields are skipped rather than bound. Clearing first makes those slots NULL
        // instead of keeping whatever the previous use of this statement bound there.
        stmt.clearBindings();
 
        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(1, gradeId);
        }
        // ProjectId is bound with no null check because its column is NOT NULL.
        stmt.bindLong(2, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(4, unit);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(5, level);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(6, score);
        }
 
        String criticalValue = entity.getCriticalValue();
        if (criticalValue != null) {
            // Bind slots are 1-based: criticalValue has ordinal 6, so it goes to slot 7, and
            // sexId, ordinal 7, goes to slot 8.
            stmt.bindString(7, criticalValue);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(8, sexId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StandardBodyMassIndex entity) {
        // This binds the same eight slots as the DatabaseStatement overload, for a raw Android
        // statement, so the two must be edited together.
        stmt.clearBindings();
 
        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(1, gradeId);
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
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(5, level);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(6, score);
        }
 
        String criticalValue = entity.getCriticalValue();
        if (criticalValue != null) {
            stmt.bindString(7, criticalValue);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(8, sexId);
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
    public StandardBodyMassIndex readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. If the query puts two other columns
        // first and passes offset 2, criticalValue is read from column 8 and sexId from column 9.
        // NULL text becomes a null field, while projectId is read directly since its column is NOT
        // NULL.
        StandardBodyMassIndex entity = new StandardBodyMassIndex( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gradeId
            cursor.getLong(offset + 1), // projectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // projectName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // unit
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // level
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // score
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // criticalValue
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // sexId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StandardBodyMassIndex entity, int offset) {
        // This writes every field of the given entity in place instead of allocating one, using
        // the same offsets as the constructor form above.
        entity.setGradeId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProjectId(cursor.getLong(offset + 1));
        entity.setProjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnit(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setScore(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCriticalValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSexId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(StandardBodyMassIndex entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StandardBodyMassIndex entity) {
        // Entities carry no key, so this is always null and hasKey is always false.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StandardBodyMassIndex entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // This reports to AbstractDao that entities of this type may be updated.
        return true;
    }
    
}
