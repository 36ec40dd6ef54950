// Stand-in for the GreenDaoUpgradeHelper library: upgrades a greenDAO schema while keeping the
// rows. Each listed table is copied to a temp table, all tables are dropped and recreated through
// the listener, and the columns that still exist are copied back.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public final class MigrationHelper {
    private static final String TEMP = "_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            String table = new DaoConfig(db, c).tablename;
            db.execSQL("DROP TABLE IF EXISTS " + q(table + TEMP));
            if (columns(db, table).isEmpty()) continue; // table not there yet: nothing to keep
            db.execSQL("CREATE TEMPORARY TABLE " + q(table + TEMP) + " AS SELECT * FROM " + q(table));
            tables.add(table);
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : tables) {
            List<String> kept = columns(db, table);
            kept.retainAll(columns(db, table + TEMP));
            if (!kept.isEmpty()) {
                StringBuilder cols = new StringBuilder();
                for (String col : kept) cols.append(cols.length() == 0 ? "" : ",").append(q(col));
                db.execSQL("INSERT INTO " + q(table) + " (" + cols + ") SELECT " + cols + " FROM " + q(table + TEMP));
            }
            db.execSQL("DROP TABLE " + q(table + TEMP));
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null);
        try {
            int i = c.getColumnIndex("name");
            while (c.moveToNext()) names.add(c.getString(i));
        } finally {
            c.close();
        }
        return names;
    }

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
