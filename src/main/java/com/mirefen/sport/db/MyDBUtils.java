/*
 * Keeps one process-wide greenDAO session over a SQLite file and offers static helpers around it.
 * The file sits on external storage when that is mounted and in app files otherwise. getDaoSession
 * opens the file lazily through MyDaoMaster's helper. init does the same once storage permissions
 * are granted and then queues background seeding through updateDb, while refresh and close swap or
 * drop the shared session. Every open is followed by loadMapping, which fills the static per-type
 * lookup maps that getMappingString reads. The other methods run raw SQL or asset scripts on the
 * current session and flatten cursor rows into sets, lists or arrays.
 */
package com.mirefen.sport.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.blankj.utilcode.util.AppUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.common.IDbInitCallBack;
import com.mirefen.sport.db.common.MappingType;
import com.mirefen.sport.db.entities.Mapping;
import com.mirefen.sport.db.entities.Metadata;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.DaoSession;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.ThreadPoolUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.DbUtils;
import org.greenrobot.greendao.database.Database;

public final class MyDBUtils extends DbUtils {
    public static final String DB_NAME = "lingkangsports.db";

    /**
     * Shared session, null until first opened and again after close, which makes the next
     * getDaoSession reopen the file.
     */
    private static DaoSession daoSession;
    /**
     * Monitor used only by getDaoSession's creation block; init and refresh assign the session
     * without taking it.
     */
    private static Object lock = new Object();

    /**
     * Keyed by MappingType ordinal; each value maps id to name and name to id, and loadMapping
     * rebuilds it.
     */
    private static SparseArray<HashMap<String, String>> mapSparseArray = new SparseArray<>();
    // 数据库路径
    public static final String DATABASE_PATH = File.separator
            + "sdcard"
            + File.separator
            + "lingkangsports"
            + File.separator
            + "db"
            + File.separator;

    /**
     * 获取默认的数据库连接
     *
     * @return
     */
    public static DaoSession getDaoSession() {
        // This is double-checked creation. The whole creation is locked, so only one helper is
        // opened and loadMapping runs once.
        if (daoSession == null) {
            synchronized (lock) {
                if (daoSession == null) {
                    String dbPath = getDataBasePath(MyApplication.getApplication(), DB_NAME);
                    MyDaoMaster.MyOpenHelper helper = new MyDaoMaster.MyOpenHelper(MyApplication.getApplication(), dbPath);
                    Database db = helper.getWritableDb();
                    // The field is assigned before loadMapping, which calls getDaoSession itself;
                    // because the field is already set, that inner call returns at once instead of
                    // opening a second helper.
                    daoSession = new MyDaoMaster(db).newSession();
                    loadMapping();
                }
            }
        }
        return daoSession;
    }

