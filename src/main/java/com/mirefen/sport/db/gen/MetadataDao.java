/*
 * Lets greenDAO store Metadata in a two-column table keyed by the text column Key. bindValues
 * writes the key and value into a statement, and readEntity builds or refills an entity from a
 * cursor. The key methods take the key straight from the entity, so rows are found, updated and
 * deleted by their key string. Because the key comes from the entity and not from SQLite, an
 * insert leaves it unchanged.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.Metadata;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Metadata".
*/
public class MetadataDao extends AbstractDao<Metadata, String> {

    public static final String TABLENAME = "Metadata";

    /**
     * Properties of entity Metadata.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks Key as the primary key, matching the DDL.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "Key");
        public final static Property Value = new Property(1, String.class, "value", false, "Value");
    }


    public MetadataDao(DaoConfig config) {
        super(config);
    }
    
    public MetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Key is TEXT PRIMARY KEY NOT NULL, so a plain insert of a key that already exists fails;
        // Value may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"Metadata\" (" + //
                "\"Key\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"Value\" TEXT);"); // 1: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Metadata\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Metadata entity) {
        stmt.clearBindings();
        // The key is bound without a null check because the column is NOT NULL, so every Metadata
        // written needs a key.
        stmt.bindString(1, entity.getKey());
 
        String value = entity.getValue();
        if (value != null) {
            // A null value is left unbound and, after clearBindings, is stored as NULL.
            stmt.bindString(2, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Metadata entity) {
        stmt.clearBindings();
        // Same binding for Android's SQLiteStatement; keep both overloads in step.
        stmt.bindString(1, entity.getKey());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so there is no isNull check.
        return cursor.getString(offset + 0);
    }    

    @Override
    public Metadata readEntity(Cursor cursor, int offset) {
        Metadata entity = new Metadata( //
            cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Metadata entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Metadata entity, long rowId) {
        // Returns the entity's own key and ignores rowId, which is SQLite's internal row number,
        // not the text key.
        return entity.getKey();
    }
    
    @Override
    public String getKey(Metadata entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Metadata entity) {
        // Always throws, so any path that asks whether a Metadata has a key fails instead of
        // answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
