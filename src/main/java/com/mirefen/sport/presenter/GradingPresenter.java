/*
 * Fills three spinners (scoring type, grade and project) from the local database and loads the
 * matching scoring standards, split by sex, for the fragment to show. Picking a type rebuilds the
 * project and grade lists from the standard or the custom table. Picking a grade or project runs
 * queryGrading on an io thread, which stores its results in mBoyEvaluationList and
 * mGirlEvaluationList. The observer's onComplete then hands those lists to IDataChangeListener on
 * the main thread. Grade and project listeners are attached only after the first global layout,
 * which also triggers the first query, and queryGeneration keeps a stale query from overwriting
 * the lists of a newer one. exportTemplate separately copies an asset to a local template folder
 * and then to a USB disk.
 */
package com.mirefen.sport.presenter;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.db.entities.ChildrenStandardForEvaluation;
import com.mirefen.sport.db.entities.CustomForEvaluation;
import com.mirefen.sport.db.entities.SingleProjectKpiAndWeight;
import com.mirefen.sport.db.entities.StandardBodyMassIndex;
import com.mirefen.sport.db.entities.StandardForEvaluation;
import com.mirefen.sport.db.gen.CustomForEvaluationDao;
import com.mirefen.sport.db.gen.SingleProjectKpiAndWeightDao;
import com.mirefen.sport.db.gen.StandardBodyMassIndexDao;
import com.mirefen.sport.db.gen.StandardForEvaluationDao;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.syrozo.lib.UsbHelper;
import com.syrozo.lib.UsbSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记分页面
 */