    public static void close() {
        try {
            // Clearing the identity scope first drops cached entities, and nulling the field lets
            // the next getDaoSession open the file again; any failure is swallowed, so the field
            // can stay set.
            if (daoSession != null) {
                daoSession.clear();
                daoSession.getDatabase().close();
                daoSession = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 申请读写SD卡权限，初始化数据库
     *
     * @param activity
     */
    public static void init(FragmentActivity activity, final IDbInitCallBack dbInitCallBack) {
        // A session already opened by any path reports success without asking for permissions.
        if (daoSession != null) {
            dbInitCallBack.onSuccess();
            return;
        }

        final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // requestEach emits one Permission per requested name, so accept runs once for each entry.
        new RxPermissions(activity)
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    // Counts grants across emissions; the database opens only when the count
                    // reaches 2, the array length, that is when both permissions were granted.
                    int count = 0;

                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            count++;
                            if (count == permissions.length) {// 全部权限通过
                                String dbPath = getDataBasePath(MyApplication.getApplication(), DB_NAME);
                                MyDaoMaster.MyOpenHelper helper = new MyDaoMaster.MyOpenHelper(MyApplication.getApplication(), dbPath);
                                Database db = helper.getWritableDb();
                                // Unlike getDaoSession, this assigns the session directly, then
                                // loads mappings and queues updateDb before reporting success.
                                daoSession = new MyDaoMaster(db).newSession();
                                loadMapping();
                                updateDb();
                                dbInitCallBack.onSuccess();
                            }
                        } else {
                            // Runs for each denied permission, so two denials report failure
                            // twice, and one grant followed by one denial leaves the database
                            // unopened.
                            dbInitCallBack.onFailed("db init failed, permission deny");
                        }
                    }
                });

    }

    /**
     * 更新数据库的sql文件以及update_db_tag（记录为当前应用版本号）
     */
    public static void updateDb() {
        // Runs on the shared pool, so init's onSuccess can fire before this seeding finishes.
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // An empty ChildrenStandardForEvaluation table counts as unseeded, so both
                // standard scripts load; a table with any rows is left as it is.
                if (MyDBUtils.getDaoSession().getChildrenStandardForEvaluationDao().count() == 0) {// 初始化数据库标准
                    MyDBUtils.updateSqlFile("children_standard_evaluation.sql");
                    MyDBUtils.updateSqlFile("standard_evaluation.sql");
                }

                // The tag row holds the app version name written at first seeding.
                Metadata metadata = MyDBUtils.getDaoSession().getMetadataDao().load("key_update_db_tag");
                if (metadata != null && metadata.value != null) {// 存在值
                    XLog.i("db tag:" + metadata.value);
                    if (MyRegexUtils.checkIsValue(metadata.value)) {
                        // The text is parsed only when checkIsValue accepts it; for example, a tag
                        // of 3.5 returns here, while a non-numeric tag falls through.
                        float value = Float.parseFloat(metadata.value);
                        if (value >= 3.31) {// 标记值大于等于 3.31 不进入初始化更新
                            return;
                        }
                    }
                }

                // 初始化数据处理
                if (metadata == null) {
                    // This block runs only when no tag row exists, so an existing tag that is
                    // below the threshold or unparsed ends the task with no change; once the
                    // rename script has run, the stored version name keeps later runs out of this
                    // block.
                    updateScoreProjectName();// 更新projectName为新定义

                    // 初始化更新下tag字段
                    Metadata updateTag = new Metadata("key_update_db_tag", AppUtils.getAppVersionName());
                    MyDBUtils.getDaoSession().getMetadataDao().insertOrReplace(updateTag);
                }
            }
        });
    }

    /**
     * Builds a fresh empty map for every MappingType before filling, so a call after refresh
     * discards entries from the previous database.
     */
    public static void loadMapping() {
        List<Mapping> list = getDaoSession().getMappingDao().loadAll();
        MappingType[] types = MappingType.values();
        for (MappingType type : types) {
            mapSparseArray.put(type.ordinal(), new HashMap<String, String>());
        }
        for (int i = 0; i < list.size(); i++) {
            Mapping mapping = list.get(i);
            // Each row is stored both ways: a row with idValue "01" and name "Boys" maps "01" to
            // "Boys" and "Boys" to "01"; if a name equals another row's id, the later row in list
            // order wins that key.
            mapSparseArray.get(mapping.type.ordinal()).put(mapping.idValue, mapping.name);
            mapSparseArray.get(mapping.type.ordinal()).put(mapping.name, mapping.idValue);
        }
    }

    /**
     * This swaps the shared session to another database file, closing the old database and
     * reloading mappings.
     */
    public static void refresh(String dbName) {
        // The new file is opened before the old session is touched, so if opening throws, the
        // current session stays in place.
        String dbPath = getDataBasePath(MyApplication.getApplication(), dbName);
        MyDaoMaster.MyOpenHelper helper = new MyDaoMaster.MyOpenHelper(MyApplication.getApplication(), dbPath);
        Database db = helper.getWritableDb();
        if (daoSession != null) {
            // getDaoSession returns the existing session here because the field is non-null.
            getDaoSession().clear();
            daoSession.getDatabase().close();
        }

        daoSession = new MyDaoMaster(db).newSession();
        loadMapping();
    }

    /***
     * 获取数据库绝对路径
     *
     * @param context
     * @param name
     */
    public static String getDataBasePath(Context context, String name) {
        // "mounted" is the external storage state for usable media; any other state, such as
        // removed or read-only, falls back to the app files directory.
        boolean isSdcardEnable = false;
        // 获取SdCard状态
        String state = Environment.getExternalStorageState();
        // 判断SdCard是否存在并且是可用的
        if ("mounted".equals(state)) {
            isSdcardEnable = true;
        }

        String dbPath;
        if (isSdcardEnable) {
            dbPath = DATABASE_PATH;
        } else {
            dbPath = context.getFilesDir().getPath() + "/database/"; // /data/data/<package_name>/files/
        }

        // Creates the directory when it is missing, without checking the mkdirs result; with media
        // mounted and DB_NAME, the result is /sdcard/lingkangsports/db/lingkangsports.db.
        File dbp = new File(dbPath);
        if (!dbp.exists()) {
            dbp.mkdirs();
        }
        return dbPath + name;
    }

    public static void saveScores(List<Score> scoreList) {
        // Writes the whole list in one transaction; a score whose key already exists is replaced
        // instead of duplicated.
        getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);
    }

    public static List<Project> getProjects() {
        return getDaoSession().getProjectDao().loadAll();
    }

    public static Cursor getCursor(String sql) {
        // Raw query with no bound arguments; the caller owns the returned cursor and must close
        // it.
        return getDaoSession().getDatabase().rawQuery(sql, null);
    }

    public static void execSQL(String sql) {
        getDaoSession().getDatabase().execSQL(sql);
    }

    public static String getMappingString(MappingType mappingType, String key, String defaultValue) {
        // Requires loadMapping to have run, because the per-type maps exist only after it; a
        // missing key or an empty value yields defaultValue.
        String result = mapSparseArray.get(mappingType.ordinal()).get(key);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        }
        return result;
    }

    /**
     * 是否计算过成绩了
     *
     * @return
     */
    public static boolean isCalcScore() {
        // True once any score row has a non-null ResultScore.
        return getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ResultScore.isNotNull()).count() > 0;
    }

    /**
     * 多个字段的Set
     *
     * @param sql
     * @return
     */
    public static Set<String> getSetColumnsBySql(String sql) {
        Set<String> set = new HashSet<>();
        try {
            // On an exception, the rows gathered so far are returned.
            Cursor c = MyDBUtils.getCursor(sql);
            while (c.moveToNext()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(c.getString(i));
                    sb.append("_");
                }
                // Removes the trailing separator, so a row with columns 3 and 12 becomes "3_12".
                sb.deleteCharAt(sb.length() - 1);
                set.add(sb.toString());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }

    /**
     * 一个字段的Set
     *
     * @param sql
     * @return
     */
    public static Set<String> getSetColumnBySql(String sql) {
        Set<String> set = new HashSet<>();
        try {
            Cursor c = MyDBUtils.getCursor(sql);
            // A result with no columns returns an empty set at once.
            if (c.getColumnCount() == 0) {
                return set;
            }
            while (c.moveToNext()) {
                // The set collapses repeated first-column values.
                set.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }

    /**
     * 返回sql数据的第一个字段的集合
     *
     * @param sql
     * @return
     */
    public static List<String> getListColumnBySql(String sql) {
        List<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = MyDBUtils.getCursor(sql);
            // Keeps row order and duplicates, unlike the set variants; the finally block closes
            // the cursor even on failure.
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * 返回sql数据的第一个字段的集合
     *
     * @param sql
     * @return
     */
    public static String[] getColumnBySql(String sql) {
        String[] arr = null;
        Cursor c = null;
        try {
            c = MyDBUtils.getCursor(sql);
            // Sized from the row count, so an exception while reading leaves the later slots null;
            // a failure before sizing yields the empty array below.
            arr = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                arr[i++] = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (arr == null) {
            arr = new String[0];
        }
        return arr;
    }

    /**
     * 获取多字段数据
     *
     * @param sql
     * @return
     */
    public static List<String[]> getMultiColumnBySql(String sql) {
        List<String[]> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = MyDBUtils.getCursor(sql);
            while (c.moveToNext()) {
                // Each row becomes an array of all its columns in select order, for example a name
                // and a count for queryStorageInfo.
                String[] arr = new String[c.getColumnCount()];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = c.getString(i);
                }
                list.add(arr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * 获取年级数据
     *
     * @param tableClass
     * @return
     */
    public static Set<String> getGradeLevelSet(Class tableClass) {
        Set<String> set = new HashSet<>();
        // The table name is the entity class's simple name; for example, Student.class queries the
        // Student table.
        String sql = "select distinct gradeId from " + tableClass.getSimpleName();
        Cursor c = null;
        try {
            c = MyDBUtils.getCursor(sql);
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // The inner loop only ever reads column 0, so it just repeats the add. Only
                    // the first character of each gradeId is kept, and a null or empty gradeId
                    // is skipped.
                    String gradeId = c.getString(0);
                    if (TextUtils.isEmpty(gradeId)) {
                        continue;
                    }
                    set.add(gradeId.substring(0, 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return set;
    }

    /**
     * 获取所有年级
     *
     * @return
     */
    public static String[] getGrades() {
        // Returns sorted distinct grade ids, or an empty array on failure through getColumnBySql.
        String sql = "select DISTINCT GradeId from Student order by GradeId";
        return MyDBUtils.getColumnBySql(sql);
    }

    /**
     * 删除所有分数和分数关联的密码、组别等
     */
    public static void deleteScores() {
        try {
            // The true flag asks greenDAO's DbUtils to run the script's statements in a
            // transaction; failures are only printed.
            executeSqlScript(MyApplication.getApplication(), getDaoSession().getDatabase(), "clear_score.sql", true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static boolean deleteAllStudents() {
        try {
            MyDBUtils.getDaoSession().getStudentDao().deleteAll();
            // detachAll empties the DAO's identity scope, so Student objects loaded earlier are
            // not handed back after the deletion.
            MyDBUtils.getDaoSession().getStudentDao().detachAll();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清除数据库缓存原始数据
     */
    public static void clearCache() {
        try {
            // Only cached entities are dropped; table rows stay, and later loads read fresh from
            // the database.
            MyDBUtils.getDaoSession().getStudentDao().detachAll();
            MyDBUtils.getDaoSession().getScoreDao().detachAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新project表
     *
     * @return
     */
    public static boolean updateProjectTable() {
        try {
            // Returns true only if the asset project.sql ran without throwing; both catch branches
            // log and then fall through to false.
            executeSqlScript(MyApplication.getContext(), getDaoSession().getDatabase(), "project.sql");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            XLog.i("update project table error:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i("update project table error:" + e.toString());
        }
        return false;
    }

    /**
     * 更新score表的项目名称字段为新的定义
     *
     * @return
     */
    public static boolean updateScoreProjectName() {
        try {
            // Called from updateDb only when no tag row exists yet, and returns true or false on
            // the same terms as updateProjectTable.
            executeSqlScript(MyApplication.getContext(), getDaoSession().getDatabase(), "update_project_name.sql");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            XLog.i("update_project_name error:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i("update_project_name error:" + e.toString());
        }
        return false;
    }


    public static boolean updateSqlFile(String assetSqlFilename) {
        try {
            XLog.i("update sql file:" + assetSqlFilename);
            // The argument is an asset file name; updateDb uses this for the standard evaluation
            // scripts.
            executeSqlScript(MyApplication.getContext(), getDaoSession().getDatabase(), assetSqlFilename);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            XLog.i("update assetSqlFilename:" + assetSqlFilename + ",error:" + e);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i("update assetSqlFilename:" + assetSqlFilename + ",Exception:" + e);
        }
        return false;
    }

    private MyDBUtils() {
    }


    public static Set<String> getTestedStuNumSet() {
        String sql;
        // Long-running mode matches both distance-run project names; otherwise only the machine's
        // current project is matched.
        if (Machine.getInstance().isLongRunning) {
            sql = "select StudentNum  from  score  where projectName in('800米跑','1000米跑')  group by  StudentNum";
        } else {
            String projectName = Machine.getInstance().projectName;
            // 转义单引号，避免拼接SQL出错
            String safeName = projectName == null ? null : projectName.replace("'", "''");
            // Doubling each quote keeps the value inside the literal, so O'Neil becomes 'O''Neil';
            // grouping by StudentNum yields each student once.
            sql = "select StudentNum  from  score  where projectName ='" + safeName + "'  group by  StudentNum";
        }
        return getSetColumnBySql(sql);
    }


    /***************************************** 考试项目存储量显示 *****************************************************************/
    public static List<String[]> queryStorageInfo() {
        // Each element is [ProjectName, row count] for one project, gathered through
        // getMultiColumnBySql.
        String sql = "select ProjectName, count ( *)" +
                "from Score group by projectname";
        return getMultiColumnBySql(sql);
    }


}
