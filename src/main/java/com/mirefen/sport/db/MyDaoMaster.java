/*
 * Extends the generated DaoMaster with an open helper that seeds, migrates and tolerates
 * downgrades of the app database. MyDBUtils builds MyOpenHelper with a full file path and wraps
 * its writable database in MyDaoMaster to get sessions. On first creation the helper builds all
 * tables and then runs the bundled asset SQL scripts. On a schema version increase it migrates the
 * listed tables through MigrationHelper, and on a decrease it only logs.
 */
package com.mirefen.sport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.elvishew.xlog.XLog;
import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.db.gen.ChildrenStandardForEvaluationDao;
import com.mirefen.sport.db.gen.CustomForEvaluationDao;
import com.mirefen.sport.db.gen.DaoMaster;
import com.mirefen.sport.db.gen.MappingDao;
import com.mirefen.sport.db.gen.MetadataDao;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.SingleProjectKpiAndWeightDao;
import com.mirefen.sport.db.gen.StandardAwardedMarksDao;
import com.mirefen.sport.db.gen.StandardBodyMassIndexDao;
import com.mirefen.sport.db.gen.StandardForEvaluationDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.db.gen.VestInfoDao;

import java.io.IOException;

import org.greenrobot.greendao.database.Database;

public class MyDaoMaster extends DaoMaster {
    private static final String TAG = MyDaoMaster.class.getSimpleName();


    public MyDaoMaster(SQLiteDatabase db) {
        super(db);
    }

    public MyDaoMaster(Database db) {
        super(db);
    }


    // 数据库更新
    public static class MyOpenHelper extends OpenHelper {

        public MyOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            // super.onCreate creates the tables before the scripts insert rows into them.
            super.onCreate(db);
            Log.i(TAG, "Upgrading schema from version ,getSimpleName:" + getClass().getSimpleName());
            // 执行assets下的sql文件初始化数据
            try {
                // Lists the asset root and runs each .sql file except the two excluded ones in a
                // transaction, in list order; an IOException stops the remaining scripts, but the
                // created tables remain.
                String[] arr = MyApplication.getApplication().getAssets().list("");
                for (String fileName : arr) {
                    if (fileName.endsWith(".sql")) {
                        // 这里以下SQL文件不做如下处理
                        if (!fileName.matches("clear_score.sql|update_project_name.sql")) {
                            Log.i(TAG, "sql file name:" + fileName);
                            MyDBUtils.executeSqlScript(MyApplication.getApplication(), db, fileName, true);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 跟表结构有关的升级在这里处理，迁移所有表
         *
         * @param db
         * @param oldVersion
         * @param newVersion
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            XLog.i("update db oldVersion:" + oldVersion + ",newVersion:" + newVersion);
            // MigrationHelper keeps the data of the listed tables while all tables are dropped and
            // recreated through this listener's dropAllTables and createAllTables; a table left
            // out of the list comes back empty, so a new entity's DAO must be added here for its
            // rows to survive upgrades.
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {

                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    dropAllTables(db, ifExists);
                }

            }, StudentDao.class, ScoreDao.class, ProjectDao.class, CustomForEvaluationDao.class, MappingDao.class, SingleProjectKpiAndWeightDao.class, StandardAwardedMarksDao.class, StandardBodyMassIndexDao.class, StandardForEvaluationDao.class, VestInfoDao.class, MetadataDao.class, ChildrenStandardForEvaluationDao.class);

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Overriding replaces SQLiteOpenHelper's default downgrade failure, so a file with a
            // higher schema version only logs and keeps its tables as they are.
            XLog.i("---------SQLite onDowngrade,oldVersion:" + oldVersion + ",newVersion:" + newVersion + ",app version" + AppUtils.getAppVersionName());
        }
    }

}
