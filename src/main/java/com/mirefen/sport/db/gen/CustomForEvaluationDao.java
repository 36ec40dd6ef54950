/*
 * Stores CustomForEvaluation rows in a keyless SQLite table through greenDAO. createTable defines
 * eight nullable columns and a unique index over four of them. The two bindValues methods write an
 * entity's fields into an insert statement in column order, and the two readEntity methods read
 * them back from a cursor in that same order. Every key method returns null or false, because the
 * table has no primary key. The Properties ordinals, the column list in createTable, the bind
 * indexes and the cursor offsets must all change together, or fields will land in the wrong
 * columns.
 */
package com.mirefen.sport.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.mirefen.sport.db.entities.CustomForEvaluation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CustomForEvaluationDao extends AbstractDao<CustomForEvaluation, Void> {

    public static final String TABLENAME = "CustomForEvaluation";

    /**
     * Properties of entity CustomForEvaluation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, property name, a primary-key flag (false for
         * every column here) and its column name. The ordinal is the column's position in
         * createTable and the cursor offset used in readEntity. The bind index is the ordinal plus
         * one; for example, Score has ordinal 4 and is bound at index 5.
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


    public CustomForEvaluationDao(DaoConfig config) {
        super(config);
    }

    public CustomForEvaluationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, both the table and the index statement get IF NOT EXISTS, so a
        // second call on an existing schema does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All columns are nullable. The unique index rejects a second row with the same ProjectId,
        // CriticalValue, GradeId and SexId. Under SQLite rules, rows where any of those four
        // columns is NULL never collide with each other.
        db.execSQL("CREATE TABLE " + constraint + "\"CustomForEvaluation\" (" + //
                "\"ProjectId\" INTEGER," + // 0: projectId
                "\"ProjectName\" TEXT," + // 1: ProjectName
                "\"ProjectUnit\" TEXT," + // 2: ProjectUnit
                "\"CriticalValue\" TEXT," + // 3: criticalValue
                "\"Score\" TEXT," + // 4: score
                "\"Level\" TEXT," + // 5: level
                "\"GradeId\" TEXT," + // 6: gradeId
                "\"SexId\" TEXT);"); // 7: sexId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CustomForEvaluation_ProjectId_CriticalValue_GradeId_SexId " +
                "ON \"CustomForEvaluation\"" +
                " (\"ProjectId\" ASC,\"CriticalValue\" ASC,\"GradeId\" ASC,\"SexId\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CustomForEvaluation\"";
        db.execSQL(sql);
    }

    /**
     * Binds against greenDAO's Database statement wrapper. It must stay identical to the
     * SQLiteStatement overload below, since the base class may use either one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomForEvaluation entity) {
        // Statements are reused across entities. Clearing first resets every parameter to NULL, so
        // a null field is stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Each field is bound only when it is non-null; a skipped parameter stays NULL from the
        // clear above.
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
     * Same binding as the DatabaseStatement overload, for a raw Android statement. Keep both in
     * step with the column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomForEvaluation entity) {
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
     * There is no key column, so nothing is read for a key.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public CustomForEvaluation readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so offset lets the row start later in a joined
        // cursor. For example, with offset 3, score comes from column 7. Each isNull check turns
        // SQL NULL into Java null instead of relying on what getLong or getString return for NULL.
        CustomForEvaluation entity = new CustomForEvaluation( //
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

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CustomForEvaluation entity, int offset) {
        // Refills an existing object in place, using the same offsets and null handling as the
        // constructor form above. Every field is overwritten, including with null.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProjectUnit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCriticalValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGradeId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSexId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Void updateKeyAfterInsert(CustomForEvaluation entity, long rowId) {
        // Unknown key: Cannot attach to entity
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(CustomForEvaluation entity) {
        // Entities carry no key, so the key is always null.
        return null;
    }

    @Override
    public boolean hasKey(CustomForEvaluation entity) {
        // Returns false for every entity, so the base class can never treat an entity as already
        // identified by a key.
        return false;
    }

    /**
     * Reports to the base class that entity objects of this type can be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
