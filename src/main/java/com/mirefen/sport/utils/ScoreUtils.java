/*
 * Grades student test results against scoring tables stored in the database and saves the
 * resulting levels, points and totals. Tables are grouped into lists keyed by grade (or grade
 * level), sex and project name, and each list is sorted with the entity's own ordering.
 * loadAutoScore fills the static caches according to the machine's score type. The per-student
 * methods then read those caches and write the level and points onto a single Score. Two batch
 * methods instead build their own local maps and grade every student grade by grade on a
 * computation thread, write students and scores back in transactions, and report progress to a
 * ProgressListener on the main thread. The BigDecimal helpers at the end do the arithmetic for
 * weighted totals.
 */
package com.mirefen.sport.utils;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.MappingType;
import com.mirefen.sport.db.entities.ChildrenStandardForEvaluation;
import com.mirefen.sport.db.entities.CustomForEvaluation;
import com.mirefen.sport.db.entities.Mapping;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.SingleProjectKpiAndWeight;
import com.mirefen.sport.db.entities.StandardAwardedMarks;
import com.mirefen.sport.db.entities.StandardBodyMassIndex;
import com.mirefen.sport.db.entities.StandardForEvaluation;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ChildrenStandardForEvaluationDao;
import com.mirefen.sport.db.gen.CustomForEvaluationDao;
import com.mirefen.sport.db.gen.MappingDao;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.db.gen.StandardAwardedMarksDao;
import com.mirefen.sport.db.gen.StandardBodyMassIndexDao;
import com.mirefen.sport.db.gen.StandardForEvaluationDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.excel.common.ProgressListener;
import com.mirefen.sport.excel.common.RxExcelMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public final class ScoreUtils {
    //标准评分表缓存（ArrayList已经升序排列）
    private static HashMap<String, List<StandardAwardedMarks>> idsStandardAwardedMarksMap = new HashMap<>();
    /**
     * Scoring tables keyed "gradeId_sexId_projectName". loadStandardAutoScore fills it for the
     * current project, and autoHeightStandardEvaluation adds the "身高" tables.
     * autoStandardEvaluation and autoHeightStandardEvaluation read it.
     */
    private static HashMap<String, List<StandardForEvaluation>> idsStandardForEvaluationMap = new HashMap<>();
    /**
     * BMI tables keyed "gradeId_sexId" with no project part, filled by loadBmiAutoScore and read
     * by autoStandardEvaluationBMI.
     */
    private static HashMap<String, List<StandardBodyMassIndex>> idsStandardBodyMassIndexMap = new HashMap<>();
    /**
     * Custom tables keyed "gradeId_sexId_projectName", filled by loadCustomScore and read by the
     * single-student customEvaluationScore.
     */
    private static HashMap<String, List<CustomForEvaluation>> idsCustomForEvaluationMap = new HashMap<>();

    /**
     * Project row whose name is like "%体重指数%", set by loadBmiAutoScore and cleared by clearCache.
     * autoStandardEvaluationBMI copies its name, id and unit into every BMI score it builds.
     */
    private static Project bmiProject;

    /**
     * All members are static, and the private constructor keeps other classes from creating
     * instances.
     */
    private ScoreUtils() {
    }

    /**
     * 加载自动评分缓存
     */
    public static void loadAutoScore() {
        // Score type 0 empties the caches, 1 loads either the BMI tables or the standard tables
        // depending on the device, and 2 loads the custom tables. Any other value leaves every
        // cache as it was.
        switch (Machine.getInstance().scoreType) {
            case 0:
                clearCache();
                break;
            case 1:
                // A height-and-weight device only needs the BMI tables, so the standard tables are
                // not loaded for it.
                if (Machine.getInstance().isHeightAndWeightDevice()) {
                    loadBmiAutoScore();
                } else {
                    loadStandardAutoScore();
                }
                break;
            case 2:
                // The custom load clears only the custom map, so standard or BMI entries from an
                // earlier type-1 load stay cached alongside it.
                loadCustomScore();
                break;
        }
    }

    /**
     * 体重指数自动评分
     * 加载自动评分缓存
     */
    private static void loadBmiAutoScore() {
        // Only the BMI map is emptied here. bmiProject is reassigned by the query at the end of
        // this method.
        idsStandardBodyMassIndexMap.clear();
        String sql = "select distinct GradeId from Student";
        // These are the distinct grade ids that students actually have. Tables for grades with no
        // students are never loaded.
        Set<String> gradeSet = MyDBUtils.getSetColumnsBySql(sql);
        for (Iterator<String> iterator = gradeSet.iterator(); iterator.hasNext(); ) {
            String tempGradeId = iterator.next();
            // Grade ids rejected by the regex check are dropped. Iterator.remove is used because
            // removing through the set while iterating it would throw
            // ConcurrentModificationException.
            if (!MyRegexUtils.checkIsStanardGradeId(tempGradeId)) {
                iterator.remove();
            }
        }
        // Set.toString produces "[g1, g2]", and cutting off the first and last characters leaves
        // "g1, g2" for the SQL IN list.
        String gradeIds = gradeSet.toString();
        String idSBMISql = "select GradeId,SexId from StandardBodyMassIndex where GradeId in ("+gradeIds.substring(1, gradeIds.length()-1)+") group by SexId,GradeId order by GradeId;";
        // One entry per grade/sex pair that has a BMI table. An empty list is created under each
        // key so the loop below can append rows.
        Set<String> standardBmiIdSet = MyDBUtils.getSetColumnsBySql(idSBMISql);
        // The rows are fetched with the same grade filter, applied through greenDAO's in condition
        // instead of a SQL string.
        List<StandardBodyMassIndex> listStandardBMI = MyDBUtils.getDaoSession().getStandardBodyMassIndexDao().queryBuilder()
                .where(StandardBodyMassIndexDao.Properties.GradeId.in(gradeSet))
                .list();

        for (String sbmiId : standardBmiIdSet)
            idsStandardBodyMassIndexMap.put(sbmiId, new ArrayList<StandardBodyMassIndex>());
        for (int i = 0; i < listStandardBMI.size(); i++) {
            StandardBodyMassIndex standardBodyMassIndex = listStandardBMI.get(i);
            standardBodyMassIndex.setFloatCriticalValue();
            // The row's key must be one of the keys created above. There is no null check here, so
            // every fetched row has to produce a key that the grouping query returned.
            String id = standardBodyMassIndex.gradeId.concat("_").concat(standardBodyMassIndex.sexId);
            idsStandardBodyMassIndexMap.get(id).add(standardBodyMassIndex);
        }
        // 升序排列
        for (String id : idsStandardBodyMassIndexMap.keySet())
            Collections.sort(idsStandardBodyMassIndexMap.get(id));

        // 体重指数项目名称
        bmiProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.like("%体重指数%")).unique();
    }

    /**
     * 加载自动评分缓存
     */
    private static void loadStandardAutoScore() {
        //加载标准评分表对应的配置id到缓存中
        idsStandardForEvaluationMap.clear();
        // Only the evaluation map was cleared above. The awarded-marks map is overwritten key by
        // key below, so keys left from an earlier project stay until clearCache runs.
        String sql = "select distinct GradeId from Student";
        Set<String> gradeSet = MyDBUtils.getSetColumnsBySql(sql);

        // The same regex filter as in the BMI load, applied before any tables are queried.
        for (Iterator<String> iterator = gradeSet.iterator(); iterator.hasNext(); ) {
            String tempGradeId = iterator.next();
            if (!MyRegexUtils.checkIsStanardGradeId(tempGradeId)) {
                iterator.remove();
            }
        }


        // For app type 2 or the "世软" platform, every grade that has a table for the current
        // project is added, even grades with no students. These ids are added after the filter, so
        // they skip the regex check.
        if (Machine.getInstance().appType == 2 || Machine.getInstance().platform.equals("世软")) {
            String sql2 = "select distinct GradeId from StandardForEvaluation where ProjectName = '"
                    + Machine.getInstance().projectName + "'";
            Set<String> gradeSet2 = MyDBUtils.getSetColumnsBySql(sql2);
            gradeSet.addAll(gradeSet2);
        }
        // Set.toString and the substring below turn the grade set into the comma list for the IN
        // clauses that follow.
        String gradeIds = gradeSet.toString();
        // The keys are limited to the machine's current project. For example, grade "g1", sex "s1"
        // and that project give the key "g1_s1_<project>".
        String idSFESql = "select GradeId,SexId,ProjectName from standardForEvaluation where GradeId in ("+gradeIds.substring(1, gradeIds.length()-1)+")  and projectName ='"+Machine.getInstance().projectName+"' group by SexId,GradeId,ProjectName order by GradeId;";
        Set<String> standardForEvaluationIdSet = MyDBUtils.getSetColumnsBySql(idSFESql);
        // The row query uses the same project and grade filters as the key query, so the rows and
        // keys should line up.
        List<StandardForEvaluation> standardForEvaluationList = MyDBUtils.getDaoSession().getStandardForEvaluationDao().queryBuilder()
                .where(StandardForEvaluationDao.Properties.ProjectName.eq(Machine.getInstance().projectName),StandardForEvaluationDao.Properties.GradeId.in(gradeSet))
                .list();
        // An empty list is created for every key so that matching rows can be appended.
        for (String sfeId : standardForEvaluationIdSet)
            idsStandardForEvaluationMap.put(sfeId, new ArrayList<StandardForEvaluation>());
        for (int i = 0; i < standardForEvaluationList.size(); i++) {
            StandardForEvaluation standard = standardForEvaluationList.get(i);
            standard.setFloatCriticalValue();
            String id = standard.gradeId.concat("_").concat(standard.sexId)
                    .concat("_").concat(standard.getProjectName());
            // Rows whose key was not created are skipped instead of failing, unlike the BMI and
            // awarded-marks loops.
            if (idsStandardForEvaluationMap.get(id) != null)
                idsStandardForEvaluationMap.get(id).add(standard);
        }
        // 升序排列
        for (String id : idsStandardForEvaluationMap.keySet())
            Collections.sort(idsStandardForEvaluationMap.get(id));

        //初始化额外加分缓存
        String idSAWSql = "select GradeLevel,SexId,ProjectName from StandardAwardedMarks where projectName ='"+Machine.getInstance().projectName+"' group by SexId,GradeLevel,ProjectName order by GradeLevel;";
        // Bonus tables are filtered only by project, not by grade, and are keyed by GradeLevel
        // instead of GradeId.
        Set<String> standardAwardedMarksIdSet = MyDBUtils.getSetColumnsBySql(idSAWSql);
        List<StandardAwardedMarks> standardAwardedMarksList = MyDBUtils.getDaoSession().getStandardAwardedMarksDao().queryBuilder()
                    .where(StandardAwardedMarksDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                    .list();
        for (String samId : standardAwardedMarksIdSet)
            idsStandardAwardedMarksMap.put(samId, new ArrayList<StandardAwardedMarks>());

        // Bonus rows are keyed by grade level. Each key must already be in the map because add is
        // called without a null check.
        for (int i = 0; i < standardAwardedMarksList.size(); i++) {
            StandardAwardedMarks standardAwardedMarks = standardAwardedMarksList.get(i);
            // setFloatValue is called on every row before it is cached. The bonus lookups compare
            // against floadValue on these cached rows.
            standardAwardedMarks.setFloatValue();
            String gradeLevel = standardAwardedMarks.gradeLevel;
            String id = gradeLevel.concat("_").concat(standardAwardedMarks.sexId)
                    .concat("_").concat(standardAwardedMarks.getProjectName());
            idsStandardAwardedMarksMap.get(id).add(standardAwardedMarks);
        }
        // Each bonus list is sorted so the scoring code can walk it up for timed events and down
        // for the others.
        for (String id : idsStandardAwardedMarksMap.keySet()) {
            Collections.sort(idsStandardAwardedMarksMap.get(id));
        }


        // For long runs the tables of the other distance are loaded too. "800米跑" brings in
        // "1000米跑", and any other project name brings in "800米跑", so both distances end up cached.
        if (Machine.getInstance().isLongRunning) {
            String projectName;
            if (Machine.getInstance().projectName.equals("800米跑")) {
                projectName = "1000米跑";
            } else {
                projectName = "800米跑";
            }
            // This reuses the grade list built earlier, including any grades added for app type 2
            // or "世软".
            String idSFESql1 = "select GradeId,SexId,ProjectName from standardForEvaluation where GradeId in ("+gradeIds.substring(1, gradeIds.length()-1)+")  and projectName ='"+projectName+"' group by SexId,GradeId,ProjectName order by GradeId;";
            Set<String> standardForEvaluationIdSet1 = MyDBUtils.getSetColumnsBySql(idSFESql1);
            List<StandardForEvaluation> standardForEvaluationList1 = MyDBUtils.getDaoSession().getStandardForEvaluationDao().queryBuilder()
                    .where(StandardForEvaluationDao.Properties.ProjectName.eq(projectName),StandardForEvaluationDao.Properties.GradeId.in(gradeSet))
                    .list();
            // new ArrayList replaces any list already stored under the same key.
            for (String sfeId : standardForEvaluationIdSet1)
                idsStandardForEvaluationMap.put(sfeId, new ArrayList<StandardForEvaluation>());
            for (int i = 0; i < standardForEvaluationList1.size(); i++) {
                StandardForEvaluation standard = standardForEvaluationList1.get(i);
                standard.setFloatCriticalValue();
                String id = standard.gradeId.concat("_").concat(standard.sexId)
                        .concat("_").concat(standard.getProjectName());
                // As in the main load, rows outside the created keys are ignored.
                if (idsStandardForEvaluationMap.get(id) != null)
                    idsStandardForEvaluationMap.get(id).add(standard);
            }
            // 升序排列
            for (String id : idsStandardForEvaluationMap.keySet())
                Collections.sort(idsStandardForEvaluationMap.get(id));

            //初始化额外加分缓存
            String idSAWSql1 = "select GradeLevel,SexId,ProjectName from StandardAwardedMarks where projectName ='"+projectName+"' group by SexId,GradeLevel,ProjectName order by GradeLevel;";
            // Bonus keys for the second distance, again keyed by grade level.
            Set<String> standardAwardedMarksIdSet1 = MyDBUtils.getSetColumnsBySql(idSAWSql1);
            List<StandardAwardedMarks> standardAwardedMarksList1 = MyDBUtils.getDaoSession().getStandardAwardedMarksDao().queryBuilder()
                        .where(StandardAwardedMarksDao.Properties.ProjectName.eq(projectName))
                        .list();
            for (String samId : standardAwardedMarksIdSet1)
                idsStandardAwardedMarksMap.put(samId, new ArrayList<StandardAwardedMarks>());

            for (int i = 0; i < standardAwardedMarksList1.size(); i++) {
                StandardAwardedMarks standardAwardedMarks = standardAwardedMarksList1.get(i);
                standardAwardedMarks.setFloatValue();
                String gradeLevel = standardAwardedMarks.gradeLevel;
                String id = gradeLevel.concat("_").concat(standardAwardedMarks.sexId)
                        .concat("_").concat(standardAwardedMarks.getProjectName());
                // Each bonus row must map to a key returned just above.
                idsStandardAwardedMarksMap.get(id).add(standardAwardedMarks);
            }
            for (String id : idsStandardAwardedMarksMap.keySet()) {
                Collections.sort(idsStandardAwardedMarksMap.get(id));
            }
        }
    }

    /**
     * Builds a quoted SQL IN list by doubling single quotes inside each value. For example, {"a",
     * "o'b"} gives 'a','o''b', a null value becomes the bare word null, and an empty set gives an
     * empty string.
     */
    private static String toSqlInList(Set<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // The comma goes before every value except the first, so the list never has a leading
            // or trailing comma.
            if (builder.length() > 0) builder.append(",");
            if (value == null) builder.append("null");
            else builder.append("'").append(value.replace("'", "''")).append("'");
        }
        return builder.toString();
    }

    /**
     * Empties the standard, bonus and BMI caches and forgets the BMI project. The custom map is
     * left as it is, and loadCustomScore empties it itself.
     */
    private static void clearCache() {
        idsStandardAwardedMarksMap.clear();
        idsStandardForEvaluationMap.clear();
        idsStandardBodyMassIndexMap.clear();
        bmiProject = null;
    }

    /**
     * 按标准评分表为所有学生成绩批量评分
     */
    public static void standardEvaluationScore(final ProgressListener progressListener) {
        // The whole batch runs inside subscribe. Each RxExcelMsg of type 2 carries a progress
        // text, and failures are sent as onError so that the observer below is told.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                try {
                    // The first progress message goes out before any database work.
                    String tip = Utils.getApp().getString(R.string.msg_prepare_data);
                    emitter.onNext(new RxExcelMsg(2, tip));
                    String sql = "select distinct GradeId from Student";
                    Set<String> gradeSet = MyDBUtils.getSetColumnsBySql(sql);

                    // Only grades that pass the regex check are graded in this batch.
                    for (Iterator<String> iterator = gradeSet.iterator(); iterator.hasNext(); ) {
                        String tempGradeId = iterator.next();
                        if (!MyRegexUtils.checkIsStanardGradeId(tempGradeId)) {
                            iterator.remove();
                        }
                    }

                    // With no qualifying grade the batch stops with onError. The return keeps
                    // anything else from being emitted after the error.
                    if (gradeSet.size() == 0) {
                        tip = Utils.getApp().getString(R.string.msg_student_is_empty);
                        emitter.onError(new UnsupportedOperationException(tip));
                        return;
                    }
                    // A database with no Score rows at all also ends the batch, because there
                    // would be nothing to grade.
                    if (MyDBUtils.getDaoSession().getScoreDao().count() == 0) {
                        tip = Utils.getApp().getString(R.string.msg_student_score_is_empty);
                        emitter.onError(new UnsupportedOperationException(tip));
                        return;
                    }
                    String gradeIds = gradeSet.toString();
                    // The sex mappings drive the per-sex student queries below, so a student whose
                    // sexId is not among these mapping values is never graded.
                    List<Mapping> sexList = MyDBUtils.getDaoSession().getMappingDao().queryBuilder().where(MappingDao.Properties.Type.eq(MappingType.SEX)).list();
                    // Unlike the cached load, these keys cover every project for the qualifying
                    // grades, so one pass can grade every project a student has.
                    String idSFESql = "select GradeId,SexId,ProjectName from standardForEvaluation where GradeId in ("+gradeIds.substring(1, gradeIds.length()-1)+") group by SexId,GradeId,ProjectName order by GradeId;";
                    Set<String> standardForEvaluationIdSet = MyDBUtils.getSetColumnsBySql(idSFESql);
                    String idSBMISql = "select GradeId,SexId from StandardBodyMassIndex where GradeId in ("+gradeIds.substring(1, gradeIds.length()-1)+") group by SexId,GradeId order by GradeId;";
                    Set<String> standardBmiIdSet = MyDBUtils.getSetColumnsBySql(idSBMISql);
                    // Bonus keys for every grade level, sex and project, with no filter.
                    String idSAWSql = "select GradeLevel,SexId,ProjectName from StandardAwardedMarks group by SexId,GradeLevel,ProjectName order by GradeLevel;";
                    Set<String> standardAwardedMarksIdSet = MyDBUtils.getSetColumnsBySql(idSAWSql);
                    List<Project> projectList = MyDBUtils.getProjects();
                    // The map from project name to project is used later to read
                    // isSupportAwardedMarks for each score's project.
                    HashMap<String, Project> projectHashMap = new HashMap<>();
                    // This local variable hides the static field. It holds the last project whose
                    // name contains "BMI", which is a different rule from the static cache's
                    // "%体重指数%" lookup.
                    Project bmiProject = null;
                    for (int i = 0; i < projectList.size(); i++) {
                        projectHashMap.put(projectList.get(i).projectName, projectList.get(i));
                        if (projectList.get(i).projectName.contains("BMI"))
                            bmiProject = projectList.get(i);
                    }

                    // All bonus rows are loaded, matching the unfiltered key query above.
                    List<StandardAwardedMarks> allAwardedMarks = MyDBUtils.getDaoSession().getStandardAwardedMarksDao().loadAll();
                    // These local maps hide the static caches with the same names, so the batch
                    // never reads or changes the static caches that the single-student methods
                    // use.
                    HashMap<String, List<StandardAwardedMarks>> idsStandardAwardedMarksMap = new HashMap<>();
                    for (String samId : standardAwardedMarksIdSet)
                        idsStandardAwardedMarksMap.put(samId, new ArrayList<StandardAwardedMarks>());

                    for (int i = 0; i < allAwardedMarks.size(); i++) {
                        StandardAwardedMarks standardAwardedMarks = allAwardedMarks.get(i);
                        standardAwardedMarks.setFloatValue();
                        String gradeLevel = standardAwardedMarks.gradeLevel;
                        String id = gradeLevel.concat("_").concat(standardAwardedMarks.sexId)
                                .concat("_").concat(standardAwardedMarks.getProjectName());
                        // Every bonus row must map to a key from the grouping query because there
                        // is no null check.
                        idsStandardAwardedMarksMap.get(id).add(standardAwardedMarks);
                    }
                    for (String id : idsStandardAwardedMarksMap.keySet()) {
                        Collections.sort(idsStandardAwardedMarksMap.get(id));
                    }

                    // Evaluation rows are filtered by the same grade set as the key query.
                    List<StandardForEvaluation> evaluationStandards = MyDBUtils.getDaoSession().getStandardForEvaluationDao().queryBuilder()
                            .where(StandardForEvaluationDao.Properties.GradeId.in(gradeSet))
                            .list();
                    HashMap<String, List<StandardForEvaluation>> idsStandardForEvaluationMap = new HashMap<>();
                    for (String sfeId : standardForEvaluationIdSet)
                        idsStandardForEvaluationMap.put(sfeId, new ArrayList<StandardForEvaluation>());

                    for (int i = 0; i < evaluationStandards.size(); i++) {
                        StandardForEvaluation standard = evaluationStandards.get(i);
                        standard.setFloatCriticalValue();

                        String id = standard.gradeId.concat("_").concat(standard.sexId)
                                .concat("_").concat(standard.getProjectName());
                        // There is no null check here, unlike the cached load. The grouping query
                        // and this row query read the same table with the same grade filter, so
                        // each row's key has to be in the set.
                        idsStandardForEvaluationMap.get(id).add(standard);
                    }
                    // 升序排列
                    for (String id : idsStandardForEvaluationMap.keySet()) {
                        Collections.sort(idsStandardForEvaluationMap.get(id));
                    }

                    // BMI rows for the qualifying grades, grouped below by grade and sex.
                    List<StandardBodyMassIndex> bmiStandards = MyDBUtils.getDaoSession().getStandardBodyMassIndexDao().queryBuilder()
                            .where(StandardBodyMassIndexDao.Properties.GradeId.in(gradeSet))
                            .list();
                    HashMap<String, List<StandardBodyMassIndex>> idsStandardBodyMassIndexMap = new HashMap<>();
                    for (String sbmiId : standardBmiIdSet)
                        idsStandardBodyMassIndexMap.put(sbmiId, new ArrayList<StandardBodyMassIndex>());

                    for (int i = 0; i < bmiStandards.size(); i++) {
                        StandardBodyMassIndex standardBodyMassIndex = bmiStandards.get(i);
                        standardBodyMassIndex.setFloatCriticalValue();
                        String id = standardBodyMassIndex.gradeId.concat("_")
                                .concat(standardBodyMassIndex.sexId);
                        idsStandardBodyMassIndexMap.get(id).add(standardBodyMassIndex);
                    }
                    // 升序排列
                    for (String id : idsStandardBodyMassIndexMap.keySet()) {
                        Collections.sort(idsStandardBodyMassIndexMap.get(id));
                    }

                    // Weights are keyed "targetId_projectName". The lookups below try a grade id
                    // first and then a grade level as the target.
                    List<SingleProjectKpiAndWeight> kpiAndWeights = MyDBUtils.getDaoSession().getSingleProjectKpiAndWeightDao().loadAll();
                    HashMap<String, SingleProjectKpiAndWeight> kpiAndWeightHashMap = new HashMap<>();
                    for (int i = 0; i < kpiAndWeights.size(); i++) {
                        SingleProjectKpiAndWeight kpiAndWeight = kpiAndWeights.get(i);
                        kpiAndWeightHashMap.put(kpiAndWeight.targetId.concat("_").concat(kpiAndWeight.projectName), kpiAndWeight);
                    }

                    // This message marks the switch from loading tables to grading students.
                    tip = Utils.getApp().getString(R.string.msg_start_cal_score);
                    emitter.onNext(new RxExcelMsg(2, tip));

                    // tipCalc is formatted with the grade name, and tipSave with the grade name
                    // and the number of scores saved.
                    String tipCalc = MyApplication.getContext().getString(R.string.fm_grading),
                            tipSave = MyApplication.getContext().getString(R.string.fm_save_score);
                    List<String> gradeList = new ArrayList<>();
                    for (String gradeId : gradeSet)
                        gradeList.add(gradeId);
                    // Grades are processed in String order, so "10" comes before "9".
                    Collections.sort(gradeList);
                    for (String gradeId : gradeList) {
                        tip = String.format(tipCalc, MyDBUtils.getMappingString(MappingType.GRADE, gradeId, ""));
                        emitter.onNext(new RxExcelMsg(2, tip));
                        // All graded scores of one grade, across both sexes, are collected here
                        // and saved in one insertOrReplaceInTx call.
                        List<Score> scoreList = new ArrayList<>();

                        for (int i = 0; i < sexList.size(); i++) {
                            // Students are loaded one grade and one sex at a time. Each group is
                            // updated in its own transaction after grading.
                            List<Student> studentList = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                    .where(StudentDao.Properties.GradeId.eq(gradeId), StudentDao.Properties.SexId.eq(sexList.get(i).idValue))
                                    .list();
                            for (int j = 0; j < studentList.size(); j++) {
                                Student student = studentList.get(j);
                                // Key prefix "gradeId_sexId_". Appending the project name gives
                                // the key of the evaluation table.
                                String idGradeSex = student.gradeId.concat("_").concat(student.sexId).concat("_");
                                // -1 means height or weight has not been seen yet. BMI is computed
                                // only once both are positive.
                                float tempHeight = -1, tempWeight = -1;
                                Score scoreBMI = null;
                                double totalScore = 0;
                                // Running total of the bonus points from this student's scores,
                                // added to the weighted total after weighting.
                                float fractional = 0;

                                // A stored BMI score, found by a name containing "体重指数", is taken
                                // out of the list so it is not graded as an ordinary project. The
                                // same Score object is refilled later instead of a new one being
                                // created. Only the first match is removed.
                                for(int k = 0 ; k < student.getScoreList().size(); k++){
                                    if(student.getScoreList().get(k).projectName.contains("体重指数")){
                                        scoreBMI = student.getScoreList().get(k);
                                        student.getScoreList().remove(k);
                                        break;
                                    }
                                }
                                for (Score score : student.getScoreList()) {
                                    String id = idGradeSex.concat(score.projectName);

                                    // A res that is not a number throws here. The catch at the end
                                    // turns that into onError, which stops the batch, while grades
                                    // saved earlier stay written.
                                    float tempTesScore = Float.parseFloat(score.res);  // 测试得分

                                    List<StandardForEvaluation> standardForEvaluationList = idsStandardForEvaluationMap.get(id);
                                    // The bonus is reset so that one from an earlier run does not
                                    // remain when no bonus applies now.
                                    score.additionalScore = "";
                                    if (standardForEvaluationList != null) { //根据标准分数表评分
                                        // For a unit containing seconds a smaller result is
                                        // better, so the ascending scan stops at the first
                                        // critical value at or above the result. For example,
                                        // criticals 7.0, 7.5, 8.0 and a result of 7.3 pick the 7.5
                                        // row.
                                        if (score.unit.contains(Constant.SECOND)) {// '米'与'秒'相区别即可
                                            for (int k = 0; k < standardForEvaluationList.size(); k++) {
                                                float tempSub = standardForEvaluationList.get(k).floatCriticalValue - tempTesScore;
                                                if (tempSub >= 0) {
                                                    score.level = standardForEvaluationList.get(k).level;
                                                    score.resultScore = standardForEvaluationList.get(k).score;
                                                    // 如果有额外加分评分表，对其进行加分，只针对第一个跟(低值)进行加分
                                                    if (k == 0 && projectHashMap.get(score.projectName).isSupportAwardedMarks && tempSub > 0) {
                                                        // Bonus tables are looked up by grade level, not
                                                        // grade id, so one bonus table serves every grade at
                                                        // that level.
                                                        String samId = student.getGradeLevel().concat("_")
                                                                .concat(student.sexId).concat("_").concat(score.projectName);
                                                        List<StandardAwardedMarks> list = idsStandardAwardedMarksMap.get(samId);
                                                        if (list != null) {
                                                            for (int h = 0; h < list.size(); h++) {
                                                                // This takes the first bonus threshold that covers
                                                                // the margin, or the last entry when the margin is
                                                                // beyond all of them. A margin of 0.5 with
                                                                // thresholds 0.2, 0.4, 0.6 picks 0.6.
                                                                if (list.get(h).floadValue - tempSub >= 0 || h == (list.size() - 1)) {
                                                                    // Points and bonus are added as floats and stored as
                                                                    // float text. For example, "100" plus "10" becomes
                                                                    // "110.0", and this batch does not strip the ".0".
                                                                    float scoreWithBonus = Float.parseFloat(score.resultScore) + Float.parseFloat(list.get(h).awardedMarks);
                                                                    score.resultScore = String.valueOf(scoreWithBonus);
                                                                    score.additionalScore = list.get(h).awardedMarks;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    scoreList.add(score);
                                                    break;
                                                } else if (k == standardForEvaluationList.size() - 1) {
                                                    score.level = standardForEvaluationList.get(k).level;
                                                    score.resultScore = String.valueOf(0);
                                                    scoreList.add(score);
                                                }
                                            }
                                        } else {
                                            // For other units a larger result is better, so the
                                            // scan runs from the highest critical value downward.
                                            // For example, criticals 150, 170, 190 and a result of
                                            // 180 pick the 170 row.
                                            for (int k = standardForEvaluationList.size() - 1; k >= 0; k--) {
                                                float tempSub = tempTesScore - standardForEvaluationList.get(k).floatCriticalValue;
                                                if (tempSub >= 0) {
                                                    score.level = standardForEvaluationList.get(k).level;
                                                    score.resultScore = standardForEvaluationList.get(k).score;
                                                    // The score is added before any bonus is applied. It
                                                    // is the same object, so the bonus still reaches the
                                                    // saved row.
                                                    scoreList.add(score);
                                                    // 如果有额外加分评分表，对其进行加分，只针对第一个（高值）进行加分
                                                    if (k == standardForEvaluationList.size() - 1 && projectHashMap.get(score.projectName).isSupportAwardedMarks && tempSub > 0) {
                                                        String samId = student.getGradeLevel().concat("_")
                                                                .concat(student.sexId).concat("_").concat(score.projectName);
                                                        List<StandardAwardedMarks> list = idsStandardAwardedMarksMap
                                                                .get(samId);
                                                        if (list != null) {
                                                            // The downward scan takes the largest bonus
                                                            // threshold not above the margin. Unlike the timed
                                                            // branch there is no fallback, so a margin below
                                                            // every threshold adds no bonus.
                                                            for (int h = list.size() - 1; h >= 0; h--) {
                                                                if (tempSub - list.get(h).floadValue >= 0) {
                                                                    float scoreWithBonus = Float.parseFloat(score.resultScore) + Float.parseFloat(list.get(h).awardedMarks);
                                                                    score.resultScore = String.valueOf(scoreWithBonus);
                                                                    score.additionalScore = list.get(h).awardedMarks;

                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break;
                                                } else if (k == 0) {
                                                    score.level = standardForEvaluationList.get(k).level;
                                                    score.resultScore = String.valueOf(0);
                                                    scoreList.add(score);
                                                }
                                            }
                                        }
                                    } else {
                                        // A project with no evaluation table may be height or
                                        // weight. Those are only recorded here, under the exact
                                        // names "身高" and "体重".
                                        if (score.projectName.equals("身高")) {
                                            tempHeight = tempTesScore;
                                        } else if (score.projectName.equals("体重")) {
                                            tempWeight = tempTesScore;
                                        }

                                        // BMI is weight divided by the square of height in metres,
                                        // with height taken as centimetres. For example, 170 and
                                        // 65 give 65 / 2.89 = 22.49.
                                        if (tempHeight > 0 && tempWeight > 0) {
                                            float scoreBMIValue = (float) (tempWeight / Math.pow((double) tempHeight / 100, 2));
                                            // Rounding to one decimal: 22.49 becomes 224.9, which
                                            // Math.round makes 225, and dividing by 10 gives 22.5.
                                            scoreBMIValue = (float) Math.round(scoreBMIValue * 10) / 10;
                                            String bmiId = student.gradeId.concat("_").concat(student.sexId);
                                            List<StandardBodyMassIndex> standardBodyMassIndexList = idsStandardBodyMassIndexMap.get(bmiId);
                                            // Without a BMI table for this grade and sex, no BMI
                                            // score is built or changed.
                                            if (standardBodyMassIndexList == null) continue;
                                            Collections.sort(standardBodyMassIndexList);

                                            // When the student had no stored BMI score, a new one
                                            // is built from the project found by name containing
                                            // "BMI".
                                            if (scoreBMI == null) {
                                                scoreBMI = new Score();
                                                scoreBMI.projectName = bmiProject.projectName;
                                                scoreBMI.projectId = bmiProject.getId();
                                                scoreBMI.unit = bmiProject.unit;
                                                scoreBMI.stuNum = student.stuNum;
                                            }

                                            // The ascending scan takes the first critical value at
                                            // or above the BMI, or the last row when the BMI
                                            // exceeds them all. For example, criticals 18.5, 24.0,
                                            // 28.0 and a BMI of 22.5 pick the 24.0 row.
                                            for (int k = 0; k < standardBodyMassIndexList.size(); k++) {
                                                float tempSub = standardBodyMassIndexList.get(k).floatCriticalValue - scoreBMIValue;
                                                if (tempSub >= 0 || k == standardBodyMassIndexList.size() - 1) {
                                                    scoreBMI.res = String.valueOf(scoreBMIValue);
                                                    scoreBMI.resultScore = standardBodyMassIndexList.get(k).score;

                                                    scoreBMI.level = standardBodyMassIndexList.get(k).level;
                                                    scoreList.add(scoreBMI);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The BMI score is put back so the totals below include it. A
                                // stored BMI score goes back unchanged when no new BMI was
                                // computed.
                                if (scoreBMI != null) {
                                    student.getScoreList().add(scoreBMI);
                                }
                                // This runs before the totals loop, which reads
                                // floatAdditionalScore and floatRes from each score.
                                student.scoreTotalPrepare();
                                for (Score score : student.getScoreList()) {
                                    fractional += score.floatAdditionalScore;
                                    // 先按年级、再按年级段查找单项权重
                                    String id = student.gradeId.concat("_").concat(score.projectName);
                                    String idGradeLevel = student.getGradeLevel().concat("_").concat(score.projectName);
                                    // The weight for grade id plus project is tried first, then
                                    // grade level plus project. A project with neither weight adds
                                    // only its bonus through fractional.
                                    if (kpiAndWeightHashMap.containsKey(id)) {
                                        // Points above 100 count as 100 before weighting. For
                                        // example, floatRes 105 with weight 20 gives 100 × 0.20 =
                                        // 20.
                                        double score1 = score.floatRes > 100 ? 100 : score.floatRes;
                                        double weightedScore = mul(score1, (kpiAndWeightHashMap.get(id).weight / 100.0));
                                        totalScore = add(totalScore, weightedScore);
                                    } else if (kpiAndWeightHashMap.containsKey(idGradeLevel)) {
                                        double score1 = score.floatRes > 100 ? 100 : score.floatRes;
                                        double weightedScore = mul(score1, (kpiAndWeightHashMap.get(idGradeLevel).weight / 100.0));
                                        totalScore = add(totalScore, weightedScore);
                                    }
                                }
                                // Bonus points are added after weighting, so they count at full
                                // value.
                                totalScore = add(totalScore, fractional);
                                // The total is rounded to one decimal, so 84.96 becomes 85.0. The
                                // level below is decided on this rounded value.
                                double roundedTotal = (double) Math.round(totalScore * 10) / 10;
                                // The thresholds are 90, 80 and 60, inclusive. For example, 89.95
                                // rounds to 90.0 and gets the top level.
                                if (roundedTotal >= 90) {
                                    student.totalLevel = "优秀";
                                } else if (roundedTotal >= 80) {
                                    student.totalLevel = "良好";
                                } else if (roundedTotal >= 60) {
                                    student.totalLevel = "及格";
                                } else {
                                    student.totalLevel = "不及格";
                                }
                                // Zero is stored as "0". Any other total has ".0" removed, so 85.0
                                // is saved as "85" and 85.5 stays "85.5".
                                if (roundedTotal == 0) {
                                    student.totalScore = String.valueOf(0);
                                } else {
                                    student.totalScore = String.valueOf(roundedTotal).replace(".0", "");
                                }
                                // Bonus points are rounded to a whole number but kept in float
                                // text, so 4.6 is stored as "5.0".
                                student.totalAwardedMarks = String.valueOf((float) Math.round(fractional));
                            }
                            //将学生增量更新回数据库
                            MyDBUtils.getDaoSession().getStudentDao().updateInTx(studentList);
                        }
                        // One progress message is sent per grade, giving the number of scores
                        // about to be saved.
                        tip = String.format(tipSave, MyDBUtils.getMappingString(MappingType.GRADE, gradeId, ""), String.valueOf(scoreList.size()));
                        emitter.onNext(new RxExcelMsg(2, tip));
                        //将成绩增量更新回数据库
                        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);

                    }
                    // onComplete is only reached after every grade has been graded and saved.
                    emitter.onComplete();
                } catch (Exception e) {
                    // Any exception, including a failed number parse or a database error, ends the
                    // batch through onError.
                    emitter.onError(e);
                }
            }

        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    // The Disposable is not kept, so nothing here can cancel the batch once it has
                    // started.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg RxExcelMsg) {
                        // Only type-2 messages are passed to the listener as progress.
                        if (null != progressListener && RxExcelMsg.type == 2)
                            progressListener.onProgress(RxExcelMsg.msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The stack trace is printed and then only the message is passed to the
                        // listener.
                        e.printStackTrace();
                        if (progressListener != null)
                            progressListener.onFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Success is reported only after every grade has been saved.
                        if (null != progressListener)
                            progressListener.onSuccess();
                    }

                });

    }

    /**
     * 标准分数自动评分
     */
    public static void
    autoStandardEvaluation(Student student, Project project) {
        //参数必须非空
        if (null == student || null == student.testScore || null == project) {
            return;
        } else if (TextUtils.isEmpty(student.testScore.res)) {
            return;
        } else if (TextUtils.isEmpty(student.gradeId) || TextUtils.isEmpty(student.sexId)) {
            return;
        }

        // Table key "gradeId_sexId_projectName", built from the project passed in. It must match a
        // key that loadStandardAutoScore created.
        String id = student.gradeId.concat("_").concat(student.sexId).concat("_")
                .concat(project.projectName);
        float tempTestScore = 0; // 测试得分原始值
        // The text result is turned into a number according to the device type. A result that
        // cannot be parsed leaves the score ungraded.
        switch (Machine.getInstance().deviceType) {
            case 4:
                // Device type 4 reads minutes, seconds and milliseconds into seconds. For example,
                // groups "1", "05" and "300" give 60 + 5 + 0.3 = 65.3.
                Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(student.testScore.res);
                if(matcher.find()){
                    String minStr = matcher.group(1);
                    String secStr = matcher.group(2);
                    String msStr = matcher.group(3);
                    tempTestScore = Integer.parseInt(minStr) * 60 + Float.parseFloat(secStr) + Integer.parseInt(msStr) * 0.001f;
                    Log.i("xxx5", "testScore:" + tempTestScore);
                }else {
                    return ;
                }
                break;
            default:
                // Every other device type needs plain numeric text.
                if (MyRegexUtils.checkIsValue(student.testScore.res)) {
                    tempTestScore = Float.parseFloat(student.testScore.res);
                }else {
                    return;
                }
                break;
            // The two running devices keep minutes and seconds as minutes plus seconds divided by
            // 100. For example, "3" and "45" give 3.45, compared directly with the critical
            // values.
            case Constant.DeviceType.Running800Pro:
            case Constant.DeviceType.Running1000Pro:
                Matcher matcher1 = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(student.testScore.res);
                if (matcher1.find()) {
                    String minStr = matcher1.group(1);
                    String secStr = matcher1.group(2);
                    tempTestScore = Integer.parseInt(minStr) + Float.parseFloat(secStr) * 0.01f;
                    Log.i("xxx5", "testScore:" + tempTestScore);
                } else {
                    return;
                }
                break;
        }

        // The cache is only filled by loadStandardAutoScore, so without an earlier load the lookup
        // finds nothing and the score stays ungraded.
        List<StandardForEvaluation> standardForEvaluationList = idsStandardForEvaluationMap.get(id);

        // A missing or empty table leaves level and points unchanged.
        if (standardForEvaluationList != null && standardForEvaluationList.size() != 0) {
            // 升序排列
            Collections.sort(standardForEvaluationList);

            // For a unit containing seconds, the ascending scan takes the first critical value at
            // or above the result, as in the batch method.
            if (student.testScore.unit.contains(Constant.SECOND)) {
                // '米'与'秒'相区别即可
                for (int i = 0; i < standardForEvaluationList.size(); i++) {
                    float tempSub = standardForEvaluationList.get(i).floatCriticalValue - tempTestScore;
                    if (tempSub >= 0) {
                        if (Machine.getInstance().isLongRunning) {   //如果是长跑
                            // Rounding to two decimals first removes float noise, so a margin
                            // stored as 0.2999 is read as 0.30, that is 30 seconds, not 29.
                            BigDecimal margin = new BigDecimal(String.valueOf(tempSub)).setScale(2, BigDecimal.ROUND_HALF_UP);
                            int marginMinutes = margin.intValue();
                            // For long runs the margin is read as minutes.seconds with two
                            // decimals: a margin of 1.3 is 1 minute 30 seconds and becomes
                            // 1*60 + 30 = 90, which is then compared with the awarded-marks values.
                            tempSub = marginMinutes*60 + margin.subtract(new BigDecimal(marginMinutes)).movePointRight(2).intValue() ;  //整数部分（分钟）*60+小数部分（秒)
                        }
                        student.testScore.level = standardForEvaluationList.get(i).level;
                        student.testScore.resultScore = standardForEvaluationList.get(i).score;
                        //如果有额外加分评分表，对其进行加分，只针对第一个跟(低值)进行加分
                        if (i == 0 && project.isSupportAwardedMarks && tempSub > 0) {
                            String gradeLevel = student.getGradeLevel();
                            // The bonus key uses the grade level and the score's own project name,
                            // while the table key above uses the project argument's name.
                            String samId = gradeLevel.concat("_").concat(student.sexId).concat("_").concat(student.testScore.projectName);
                            List<StandardAwardedMarks> list = idsStandardAwardedMarksMap.get(samId);
                            if (list != null) {
                                for (int j = 0; j < list.size(); j++) {
                                    // The first bonus threshold at or above the margin is taken,
                                    // or the last entry when the margin is beyond them all.
                                    if (list.get(j).floadValue - tempSub >= 0
                                            || j == list.size() - 1) {
                                        float scoreWithBonus = Float.parseFloat(student.testScore.resultScore) + Float.parseFloat(list.get(j).awardedMarks);
                                        student.testScore.resultScore = String.valueOf(scoreWithBonus);
                                        student.testScore.additionalScore = list.get(j).awardedMarks;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    } else if (i == standardForEvaluationList.size() - 1) {
                        student.testScore.level = standardForEvaluationList.get(i).level;
                        student.testScore.resultScore = String.valueOf(0);
                    }
                }
            } else {
                // For other units the scan runs downward and takes the highest critical value not
                // above the result.
                for (int i = standardForEvaluationList.size() - 1; i >= 0; i--) {
                    float tempSub = tempTestScore - standardForEvaluationList.get(i).floatCriticalValue;
                    if (tempSub >= 0) {
                        student.testScore.level = standardForEvaluationList.get(i).level;
                        student.testScore.resultScore = standardForEvaluationList.get(i).score;
                        //如果有额外加分评分表，对其进行加分，只针对第一个（高值）进行加分
                        if (i == standardForEvaluationList.size() - 1 && project.isSupportAwardedMarks && tempSub > 0) {
                            String gradeLevel = student.getGradeLevel();
                            String samId = gradeLevel.concat("_").concat(student.sexId)
                                    .concat("_").concat(student.testScore.projectName);
                            List<StandardAwardedMarks> list = idsStandardAwardedMarksMap.get(samId);
                            if (list != null) {
                                for (int j = list.size() - 1; j >= 0; j--) {
                                    // The largest bonus threshold not above the margin is taken.
                                    // If none qualifies, no bonus is added.
                                    if (tempSub - list.get(j).floadValue >= 0) {
                                        float scoreWithBonus = Float.parseFloat(student.testScore.resultScore) + Float.parseFloat(list.get(j).awardedMarks);
                                        student.testScore.resultScore = String.valueOf(scoreWithBonus);
                                        student.testScore.additionalScore = list.get(j).awardedMarks;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    } else if (i == 0) {
                        student.testScore.level = standardForEvaluationList.get(i).level;
                        student.testScore.resultScore = String.valueOf(0);
                    }
                }
            }
            // A trailing run of zeros after the point is removed, so "105.0" becomes "105" and
            // "80.00" becomes "80", while "80.50" and "0" are unchanged.
            student.testScore.resultScore = student.testScore.resultScore.replaceAll("\\.0+$", "");  //去除浮点数后的.0
        }
    }

    //儿童身高自动评分
    public static void autoHeightStandardEvaluation(Student student, Score score){
        // Any missing student, score, grade or sex leaves the score ungraded.
        if (student == null || score == null || TextUtils.isEmpty(student.gradeId) || TextUtils.isEmpty(student.sexId)) {
            return;
        }
        else if(MyRegexUtils.checkIsChildrenGradeId(student.gradeId)==false){
            return;
        }
        else if (TextUtils.isEmpty(score.res)) {
            return;
        }
        // Loads the height tables when the map holds no height table for this student's grade and
        // sex.
        if (!idsStandardForEvaluationMap.containsKey(student.gradeId.concat("_").concat(student.sexId).concat("_身高"))) {
            String sql = "select distinct GradeId from StandardForEvaluation where ProjectName = '身高'";
            Set<String> gradeSet = MyDBUtils.getSetColumnsBySql(sql);
            String gradeIds = gradeSet.toString();
            // Keys for every grade and sex with a "身高" table. Empty lists are created under them
            // before the rows are added.
            String idSFESql = "select GradeId,SexId,ProjectName from standardForEvaluation where GradeId in ("+gradeIds.substring(1, gradeIds.length()-1)+")  and projectName ='"+"身高"+"' group by SexId,GradeId,ProjectName order by GradeId;";
            Set<String> standardForEvaluationIdSet = MyDBUtils.getSetColumnsBySql(idSFESql);
            for (String sfeId : standardForEvaluationIdSet)
                idsStandardForEvaluationMap.put(sfeId, new ArrayList<StandardForEvaluation>());
            // All "身高" rows are fetched without a grade filter. Rows whose key was not created are
            // skipped by the null check.
            List<StandardForEvaluation> standardForEvaluationList = MyDBUtils.getDaoSession().getStandardForEvaluationDao().queryBuilder()
                    .where(StandardForEvaluationDao.Properties.ProjectName.eq("身高"))
                    .list();
            for (int i = 0; i < standardForEvaluationList.size(); i++) {
                StandardForEvaluation standard = standardForEvaluationList.get(i);
                standard.setFloatCriticalValue();
                String id = standard.gradeId.concat("_").concat(standard.sexId).concat("_").concat(standard.getProjectName());
                if (idsStandardForEvaluationMap.get(id) != null)
                    idsStandardForEvaluationMap.get(id).add(standard);
            }
            // 升序排列
            for (String id : idsStandardForEvaluationMap.keySet())
                Collections.sort(idsStandardForEvaluationMap.get(id));
        }

        String id = student.gradeId.concat("_").concat(student.sexId).concat("_").concat("身高");
        List<StandardForEvaluation> standardForEvaluationList = idsStandardForEvaluationMap.get(id);
        float testScore=0;
        if (standardForEvaluationList == null || standardForEvaluationList.size() == 0) {
            return;
        }else {
            // The height is extracted from the stored result text. When nothing can be extracted,
            // the score is logged and left ungraded.
            String height = StudentUtils.getHeadValue(score.res);
            if(height==null){
                XLog.i("res error:"+score.res+", score failed");
                return;
            }
            testScore = Float.parseFloat(height);
        }

        // The scan runs downward and takes the highest critical value not above the height, but a
        // height exactly equal to the top critical value skips the top row. For example, with
        // criticals 100, 105, 110 a height of 110 gets the 105 row, 112 gets the 110 row, and 95
        // gets the lowest row's level with 0 points.
        for (int k = standardForEvaluationList.size() - 1; k >= 0; k--) {
            float tempSub = testScore - standardForEvaluationList.get(k).floatCriticalValue;
            // With a single row and a height equal to it, the one row is skipped and the score
            // stays unchanged.
            if (tempSub!=0 || k != standardForEvaluationList.size() - 1){
                if (tempSub >= 0) {
                    score.level = standardForEvaluationList.get(k).level;
                    score.resultScore = standardForEvaluationList.get(k).score;
                    break;
                } else if (k == 0) {
                    score.level = standardForEvaluationList.get(k).level;
                    score.resultScore = String.valueOf(0);
                }
            }
        }
    }


    /**
     * 中学及以上 BMI自动评分
     */
    public static Score autoStandardEvaluationBMI(Student student, Score heightScore, Score weightScore) {
        //参数必须非空
        if (null == student.getGradeId() || null == student.getSexId()) {
            return null;
        }
        // The BMI cache is loaded on demand when it is empty or no BMI project was found, so the
        // method also works before loadAutoScore has run.
        if (idsStandardBodyMassIndexMap.size() == 0 || bmiProject == null) {
            loadBmiAutoScore();
        }

        // Both results must be numeric text. A non-numeric value throws NumberFormatException to
        // the caller.
        float tempHeight = Float.parseFloat(heightScore.res),
                tempWeight = Float.parseFloat(weightScore.res);
        Score scoreBMI = new Score();
        scoreBMI.projectName = bmiProject.projectName;
        scoreBMI.projectId = bmiProject.getId();
        scoreBMI.unit = bmiProject.unit;
        scoreBMI.stuNum = student.stuNum;
        // The student's testScore must be set, because its time is copied into the new BMI score.
        scoreBMI.time = student.testScore.time;

        // Height is read as centimetres. For example, 160 and 50 give 50 / 2.56 = 19.53, rounded
        // on the next line to 19.5.
        float scoreBMIValue = (float) (tempWeight / Math.pow(tempHeight / 100.0, 2));
        scoreBMIValue = (float) Math.round(scoreBMIValue * 10) / 10;
        String bmiId = student.gradeId.concat("_").concat(student.sexId);
        List<StandardBodyMassIndex> standardBodyMassIndexList = idsStandardBodyMassIndexMap.get(bmiId);
        // With no BMI table for this grade and sex, null is returned instead of a score.
        if (standardBodyMassIndexList == null) return null;

        // The first critical value at or above the BMI wins, or the last row when the BMI exceeds
        // them all. With an empty list, the returned score has no res, points or level.
        for (int k = 0; k < standardBodyMassIndexList.size(); k++) {
            float tempSub = standardBodyMassIndexList.get(k).floatCriticalValue - scoreBMIValue;
            if (tempSub >= 0 || k == standardBodyMassIndexList.size() - 1) {
                scoreBMI.res = String.valueOf(scoreBMIValue);
                scoreBMI.resultScore = standardBodyMassIndexList.get(k).score;

                scoreBMI.level = standardBodyMassIndexList.get(k).level;
                break;
            }
        }
        Log.i("xxx", "--------------scoreBMI:"  + scoreBMI.level + ",resultScore:" + scoreBMI.resultScore);
        return scoreBMI;
    }

    /**
     * Grades a child by weight against the rows for the child's height and sex. Only
     * student.testScore.resultScore is written; the height and weight scores and the level stay as
     * they are.
     */
    public static void autoChildrenStandardEvaluation(Student student, Score heightScore, Score weightScore) { //儿童评分
        if (TextUtils.isEmpty(student.gradeId) || TextUtils.isEmpty(student.sexId)) {
            return;
        }
        if(MyRegexUtils.checkIsChildrenGradeId(student.gradeId)==false){
            return;
        }

        float testScore = 0;
        String h = heightScore.res;
        String w = weightScore.res;
        // Every decimal part is removed, so "112.7" becomes "112". Height is truncated, not
        // rounded, before matching the table's height text.
        h = h.replaceAll("\\.\\d+","");
        // Rows are chosen by exact height text and sex only, with no grade filter.
        QueryBuilder<ChildrenStandardForEvaluation> queryBuilder=MyDBUtils.getDaoSession().getChildrenStandardForEvaluationDao().queryBuilder()
                .where(ChildrenStandardForEvaluationDao.Properties.Height.eq(h),ChildrenStandardForEvaluationDao.Properties.SexId.eq(student.sexId));
        List<ChildrenStandardForEvaluation> childrenStandardForEvaluationList=queryBuilder.list();

        // When no row exists for this height and sex, the failure is logged and nothing is graded.
        if (childrenStandardForEvaluationList.size() == 0) {
            XLog.i("score failed, stuNum:"+student.stuNum+",height:"+heightScore.res);
            return;
        }
        testScore = Float.parseFloat(w);

        // Rows are walked in the order the query returned them, without sorting. Every row whose
        // critical value is at or below the weight overwrites the points, so the last qualifying
        // row wins.
        for(int i=0; i<childrenStandardForEvaluationList.size(); i++){
            ChildrenStandardForEvaluation childrenStandardForEvaluation = childrenStandardForEvaluationList.get(i);
            childrenStandardForEvaluation.setFloatCriticalValue();
            // On the final row, a weight exactly equal to its critical value is not counted. If no
            // row qualifies, resultScore stays as it was.
            if((testScore>=childrenStandardForEvaluation.floatCriticalValue) && (!(i==(childrenStandardForEvaluationList.size()-1)) || !(testScore==childrenStandardForEvaluation.floatCriticalValue))){
                student.testScore.resultScore = childrenStandardForEvaluation.score;
            }
        }
    }

    // --------------------------------- 自定义评分表 --------------------------------
    /**
     * 加载自定义评分表
     */
    public static void loadCustomScore(){

        // Only the custom map is emptied. The standard and BMI caches are left as they are.
        idsCustomForEvaluationMap.clear();

        // One key per grade, sex and project that has a custom table, covering every grade.
        String idSFESql = "select GradeId,SexId,ProjectName from CustomForEvaluation group by SexId,GradeId,ProjectName order by GradeId;";
        Set<String> customForEvaluationIdSet = MyDBUtils.getSetColumnsBySql(idSFESql);
        List<CustomForEvaluation> customForEvaluationList = MyDBUtils.getDaoSession().getCustomForEvaluationDao().loadAll();

        // With no custom rows the map stays empty, so customEvaluationScore finds nothing to grade
        // with.
        if (customForEvaluationList.size() == 0) {
            XLog.i("自定义评分表为空");
            return;
        }

        // An empty list is created for every key so the rows below can be appended.
        for (String ceId : customForEvaluationIdSet)
            idsCustomForEvaluationMap.put(ceId, new ArrayList<CustomForEvaluation>());

        // 加载到HashMap中
        for(int i = 0; i < customForEvaluationList.size(); i++){
            CustomForEvaluation customForEvaluation = customForEvaluationList.get(i);
            customForEvaluation.setFloatCriticalValue();
            String id = customForEvaluation.gradeId.concat("_")
                    .concat(customForEvaluation.sexId).concat("_")
                    .concat(customForEvaluation.getProjectName());
            // Each row's key must be among the keys above because there is no null check.
            idsCustomForEvaluationMap.get(id).add(customForEvaluation);
        }

        // 升序排列
        for (String id : idsCustomForEvaluationMap.keySet())
            Collections.sort(idsCustomForEvaluationMap.get(id));
    }

    /**
     * 将自定义评分表赋给该学生的相关成绩
     * @param student 学生
     * @param project 该项目
     */
    public static void customEvaluationScore(Student student, Project project){

        // A missing student, test score, result or project leaves the score ungraded.
        if(student == null || student.testScore == null || student.testScore.res == null || project == null){
            return;
        }else if(student.getGradeId() == null || student.getSexId() == null){
            return;
        }

        // Only plain numeric results are graded here. Minute/second text is not converted as it is
        // in autoStandardEvaluation.
        if (!MyRegexUtils.checkIsValue(student.testScore.res)) {
            return;
        }

        float scoreRes = Float.parseFloat(student.testScore.res);
        String id = student.gradeId.concat("_")
                .concat(student.sexId).concat("_")
                .concat(project.projectName);
        // Relies on loadCustomScore having filled the cache. A missing or empty table leaves the
        // score ungraded.
        List<CustomForEvaluation> customForEvaluationList = idsCustomForEvaluationMap.get(id);

        if(customForEvaluationList == null || customForEvaluationList.size() == 0){
            return;
        }

        // 升序集合
        Collections.sort(customForEvaluationList);

        // For a unit containing seconds, the ascending scan takes the first critical value at or
        // above the result, with no bonus points. For example, criticals 12, 13, 14 and a result
        // of 12.6 pick the 13 row.
        if(student.testScore.unit.contains(Constant.SECOND)){
            for(int i = 0; i < customForEvaluationList.size(); i++){
                float tempSub = customForEvaluationList.get(i).floatCriticalValue - scoreRes;
                if(tempSub >= 0){
                    student.testScore.level = customForEvaluationList.get(i).level;
                    student.testScore.resultScore = customForEvaluationList.get(i).score;
                    break;
                }else if(i == customForEvaluationList.size() - 1){
                    student.testScore.level = customForEvaluationList.get(i).level;
                    student.testScore.resultScore = String.valueOf(0);
                }
            }
        }else{
            // For other units the scan runs downward and takes the highest critical value not
            // above the result. Below the lowest row the points are 0. The ".0" is not stripped
            // here.
            for(int i = customForEvaluationList.size() - 1; i >= 0; i--){
                float tempSub = scoreRes - customForEvaluationList.get(i).floatCriticalValue;
                if(tempSub >= 0){
                    student.testScore.level = customForEvaluationList.get(i).level;
                    student.testScore.resultScore = customForEvaluationList.get(i).score;
                    break;
                }else if(i == 0){
                    student.testScore.level = customForEvaluationList.get(i).level;
                    student.testScore.resultScore = String.valueOf(0);
                }
            }
        }
    }

    /**
     * 将自定义评分表赋给该学生的相关成绩
     */
    public static void customEvaluationScore(ProgressListener progressListener){
        // Grades every student against the custom tables in the same grade/sex/student order as
        // standardEvaluationScore, but with no bonus points, no weights and no total level.
        Observable.create(new ObservableOnSubscribe<RxExcelMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxExcelMsg> emitter) {
                try {
                    emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_prepare_data)));
                    String sql = "select distinct GradeId from Student";
                    // Grades are not passed through the regex check here, so every grade id found
                    // on a student is processed.
                    Set<String> gradeSet = MyDBUtils.getSetColumnsBySql(sql);
                    if (gradeSet.size() == 0) {
                        emitter.onError(new UnsupportedOperationException(Utils.getApp().getString(R.string.msg_student_is_empty)));
                        return;
                    }
                    if (MyDBUtils.getDaoSession().getScoreDao().count() == 0) {
                        emitter.onError(new UnsupportedOperationException(Utils.getApp().getString(R.string.msg_student_score_is_empty)));
                        return;
                    }
                    String gradeIds = gradeSet.toString();
                    List<Mapping> sexList = MyDBUtils.getDaoSession().getMappingDao().queryBuilder().where(MappingDao.Properties.Type.eq(MappingType.SEX)).list();

                    // toSqlInList quotes each grade id, so grades "g1" and "g2" become 'g1','g2'
                    // inside the IN clause.
                    String idSFESql = "select GradeId,SexId,ProjectName from CustomForEvaluation where GradeId in ("+toSqlInList(gradeSet)+") group by SexId,GradeId,ProjectName order by GradeId;";
                    Set<String> standardForEvaluationIdSet = MyDBUtils.getSetColumnsBySql(idSFESql);
                    List<Project> projectList = MyDBUtils.getProjects();
                    HashMap<String, Project> projectHashMap = new HashMap<>();
                    // This local variable hides the static field and holds the last project whose
                    // name contains "BMI".
                    Project bmiProject = null;
                    for(int i = 0; i < projectList.size(); i++){
                        projectHashMap.put(projectList.get(i).projectName, projectList.get(i));
                        if(projectList.get(i).projectName.contains("BMI"))
                            bmiProject = projectList.get(i);
                    }

                    // Custom rows for the students' grades only, the same filter as the key query.
                    List<CustomForEvaluation> customForEvaluationList = MyDBUtils.getDaoSession().getCustomForEvaluationDao().queryBuilder()
                            .where(CustomForEvaluationDao.Properties.GradeId.in(gradeSet))
                            .list();
                    // With no custom rows for any grade the batch stops through onError with a
                    // plain Throwable.
                    if (customForEvaluationList.size() == 0) {
                        emitter.onError(new Throwable("没有对应的评分表"));
                        return;
                    }
                    // This local map hides the static custom cache, which the batch neither reads
                    // nor changes.
                    HashMap<String, List<CustomForEvaluation>> idsCustomForEvaluationMap = new HashMap<>();
                    for (String ceId : standardForEvaluationIdSet)
                        idsCustomForEvaluationMap.put(ceId, new ArrayList<CustomForEvaluation>());

                    for(int i = 0; i < customForEvaluationList.size(); i++){
                        CustomForEvaluation customForEvaluation = customForEvaluationList.get(i);
                        customForEvaluation.setFloatCriticalValue();
                        String id = customForEvaluation.gradeId.concat("_")
                                .concat(customForEvaluation.sexId).concat("_")
                                .concat(customForEvaluation.getProjectName());
                        // Each row's key must be among the grouped keys because there is no null
                        // check.
                        idsCustomForEvaluationMap.get(id).add(customForEvaluation);
                    }

                    // 升序排列
                    for (String id : idsCustomForEvaluationMap.keySet())
                        Collections.sort(idsCustomForEvaluationMap.get(id));

                    emitter.onNext(new RxExcelMsg(2, Utils.getApp().getString(R.string.msg_start_cal_score)));

                    String tipCalc = MyApplication.getContext().getString(R.string.fm_grading),
                            tipSave = MyApplication.getContext().getString(R.string.fm_save_score);
                    List<String> gradeList = new ArrayList<>();
                    for (String gradeId : gradeSet)
                        gradeList.add(gradeId);
                    Collections.sort(gradeList);
                    for (String gradeId : gradeList) {
                        emitter.onNext(new RxExcelMsg(2, String.format(tipCalc, MyDBUtils.getMappingString(MappingType.GRADE, gradeId, ""))));
                        List<Score> scoreList = new ArrayList<>();
                        for (int i = 0; i < sexList.size(); i++) {
                            List<Student> studentList = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                    .where(StudentDao.Properties.GradeId.eq(gradeId), StudentDao.Properties.SexId.eq(sexList.get(i).idValue)).list();
                            for (int j = 0; j < studentList.size(); j++) {
                                Student student = studentList.get(j);
                                String idGradeSex = student.gradeId.concat("_").concat(student.sexId).concat("_");
                                float tempHeight = -1, tempWeight = -1;
                                Score scoreBMI = null;
                                double totalScore = 0;
                                // A stored BMI score is removed before grading and refilled later,
                                // as in standardEvaluationScore.
                                for(int k = 0 ; k < student.getScoreList().size(); k++){
                                    if(student.getScoreList().get(k).projectName.contains("体重指数")){
                                        scoreBMI = student.getScoreList().get(k);
                                        student.getScoreList().remove(k);
                                        break;
                                    }
                                }
                                for (Score score : student.getScoreList()) {
                                    String id = idGradeSex.concat(score.projectName);
                                    // Non-numeric results throw here and end the batch through the
                                    // catch below.
                                    float tempTesScore = Float.parseFloat(score.res);  // 测试得分
                                    List<CustomForEvaluation> evaluationList = idsCustomForEvaluationMap.get(id);
                                    // A score is handled when its project has a custom table or
                                    // its name is exactly "身高" or "体重". String.matches requires
                                    // the whole name to match.
                                    if (evaluationList != null || score.projectName.matches("身高|体重")) { //根据自定义评分表评分
                                        // For a unit containing seconds: the first critical value
                                        // at or above the result, or the last row's level with 0
                                        // points.
                                        if (score.unit.contains(Constant.SECOND)) {        // '米'与'秒'相区别即可
                                            for (int k = 0; k < evaluationList.size(); k++) {
                                                float tempSub = evaluationList.get(k).floatCriticalValue - tempTesScore;
                                                if (tempSub >= 0) {
                                                    score.level = evaluationList.get(k).level;
                                                    score.resultScore = evaluationList.get(k).score;
                                                    scoreList.add(score);
                                                    break;
                                                } else if (k == evaluationList.size() - 1) {
                                                    score.level = evaluationList.get(k).level;
                                                    score.resultScore = String.valueOf(0);
                                                    scoreList.add(score);
                                                }
                                            }
                                        } else {
                                            // Projects whose names contain neither "身高" nor "体重"
                                            // are graded by the downward scan. Height and weight
                                            // are not graded here; they only feed the BMI.
                                            if(!score.projectName.contains("身高") && !score.projectName.contains("体重")) {
                                                for (int k = evaluationList.size() - 1; k >= 0; k--) {
                                                    float tempSub = tempTesScore - evaluationList.get(k).floatCriticalValue;
                                                    if (tempSub >= 0) {
                                                        score.level = evaluationList.get(k).level;
                                                        score.resultScore = evaluationList.get(k).score;
                                                        scoreList.add(score);
                                                        break;
                                                    } else if (k == 0) {
                                                        score.level = evaluationList.get(k).level;
                                                        score.resultScore = String.valueOf(0);
                                                        scoreList.add(score);
                                                    }
                                                }
                                            } else {
                                                if(score.projectName.equals("身高")) {
                                                    tempHeight = tempTesScore;
                                                } else if(score.projectName.equals("体重")) {
                                                    tempWeight = tempTesScore;
                                                }
                                                // BMI is computed once height and weight are both
                                                // positive and a BMI project exists. The formula and
                                                // one-decimal rounding are the same as in
                                                // standardEvaluationScore.
                                                if (tempHeight > 0 && tempWeight > 0 && bmiProject != null) {
                                                    float scoreBMIValue = (float) (tempWeight / Math.pow((double)tempHeight / 100, 2));
                                                    scoreBMIValue = (float)Math.round(scoreBMIValue * 10) / 10;
                                                    if(scoreBMI == null){
                                                        scoreBMI = new Score();
                                                        scoreBMI.projectName = bmiProject.projectName;
                                                        scoreBMI.projectId = bmiProject.getId();
                                                        scoreBMI.unit = bmiProject.unit;
                                                        scoreBMI.stuNum = student.stuNum;
                                                    }
                                                    scoreBMI.res = String.valueOf(scoreBMIValue);
                                                    // The BMI table is looked up under the grade/sex
                                                    // prefix plus the BMI project's name.
                                                    List<CustomForEvaluation> bmiList = idsCustomForEvaluationMap.get(idGradeSex.concat(bmiProject.projectName));
                                                    // Without a BMI table the new BMI value is still
                                                    // stored, but points and level keep their old
                                                    // values, or stay empty on a new score.
                                                    if (bmiList != null) {
                                                        for (int k = 0; k < bmiList.size(); k++) {
                                                            float tempSub = bmiList.get(k).floatCriticalValue - scoreBMIValue;
                                                            if (tempSub >= 0 || k == bmiList.size() - 1) {
                                                                scoreBMI.resultScore = bmiList.get(k).score;
                                                                scoreBMI.level = bmiList.get(k).level;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The BMI score is queued for saving whether or not
                                                    // a table graded it.
                                                    scoreList.add(scoreBMI);
                                                }
                                            }
                                        }
                                    } else {
                                        // A project with no table and no height or weight name is
                                        // reported as a progress message naming project, grade and
                                        // sex. The score is neither changed nor saved.
                                        emitter.onNext(new RxExcelMsg(2,"没有对应的评分表," +score.projectName+","+
                                                MyDBUtils.getMappingString(MappingType.GRADE,student.gradeId,"")+","+
                                                MyDBUtils.getMappingString(MappingType.SEX,student.sexId,"")));
                                    }
                                }
                                // The BMI score goes back into the student's list so the total
                                // includes it.
                                if (scoreBMI != null) {
                                    student.getScoreList().add(scoreBMI);
                                }
                                student.scoreTotalPrepare();
                                for (Score score : student.getScoreList()) {
                                    // The total is the plain sum of floatRes over every score,
                                    // including height, weight and BMI, with no weights or cap.
                                    totalScore = add(totalScore, score.floatRes);
                                }
                                // The total is rounded to one decimal, for example 251.06 to
                                // 251.1. Zero is stored as "0", and other totals lose ".0".
                                double roundedTotal = (double) Math.round(totalScore * 10) / 10;
                                if (roundedTotal == 0) {
                                    student.totalScore = String.valueOf(0);
                                } else {
                                    student.totalScore = String.valueOf(roundedTotal).replace(".0", "");
                                }
                            }
                            //将学生增量更新回数据库
                            MyDBUtils.getDaoSession().getStudentDao().updateInTx(studentList);
                        }
                        // One message per grade with the number of scores about to be saved.
                        emitter.onNext(new RxExcelMsg(2, String.format(tipSave, MyDBUtils.getMappingString(MappingType.GRADE, gradeId, ""), String.valueOf(scoreList.size()))));
                        //将成绩增量更新回数据库
                        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxExcelMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxExcelMsg RxExcelMsg) {
                        if (null != progressListener && RxExcelMsg.type == 2)
                            progressListener.onProgress(RxExcelMsg.msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike standardEvaluationScore, no stack trace is printed; only the
                        // message reaches the listener.
                        if (progressListener != null)
                            progressListener.onFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (null != progressListener)
                            progressListener.onSuccess();
                    }
                });

    }


    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // Going through Double.toString makes each BigDecimal hold the short decimal text, so
        // add(0.1, 0.2) returns 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        // Same decimal conversion, so sub(1.0, 0.9) gives 0.1 instead of 0.09999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        // Used for weighting, for example mul(100, 0.2) gives exactly 20.0. The product is
        // converted back to double at the end.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * v1 除以 v2，结果保留一位小数
     */
    public static double round(double v1, double v2, int scale) {
        // Divides v1 by v2 and rounds half up to one decimal, so 10 and 3 give 3.3 and 2 and 3
        // give 0.7. A v2 of zero throws ArithmeticException.
        BigDecimal one = new BigDecimal(Double.toString(v1));
        BigDecimal two = new BigDecimal(Double.toString(v2));
        //表示四舍五入，可以选择其他舍值方式，例如去尾，等等.
        return one.divide(two, 1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
