/*
 * Maps SingleProjectKpiAndWeight entities to and from a five-column SQLite table through
 * greenDAO's AbstractDao, with no primary key. createTable builds the table and a unique index.
 * The bindValues overloads copy an entity into a statement, and the readEntity overloads turn a
 * cursor row back into an entity. Property ordinals, createTable column order, bind indexes and
 * cursor offsets must stay in step: ordinal n is bind slot n+1 and cursor column offset+n.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.SingleProjectKpiAndWeight;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SingleProjectKpiAndWeight".
*/
public class SingleProjectKpiAndWeightDao extends AbstractDao<SingleProjectKpiAndWeight, Void> {

    public static final String TABLENAME = "SingleProjectKpiAndWeight";

    /**
     * Properties of entity SingleProjectKpiAndWeight.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the createTable column order. The false argument marks each
         * property as not a primary key, which is why the key methods below return null or false.
         */
        public final static Property TargetId = new Property(0, String.class, "targetId", false, "TargetId");
        public final static Property ProjectId = new Property(1, Long.class, "projectId", false, "ProjectId");
        public final static Property ProjectName = new Property(2, String.class, "projectName", false, "ProjectName");
        public final static Property Weight = new Property(3, int.class, "weight", false, "Weight");
        public final static Property SexId = new Property(4, String.class, "sexId", false, "SexId");
    }


    public SingleProjectKpiAndWeightDao(DaoConfig config) {
        super(config);
    }
    
    public SingleProjectKpiAndWeightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so a repeated call with ifNotExists
        // true leaves an existing schema as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ProjectId and Weight are NOT NULL, so they are bound and read without null checks. The
        // index below rejects a second row with the same TargetId, ProjectName and Weight, but
        // SQLite treats NULLs as distinct, so rows with a null TargetId never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"SingleProjectKpiAndWeight\" (" + //
                "\"TargetId\" TEXT," + // 0: targetId
                "\"ProjectId\" INTEGER NOT NULL ," + // 1: projectId
                "\"ProjectName\" TEXT," + // 2: projectName
                "\"Weight\" INTEGER NOT NULL ," + // 3: weight
                "\"SexId\" TEXT);"); // 4: sexId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SingleProjectKpiAndWeight_TargetId_ProjectName_Weight " +
                "ON \"SingleProjectKpiAndWeight\"" +
                " (\"TargetId\" ASC,\"ProjectName\" ASC,\"Weight\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SingleProjectKpiAndWeight\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SingleProjectKpiAndWeight entity) {
        // A null string field is skipped rather than bound, so clearing first is what leaves its
        // slot NULL instead of holding the previous entity's value.
        stmt.clearBindings();
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(1, targetId);
        }
        // Bind slots are 1-based: projectId, ordinal 1, goes to slot 2, and weight, ordinal 3,
        // goes to slot 4.
        stmt.bindLong(2, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }
        stmt.bindLong(4, entity.getWeight());
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(5, sexId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SingleProjectKpiAndWeight entity) {
        // This binds the same slots as the DatabaseStatement overload, for a raw Android
        // statement, so a column change must be made in both.
        stmt.clearBindings();
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(1, targetId);
        }
        stmt.bindLong(2, entity.getProjectId());
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }
        stmt.bindLong(4, entity.getWeight());
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(5, sexId);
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
    public SingleProjectKpiAndWeight readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 the weight comes from
        // column 3. String columns go through isNull; the NOT NULL columns are read directly.
        SingleProjectKpiAndWeight entity = new SingleProjectKpiAndWeight( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // targetId
            cursor.getLong(offset + 1), // projectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // projectName
            cursor.getInt(offset + 3), // weight
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // sexId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SingleProjectKpiAndWeight entity, int offset) {
        // This overwrites every field of an existing entity in place, using the same offsets as
        // the constructor form above.
        entity.setTargetId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProjectId(cursor.getLong(offset + 1));
        entity.setProjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWeight(cursor.getInt(offset + 3));
        entity.setSexId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(SingleProjectKpiAndWeight entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SingleProjectKpiAndWeight entity) {
        // Entities carry no key, so this is always null and hasKey is always false.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SingleProjectKpiAndWeight entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
