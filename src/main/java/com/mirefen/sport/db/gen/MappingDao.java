/*
 * Stores Mapping rows as three required text columns in a keyless greenDAO table. The type field
 * passes through MappingTypeConverter when written, and back through it when read from the
 * MappingType column. The other two fields are stored as plain strings. Bind indexes, cursor
 * offsets and the createTable column order must change together.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.common.MappingTypeConverter;
import com.mirefen.sport.db.entities.Mapping;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MappingDao extends AbstractDao<Mapping, Void> {

    public static final String TABLENAME = "Mapping";

    /**
     * Properties of entity Mapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java property is named type while its column is MappingType. Queries must go through
         * this Property to get the column name right.
         */
        public final static Property Type = new Property(0, String.class, "type", false, "MappingType");
        public final static Property IdValue = new Property(1, String.class, "idValue", false, "IdValue");
        public final static Property Name = new Property(2, String.class, "name", false, "Name");
    }

    /**
     * Shared by both bindValues overloads and both readEntity methods, so writes and reads use the
     * same conversion in each direction.
     */
    private final MappingTypeConverter typeConverter = new MappingTypeConverter();

    public MappingDao(DaoConfig config) {
        super(config);
    }

    public MappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All three columns are NOT NULL. The unique index covers every column, so only an exact
        // duplicate of type, id value and name is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"Mapping\" (" + //
                "\"MappingType\" TEXT NOT NULL ," + // 0: type
                "\"IdValue\" TEXT NOT NULL ," + // 1: idValue
                "\"Name\" TEXT NOT NULL );"); // 2: name
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_Mapping_MappingType_IdValue_Name " +
                "ON \"Mapping\"" +
                " (\"MappingType\" ASC,\"IdValue\" ASC,\"Name\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Mapping\"";
        db.execSQL(sql);
    }

    /**
     * Binding has no null checks, so each field, and the converter's output, is expected to be
     * non-null to match the NOT NULL columns.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Mapping entity) {
        stmt.clearBindings();
        // The entity type is converted to its stored string before binding to MappingType at index
        // 1.
        stmt.bindString(1, typeConverter.convertToDatabaseValue(entity.getType()));
        stmt.bindString(2, entity.getIdValue());
        stmt.bindString(3, entity.getName());
    }

    /**
     * Same binding as the DatabaseStatement overload above. Keep the two identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Mapping entity) {
        stmt.clearBindings();
        stmt.bindString(1, typeConverter.convertToDatabaseValue(entity.getType()));
        stmt.bindString(2, entity.getIdValue());
        stmt.bindString(3, entity.getName());
    }

    /**
     * There is no key column to read, so this returns null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Mapping readEntity(Cursor cursor, int offset) {
        // Reads without isNull checks, relying on the NOT NULL columns. Column offset + 0 goes
        // through the converter to rebuild the type.
        Mapping entity = new Mapping( //
                typeConverter.convertToEntityProperty(cursor.getString(offset + 0)), // type
                cursor.getString(offset + 1), // idValue
                cursor.getString(offset + 2) // name
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Mapping entity, int offset) {
        // Overwrites all three fields of an existing entity, using the same offsets and conversion
        // as the constructor form.
        entity.setType(typeConverter.convertToEntityProperty(cursor.getString(offset + 0)));
        entity.setIdValue(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Void updateKeyAfterInsert(Mapping entity, long rowId) {
        // Unknown key: Cannot attach to entity
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(Mapping entity) {
        return null;
    }

    @Override
    public boolean hasKey(Mapping entity) {
        // Mappings have no key, so this returns false for every entity.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