public class GradingPresenter extends BasePresenter
        implements AdapterView.OnItemSelectedListener {

    /**
     * Labels from the grading_types array; the selected position becomes type, so position 0 is
     * standard scoring and 1 is custom.
     */
    private String[] types;
    private String[] grades;
    /**
     * Filled from the database on each type change; it must be a modifiable list, because the two
     * hand-made entries are added to it.
     */
    private List<String> projects;
    /**
     * grade and project hold the display text last read from the spinners; they are written on the
     * io thread inside queryGrading.
     */
    private String grade;
    private String project;
    private int type;// 0 标准，1 自定义

    /**
     * These two entries are not rows in StandardForEvaluation; they are added to the project list
     * by hand and matched by display text in queryGrading, so they must stay equal to the strings
     * added there. They are static: BasePresenter's constructor calls init() before instance
     * fields are set.
     */
    private static final String bmi = MyApplication.getContext().getString(R.string.bmi_);
    private static final String heightAndWeight = MyApplication.getContext().getString(R.string.height_and_weight);

    @BindView(R.id.sp_grade)
    AppCompatSpinner spGrade;

    @BindView(R.id.sp_project)
    AppCompatSpinner spProject;

    @BindView(R.id.sp_type)
    AppCompatSpinner spType;

    /**
     * May stay null; every call site checks it before use.
     */
    private IDataChangeListener dataChangeListener;

    public void setDataChangeListener(IDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public GradingPresenter(BaseFragment baseFragment, View view) {
        super(baseFragment, view);
        // Grade and project selection listeners are attached only in mOnGlobalLayoutListener,
        // which then runs the first query itself.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void init() {
        types = mContext.getResources().getStringArray(R.array.grading_types);
        SpinnerPresenterUtils.setSpinner(mContext, spType, types, null);
        spType.setOnItemSelectedListener(this);
        // The stored custom-score flag picks the initial type, and the sp_type callback that
        // follows fills the project and grade spinners.
        if (Machine.getInstance().isCustomScore) {
            spType.setSelection(1);
        } else {
            spType.setSelection(0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_type:
                type = position;
                // type 0 reads StandardForEvaluation; any other value reads CustomForEvaluation.
                String sql = String.format("select DISTINCT ProjectName from %s;", type == 0 ? "StandardForEvaluation" : "CustomForEvaluation");
                projects = MyDBUtils.getListColumnBySql(sql);
                // For example, standard projects [A, B] become [bmi, A, B, heightAndWeight]; the
                // custom table never shows the two extra entries.
                if (type == 0) {
                    projects.add(0, bmi);
                    projects.add(heightAndWeight);
                }
                // The project spinner gets the machine's current project name, while the grade
                // spinner below is given null.
                SpinnerPresenterUtils.setSpinner(mContext, spProject, projects, Machine.getInstance().projectName);
                String sql2 = String.format("select DISTINCT GradeId from %s;", type == 0 ? "StandardForEvaluation" : "CustomForEvaluation");
                String[] gradeIds = MyDBUtils.getColumnBySql(sql2);
                // Each grade id becomes a display name, and queryGrading turns the selected name
                // back with getGradeId, so the two conversions must stay inverse.
                grades = new String[gradeIds.length];
                for (int i = 0; i < gradeIds.length; i++) {
                    grades[i] = StudentUtils.getGradeName(gradeIds[i]);
                }

                SpinnerPresenterUtils.setSpinner(mContext, spGrade, grades, null);
                // With no grade ids, the listener gets two empty lists so standards shown for the
                // previous type are cleared.
                if (gradeIds.length == 0) {
                    ToastUtils.showShort(R.string.msg_no_data);
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChangeListener(new ArrayList<>(), new ArrayList<>());
                    }

                }
                break;
            case R.id.sp_grade:
            // Both spinners lead to the same query; the type case above does not call queryGrading
            // itself.
            case R.id.sp_project:
                queryGrading();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void queryGrading() {
        // The generation is taken on the main thread before the work is scheduled; only the query
        // that still matches queryGeneration when it finishes stores its lists.
        final int generation = ++queryGeneration;
        // Hidden again in the observer's onComplete or onError.
        frg.showLoading();
        Observable
                .create(new ObservableOnSubscribe<List<IEvaluation>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<IEvaluation>> emitter) {
                        List<IEvaluation> boyEvaluationList = new ArrayList<>();
                        List<IEvaluation> girlEvaluationList = new ArrayList<>();
                        // A null selection means nothing has been imported; empty lists are
                        // published so the listener clears the display.
                        if (spGrade.getSelectedItem() == null || spProject.getSelectedItem() == null) {
                            // 本地没有导入任何数据
                            synchronized (GradingPresenter.this) {
                                if (generation == queryGeneration) {
                                    mBoyEvaluationList = boyEvaluationList;
                                    mGirlEvaluationList = girlEvaluationList;
                                }
                            }
                            emitter.onComplete();
                            return;
                        }
                        // These spinner reads run on the io thread.
                        grade = spGrade.getSelectedItem().toString();
                        project = spProject.getSelectedItem().toString();
                        String gradeId = StudentUtils.getGradeId(grade);
                        // The weighted standard branch needs both type 0 and a grade id accepted
                        // by checkIsStanardGradeId; type 0 with any other id falls through to the
                        // last branch, which reads the custom table.
                        if (type == 0 && MyRegexUtils.checkIsStanardGradeId(gradeId)) {
                            // 标准评分，附带单项权重
                            String gradeLevel = gradeId.substring(0, 1);
                            List<SingleProjectKpiAndWeight> kpiList = MyDBUtils.getDaoSession().getSingleProjectKpiAndWeightDao()
                                    .queryBuilder()
                                    .where(SingleProjectKpiAndWeightDao.Properties.ProjectName.eq(project)
                                            , SingleProjectKpiAndWeightDao.Properties.TargetId.in(gradeId, gradeLevel))
                                    .list();
                            // Keyed by sex id; a row without a sex fills both keys, and a later
                            // row overwrites an earlier one with the same key. For example, rows
                            // (TargetId 3, sex null) then (31, "1") give boys the 31 row and girls
                            // the 3 row.
                            Map<String, SingleProjectKpiAndWeight> map = new HashMap<>();
                            for (SingleProjectKpiAndWeight singleProjectKpiAndWeight : kpiList) {
                                if (singleProjectKpiAndWeight.sexId == null) {
                                    // 未区分性别时，男女共用同一条权重
                                    map.put("1", singleProjectKpiAndWeight);
                                    map.put("2", singleProjectKpiAndWeight);
                                } else {
                                    map.put(singleProjectKpiAndWeight.sexId, singleProjectKpiAndWeight);
                                }
                            }

                            SingleProjectKpiAndWeight singleProjectKpiAndWeight;
                            // BMI 项目
                            if (project.equals(bmi)) {
                                List<StandardBodyMassIndex> list = MyDBUtils.getDaoSession().getStandardBodyMassIndexDao()
                                        .queryBuilder()
                                        .where(StandardBodyMassIndexDao.Properties.GradeId.eq(gradeId))
                                        .list();
                                // The weight is stored as text on each row; rows whose sex id is
                                // neither "1" nor "2" are dropped.
                                for (IEvaluation evaluation : list) {
                                    singleProjectKpiAndWeight = map.get(evaluation.getSexId());
                                    if (singleProjectKpiAndWeight != null) {
                                        evaluation.setWeight(String.valueOf(singleProjectKpiAndWeight.getWeight()));
                                    }
                                    if (evaluation.getSexId().equals("1")) {
                                        boyEvaluationList.add(evaluation);
                                    } else if (evaluation.getSexId().equals("2")) {
                                        girlEvaluationList.add(evaluation);
                                    }
                                }
                            } else if (project.equals(heightAndWeight)) {
                                // 身高体重
                                List<ChildrenStandardForEvaluation> list = MyDBUtils.getDaoSession().getChildrenStandardForEvaluationDao().loadAll();
                                for (IEvaluation evaluation : list) {
                                    if (evaluation.getSexId().equals("1")) {
                                        boyEvaluationList.add(evaluation);
                                    } else if (evaluation.getSexId().equals("2")) {
                                        girlEvaluationList.add(evaluation);
                                    }
                                }
                            } else {
                                // Ordinary standard projects are filtered by both project name and
                                // grade id.
                                List<StandardForEvaluation> list = MyDBUtils.getDaoSession().getStandardForEvaluationDao()
                                        .queryBuilder()
                                        .where(StandardForEvaluationDao.Properties.ProjectName.eq(project)
                                                , StandardForEvaluationDao.Properties.GradeId.eq(gradeId))
                                        .list();

                                for (IEvaluation evaluation : list) {
                                    singleProjectKpiAndWeight = map.get(evaluation.getSexId());
                                    if (singleProjectKpiAndWeight != null) {
                                        evaluation.setWeight(String.valueOf(singleProjectKpiAndWeight.getWeight()));
                                    }
                                    if (evaluation.getSexId().equals("1")) {
                                        boyEvaluationList.add(evaluation);
                                    } else if (evaluation.getSexId().equals("2")) {
                                        girlEvaluationList.add(evaluation);
                                    }
                                }
                            }
                        } else if (MyRegexUtils.checkIsStanardGradeId(gradeId)) {
                            // 标准年级的自定义评分
                            List<CustomForEvaluation> list = MyDBUtils.getDaoSession().getCustomForEvaluationDao()
                                    .queryBuilder().where(CustomForEvaluationDao.Properties.ProjectName.eq(project)
                                            , CustomForEvaluationDao.Properties.GradeId.eq(gradeId))
                                    .list();
                            // Custom rows only get split by sex; no weight lookup is done for
                            // them.
                            for (IEvaluation evaluation : list) {
                                if (evaluation.getSexId().equals("1")) {
                                    boyEvaluationList.add(evaluation);
                                } else if (evaluation.getSexId().equals("2")) {
                                    girlEvaluationList.add(evaluation);
                                }
                            }
                        } else {
                            // 尝试展示自定义上传的标准
                            List<CustomForEvaluation> list = MyDBUtils.getDaoSession().getCustomForEvaluationDao()
                                    .queryBuilder().where(CustomForEvaluationDao.Properties.ProjectName.eq(project)
                                            , CustomForEvaluationDao.Properties.GradeId.eq(gradeId))
                                    .list();
                            for (IEvaluation evaluation : list) {
                                if (evaluation.getSexId().equals("1")) {
                                    boyEvaluationList.add(evaluation);
                                } else if (evaluation.getSexId().equals("2")) {
                                    girlEvaluationList.add(evaluation);
                                }
                            }
                        }
                        // The lock plus generation check means an older query finishing late
                        // cannot replace the lists of a newer one.
                        synchronized (GradingPresenter.this) {
                            if (generation == queryGeneration) {
                                mBoyEvaluationList = boyEvaluationList;
                                mGirlEvaluationList = girlEvaluationList;
                            }
                        }

                        // Results travel only through the shared fields; onNext is never called,
                        // and onComplete reads the fields on the main thread.
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    /**
     * Written on the io thread under the presenter's lock and read on the main thread in
     * onComplete; both stay null until a query has stored its lists.
     */
    List<IEvaluation> mBoyEvaluationList;
    List<IEvaluation> mGirlEvaluationList;

    /**
     * Incremented for each query on the main thread; only the latest query publishes its lists.
     */
    private volatile int queryGeneration;

    /**
     * Returned as a raw Observer so it can subscribe to the typed Observable in queryGrading.
     */
    public Observer getObserver() {
        return new Observer<List<IEvaluation>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<IEvaluation> evaluationList) {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the display is cleared with two empty lists; the shared fields keep
                // their previous values.
                e.printStackTrace();
                frg.hideLoading();
                if (dataChangeListener != null) {
                    dataChangeListener.onDataChangeListener(new ArrayList<>(), new ArrayList<>());
                }
            }

            @Override
            public void onComplete() {
                frg.hideLoading();
                if (dataChangeListener != null) {
                    dataChangeListener.onDataChangeListener(mBoyEvaluationList, mGirlEvaluationList);
                }
            }
        };
    }

    /**
     * name is both the asset to read and the file name appended to TEMPLATEPATH.
     */
    public void exportTemplate(String name) {
        // The disk check comes before the loading indicator, so this return needs no hideLoading.
        if (!UsbSdk.hasDisk()) {
            ToastUtils.showShort(R.string.msg_uncheck_udisk);
            return;
        }

        frg.showLoading();
        frg.refresh(MyApplication.getContext().getString(R.string.export_template));
        InputStream is = null;
        OutputStream os = null;
        File dir = new File(Constant.TEMPLATEPATH);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(Constant.TEMPLATEPATH + name);
            // An existing copy is deleted and recreated so no bytes from an older template remain.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            is = mContext.getAssets().open(name);
            os = new FileOutputStream(file);
            // The asset is copied through a buffer sized by available(), reading until the end.
            int size = is.available();
            // available() may report 0; reading into a zero-length array would return 0 forever,
            // so an 8192-byte buffer is used instead.
            byte[] bytes = new byte[size > 0 ? size : 8192];
            int len;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            // The bytes are flushed before the path is handed to the USB copy.
            os.flush();
            // Loading is hidden from the copy listener, in onFailed or onSuccess, rather than
            // after this call.
            UsbSdk.copyLocalFileToUsbRoot(file.getAbsolutePath(), new UsbHelper.ProgressListener() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFailed(String msg) {
                    frg.hideLoading();
                    ToastUtils.showShort(String.format(MyApplication.getContext().getString(R.string.fm_copy_failed_info), msg));
                    XLog.i("copy template onFailed:" + msg);

                }

                @Override
                public void onSuccess() {
                    ToastUtils.showShort(R.string.export_success);
                    frg.hideLoading();
                }
            });
        } catch (Exception e) {
            // Failures while copying locally hide loading here, because the USB listener was never
            // reached.
            ToastUtils.showShort(String.format(MyApplication.getContext().getString(R.string.fm_copy_failed_info), e.getMessage()));
            XLog.i("copy template Exception:" + e);
            frg.hideLoading();
        } finally {
            // Both streams are closed whether or not the copy failed, and errors during close are
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }

        }

    }

    /**
     * Receives the boy and girl standards for the current grade and project; both lists are empty
     * when there is no data or the query failed.
     */
    public interface IDataChangeListener {
        void onDataChangeListener(List<IEvaluation> boyEvaluationList, List<IEvaluation> girlEvaluationList);
    }

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so it runs once; later layout passes do not query again.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            spGrade.setOnItemSelectedListener(GradingPresenter.this);
            spProject.setOnItemSelectedListener(GradingPresenter.this);
            queryGrading();
        }
    };

}
