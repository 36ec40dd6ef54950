/*
 * Lets greenDAO store Project in a table whose _id INTEGER PRIMARY KEY column SQLite fills when
 * the entity's id is null. bindValues writes the six fields into a statement, and readEntity
 * builds or refills an entity. updateKeyAfterInsert copies the new row id back into the entity, so
 * a Project carries its id after the first insert. The boolean isSupportAwardedMarks is stored as
 * 1 or 0 in a NOT NULL integer column.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.Project;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Project".
*/
public class ProjectDao extends AbstractDao<Project, Long> {

    public static final String TABLENAME = "Project";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The field is id but the column is _id; raw SQL must use _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProjectName = new Property(1, String.class, "projectName", false, "ProjectName");
        public final static Property Unit = new Property(2, String.class, "unit", false, "Unit");
        /**
         * A primitive boolean, so it can never be null and is always bound.
         */
        public final static Property IsSupportAwardedMarks = new Property(3, boolean.class, "isSupportAwardedMarks", false, "IsSupportAwardedMarks");
        public final static Property ProjectCode = new Property(4, String.class, "projectCode", false, "ProjectCode");
        public final static Property SexId = new Property(5, String.class, "sexId", false, "SexId");
    }


    public ProjectDao(DaoConfig config) {
        super(config);
    }
    
    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's row id, so an insert that leaves it
        // unbound gets a new id chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"Project\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ProjectName\" TEXT," + // 1: projectName
                "\"Unit\" TEXT," + // 2: unit
                "\"IsSupportAwardedMarks\" INTEGER NOT NULL ," + // 3: isSupportAwardedMarks
                "\"ProjectCode\" TEXT," + // 4: projectCode
                "\"SexId\" TEXT);"); // 5: sexId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Project\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Project entity) {
        stmt.clearBindings();
 
        // A null id stays unbound so SQLite assigns one on insert; a set id is written as given,
        // so a plain insert of an id already in the table fails.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(3, unit);
        }
        // true is stored as 1 and false as 0, with no null check, since the column is NOT NULL.
        stmt.bindLong(4, entity.getIsSupportAwardedMarks() ? 1L: 0L);
 
        String projectCode = entity.getProjectCode();
        if (projectCode != null) {
            stmt.bindString(5, projectCode);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(6, sexId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; both must be
     * changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Project entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(3, unit);
        }
        stmt.bindLong(4, entity.getIsSupportAwardedMarks() ? 1L: 0L);
 
        String projectCode = entity.getProjectCode();
        if (projectCode != null) {
            stmt.bindString(5, projectCode);
        }
 
        String sexId = entity.getSexId();
        if (sexId != null) {
            stmt.bindString(6, sexId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id column at the given offset, keeping a NULL as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 5; the flag is read with getShort != 0, so any non-zero
        // value counts as true.
        Project entity = new Project( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // unit
            cursor.getShort(offset + 3) != 0, // isSupportAwardedMarks
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // projectCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // sexId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Refills an existing entity in place with the same offsets and conversions as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsSupportAwardedMarks(cursor.getShort(offset + 3) != 0);
        entity.setProjectCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSexId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Project entity, long rowId) {
        // Because _id is the row id, rowId is exactly the value now in _id; writing it into the
        // entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Project entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Project entity) {
        // Unlike getKey, this does not check for a null entity; a Project with id null reports no
        // key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
