/*
 * Builds and holds one DAO for each of twelve entity types, all sharing one Database. The
 * constructor clones each DAO's config from the supplied map and gives the clone an identity scope
 * of the requested type. It then builds the DAO on that config with this session as its owner and
 * registers it under its entity class. clear empties all twelve identity scopes, and the getters
 * hand out the DAOs built once in the constructor.
 */
package com.mirefen.sport.db.gen;

import com.mirefen.sport.db.entities.ChildrenStandardForEvaluation;
import com.mirefen.sport.db.entities.CustomForEvaluation;
import com.mirefen.sport.db.entities.Mapping;
import com.mirefen.sport.db.entities.Metadata;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.SingleProjectKpiAndWeight;
import com.mirefen.sport.db.entities.StandardAwardedMarks;
import com.mirefen.sport.db.entities.StandardBodyMassIndex;
import com.mirefen.sport.db.entities.StandardForEvaluation;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.entities.VestInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-private copies of the per-DAO configs, each holding this session's identity scope.
     * clear works on these copies.
     */
    private final DaoConfig childrenStandardForEvaluationDaoConfig;
    private final DaoConfig customForEvaluationDaoConfig;
    private final DaoConfig mappingDaoConfig;
    private final DaoConfig metadataDaoConfig;
    private final DaoConfig projectDaoConfig;
    private final DaoConfig scoreDaoConfig;
    private final DaoConfig singleProjectKpiAndWeightDaoConfig;
    private final DaoConfig standardAwardedMarksDaoConfig;
    private final DaoConfig standardBodyMassIndexDaoConfig;
    private final DaoConfig standardForEvaluationDaoConfig;
    private final DaoConfig studentDaoConfig;
    private final DaoConfig vestInfoDaoConfig;

    /**
     * One DAO per entity type, created once in the constructor and shared by every caller of the
     * matching getter.
     */
    private final ChildrenStandardForEvaluationDao childrenStandardForEvaluationDao;
    private final CustomForEvaluationDao customForEvaluationDao;
    private final MappingDao mappingDao;
    private final MetadataDao metadataDao;
    private final ProjectDao projectDao;
    private final ScoreDao scoreDao;
    private final SingleProjectKpiAndWeightDao singleProjectKpiAndWeightDao;
    private final StandardAwardedMarksDao standardAwardedMarksDao;
    private final StandardBodyMassIndexDao standardBodyMassIndexDao;
    private final StandardForEvaluationDao standardForEvaluationDao;
    private final StudentDao studentDao;
    private final VestInfoDao vestInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for each of the twelve DAO classes. A missing entry makes get
        // return null and the clone call throw. Cloning gives this session its own identity scope,
        // so two sessions built from one map never share cached entities.
        childrenStandardForEvaluationDaoConfig = daoConfigMap.get(ChildrenStandardForEvaluationDao.class).clone();
        // The scope type chosen here controls whether entities loaded through this DAO are cached
        // and reused within the session.
        childrenStandardForEvaluationDaoConfig.initIdentityScope(type);

        customForEvaluationDaoConfig = daoConfigMap.get(CustomForEvaluationDao.class).clone();
        customForEvaluationDaoConfig.initIdentityScope(type);

        mappingDaoConfig = daoConfigMap.get(MappingDao.class).clone();
        mappingDaoConfig.initIdentityScope(type);

        metadataDaoConfig = daoConfigMap.get(MetadataDao.class).clone();
        metadataDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        scoreDaoConfig = daoConfigMap.get(ScoreDao.class).clone();
        scoreDaoConfig.initIdentityScope(type);

        singleProjectKpiAndWeightDaoConfig = daoConfigMap.get(SingleProjectKpiAndWeightDao.class).clone();
        singleProjectKpiAndWeightDaoConfig.initIdentityScope(type);

        standardAwardedMarksDaoConfig = daoConfigMap.get(StandardAwardedMarksDao.class).clone();
        standardAwardedMarksDaoConfig.initIdentityScope(type);

        standardBodyMassIndexDaoConfig = daoConfigMap.get(StandardBodyMassIndexDao.class).clone();
        standardBodyMassIndexDaoConfig.initIdentityScope(type);

        standardForEvaluationDaoConfig = daoConfigMap.get(StandardForEvaluationDao.class).clone();
        standardForEvaluationDaoConfig.initIdentityScope(type);

        studentDaoConfig = daoConfigMap.get(StudentDao.class).clone();
        studentDaoConfig.initIdentityScope(type);

        vestInfoDaoConfig = daoConfigMap.get(VestInfoDao.class).clone();
        vestInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // receives its config and this session at construction.
        childrenStandardForEvaluationDao = new ChildrenStandardForEvaluationDao(childrenStandardForEvaluationDaoConfig, this);
        customForEvaluationDao = new CustomForEvaluationDao(customForEvaluationDaoConfig, this);
        mappingDao = new MappingDao(mappingDaoConfig, this);
        metadataDao = new MetadataDao(metadataDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        scoreDao = new ScoreDao(scoreDaoConfig, this);
        singleProjectKpiAndWeightDao = new SingleProjectKpiAndWeightDao(singleProjectKpiAndWeightDaoConfig, this);
        standardAwardedMarksDao = new StandardAwardedMarksDao(standardAwardedMarksDaoConfig, this);
        standardBodyMassIndexDao = new StandardBodyMassIndexDao(standardBodyMassIndexDaoConfig, this);
        standardForEvaluationDao = new StandardForEvaluationDao(standardForEvaluationDaoConfig, this);
        studentDao = new StudentDao(studentDaoConfig, this);
        vestInfoDao = new VestInfoDao(vestInfoDaoConfig, this);

        // Registration maps each entity class to its DAO, so session-level operations given an
        // entity object find the right DAO by that object's class.
        registerDao(ChildrenStandardForEvaluation.class, childrenStandardForEvaluationDao);
        registerDao(CustomForEvaluation.class, customForEvaluationDao);
        registerDao(Mapping.class, mappingDao);
        registerDao(Metadata.class, metadataDao);
        registerDao(Project.class, projectDao);
        registerDao(Score.class, scoreDao);
        registerDao(SingleProjectKpiAndWeight.class, singleProjectKpiAndWeightDao);
        registerDao(StandardAwardedMarks.class, standardAwardedMarksDao);
        registerDao(StandardBodyMassIndex.class, standardBodyMassIndexDao);
        registerDao(StandardForEvaluation.class, standardForEvaluationDao);
        registerDao(Student.class, studentDao);
        registerDao(VestInfo.class, vestInfoDao);
    }
    
    /**
     * Empties every identity scope, so later loads create fresh entity objects instead of
     * returning ones already cached in this session. Rows in the database are not touched.
     */
    public void clear() {
        childrenStandardForEvaluationDaoConfig.clearIdentityScope();
        customForEvaluationDaoConfig.clearIdentityScope();
        mappingDaoConfig.clearIdentityScope();
        metadataDaoConfig.clearIdentityScope();
        projectDaoConfig.clearIdentityScope();
        scoreDaoConfig.clearIdentityScope();
        singleProjectKpiAndWeightDaoConfig.clearIdentityScope();
        standardAwardedMarksDaoConfig.clearIdentityScope();
        standardBodyMassIndexDaoConfig.clearIdentityScope();
        standardForEvaluationDaoConfig.clearIdentityScope();
        studentDaoConfig.clearIdentityScope();
        vestInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO instance built in the constructor. No new DAO is created
     * per call.
     */
    public ChildrenStandardForEvaluationDao getChildrenStandardForEvaluationDao() {
        return childrenStandardForEvaluationDao;
    }

    public CustomForEvaluationDao getCustomForEvaluationDao() {
        return customForEvaluationDao;
    }

    public MappingDao getMappingDao() {
        return mappingDao;
    }

    public MetadataDao getMetadataDao() {
        return metadataDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public ScoreDao getScoreDao() {
        return scoreDao;
    }

    public SingleProjectKpiAndWeightDao getSingleProjectKpiAndWeightDao() {
        return singleProjectKpiAndWeightDao;
    }

    public StandardAwardedMarksDao getStandardAwardedMarksDao() {
        return standardAwardedMarksDao;
    }

    public StandardBodyMassIndexDao getStandardBodyMassIndexDao() {
        return standardBodyMassIndexDao;
    }

    public StandardForEvaluationDao getStandardForEvaluationDao() {
        return standardForEvaluationDao;
    }

    public StudentDao getStudentDao() {
        return studentDao;
    }

    public VestInfoDao getVestInfoDao() {
        return vestInfoDao;
    }

}
