/*
 * Maps VestInfo entities to a four-column SQLite table through greenDAO's AbstractDao, keyed by
 * the Card text rather than by rowid. bindValues writes an entity into a reused statement,
 * readEntity and readKey rebuild it from a cursor at a column offset, and getKey and
 * updateKeyAfterInsert give the card back to the base class so it can identify the row. Column
 * order is shared by Properties ordinals, the CREATE TABLE text, bind indexes (ordinal + 1) and
 * cursor offsets.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.VestInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VestInfo".
*/
public class VestInfoDao extends AbstractDao<VestInfo, String> {

    public static final String TABLENAME = "VestInfo";

    /**
     * Properties of entity VestInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Card = new Property(0, String.class, "card", true, "Card");
        public final static Property Num = new Property(1, String.class, "num", false, "Num");
        /**
         * A primitive boolean in an INTEGER NOT NULL column, so it is never null and is stored as
         * 1 or 0.
         */
        public final static Property IsUse = new Property(2, boolean.class, "isUse", false, "isUse");
        public final static Property CardType = new Property(3, int.class, "cardType", false, "CardType");
    }


    public VestInfoDao(DaoConfig config) {
        super(config);
    }
    
    public VestInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Card is the primary key and isUse and CardType are NOT NULL, so only Num may hold NULL;
        // a second row with an existing card is rejected by the key and by the unique index.
        db.execSQL("CREATE TABLE " + constraint + "\"VestInfo\" (" + //
                "\"Card\" TEXT PRIMARY KEY NOT NULL ," + // 0: card
                "\"Num\" TEXT," + // 1: num
                "\"isUse\" INTEGER NOT NULL ," + // 2: isUse
                "\"CardType\" INTEGER NOT NULL );"); // 3: cardType
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VestInfo_Card ON \"VestInfo\"" +
                " (\"Card\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VestInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VestInfo entity) {
        stmt.clearBindings();
 
        // Bound with no null check because the column is the NOT NULL key, so an entity must have
        // a card before it is written.
        stmt.bindString(1, entity.getCard());
 
        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(2, num);
        }
        // true is written as 1 and false as 0; reading maps any nonzero value back to true.
        stmt.bindLong(3, entity.getIsUse() ? 1L: 0L);
        stmt.bindLong(4, entity.getCardType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VestInfo entity) {
        stmt.clearBindings();
 
        // Android's SQLiteStatement rejects a null string with IllegalArgumentException, so a null
        // card fails here.
        stmt.bindString(1, entity.getCard());
 
        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(2, num);
        }
        stmt.bindLong(3, entity.getIsUse() ? 1L: 0L);
        stmt.bindLong(4, entity.getCardType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 0 is the card; no isNull check is needed because the key column is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VestInfo readEntity(Cursor cursor, int offset) {
        // Only num is null-checked, matching the schema; e.g. a row ("A1", NULL, 1, 2) yields card
        // "A1", num null, isUse true, cardType 2.
        VestInfo entity = new VestInfo( //
            cursor.getString(offset + 0), // card
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // num
            cursor.getShort(offset + 2) != 0, // isUse
            cursor.getInt(offset + 3) // cardType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VestInfo entity, int offset) {
        entity.setCard(cursor.getString(offset + 0));
        entity.setNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsUse(cursor.getShort(offset + 2) != 0);
        entity.setCardType(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(VestInfo entity, long rowId) {
        // The key is the card, not the rowid, so the rowid SQLite assigned is ignored and the
        // entity's own card is returned.
        return entity.getCard();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VestInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getCard();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(VestInfo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
