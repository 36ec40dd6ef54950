/*
 * Drives a student query screen: school, grade, class, group and test-date spinners choose which
 * Student rows to load, and the loaded list goes to an OnStudentsChangeListener. Each query builds
 * a greenDAO query on an RxJava io thread and stores its result in the shared studentList and
 * hastTestCount fields, mostly through publish. The shared observer from getObserver then runs on
 * the main thread, hides the loading view and hands both fields to the listener in onComplete.
 * init must run first: it sets up the school and grade spinners, records the time that
 * queryStudents checks, and loads the date list when the date spinner is visible. sortStudents,
 * showUpdate and mark work on the current list or the score table and report through the same
 * listener.
 */
package com.mirefen.sport.presenter;

import android.os.SystemClock;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.SpinnerItem;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.TestUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryPresenter extends BasePresenter implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.sp_group)
    AppCompatSpinner spGroup;

    @BindView(R.id.sp_grade)
    AppCompatSpinner spGrade;

    @BindView(R.id.sp_class)
    AppCompatSpinner spClass;

    @BindView(R.id.sp_date)
    AppCompatSpinner spDate;

    @BindView(R.id.sp_school)
    AppCompatSpinner spSchool;

    /**
     * Index 0 is the ALL item and index n+1 is the n-th grade from MyDBUtils.getGrades(), matching
     * the grade spinner's positions, so onItemSelected can look up the grade id by position.
     */
    private SpinnerItem[] gradeSpinnerItems;
    /**
     * Class numbers shown in the class spinner; the first entry is always Constant.ALL, followed
     * by the distinct ClassNo values for the chosen grade.
     */
    private List<String> classes;
    private String[] groups;
    /**
     * Current result set. Background query threads replace it and main-thread observers read it,
     * and it is passed by reference to the listener, so later clear() or sort calls change what
     * the listener holds.
     */
    protected List<Student> studentList;
    /**
     * Number of students in studentList whose hasTest flag was set by publish, or the list size
     * after a date query.
     */
    protected int hastTestCount = 0;
    private OnStudentsChangeListener mOnStudentsChangeListener;
    /**
     * Null until queryTestDateSet delivers its result. onItemSelected checks it before resetting
     * the date spinner.
     */
    private List<String> dateList;
    private List<String> schools;

    /**
     * Must be set before initGroupSpinner with an empty array, before any spinner selection and
     * before any query completes, because those paths call the listener without a null check.
     */
    public void setOnStudentsChangeListener(OnStudentsChangeListener onStudentsChangeListener) {
        mOnStudentsChangeListener = onStudentsChangeListener;
    }

    public interface OnStudentsChangeListener {
        /**
         * Receives the list and its tested count on the main thread after each query, sort or mark
         * finishes.
         */
        void OnStudentsChange(List<Student> students, int hasTestCount);
    }

    public List<Student> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<Student> studentList) {
        this.studentList = studentList;
    }

    public QueryPresenter(BaseFragment frg, View root) {
        super(frg, root);
    }

    @Override
    public void init() {
        // queryStudents ignores calls made within 1000 ms of this timestamp, so selections that
        // fire while the spinners are being set up do not start a query.
        initTime = SystemClock.elapsedRealtime();
        studentList = new ArrayList<>();
        String[] grades = MyDBUtils.getGrades();
        //初始化学校
        String sql = "select DISTINCT SchoolName from Student where SchoolName is not null order by SchoolName";
        schools = MyDBUtils.getListColumnBySql(sql);
        // A hidden school spinner means no school filter. Every query checks the visibility before
        // calling spSchool.getSelectedItem(), so the selected item is never read while it is
        // hidden.
        if (schools == null || schools.size() == 0) {
            spSchool.setVisibility(View.GONE);
        } else {
            spSchool.setVisibility(View.VISIBLE);
            // Constant.ALL is inserted at position 0 and also passed as the default, so the
            // spinner starts on "all schools".
            schools.add(0, Constant.ALL);
            SpinnerPresenterUtils.setSpinner(mContext, spSchool, schools, Constant.ALL);
            spSchool.setOnItemSelectedListener(this);
        }

        // One extra slot is reserved for ALL. For example, two grades give an array of length 3
        // with ALL at index 0.
        gradeSpinnerItems = new SpinnerItem[grades.length + 1];
        gradeSpinnerItems[0] = new SpinnerItem(Constant.ALL, Constant.ALL);
        for (int n = 0; n < grades.length; n++) {
            SpinnerItem gradeSpinnerItem = new SpinnerItem(grades[n], StudentUtils.getGradeName(grades[n]));
            gradeSpinnerItems[n + 1] = gradeSpinnerItem;
        }
        SpinnerPresenterUtils.setSpinner(mContext, spGrade, gradeSpinnerItems, Constant.ALL);
        spGrade.setOnItemSelectedListener(this);
        spClass.setOnItemSelectedListener(this);
        //日期集合
        if (spDate.getVisibility() == View.VISIBLE) {
            spDate.setOnItemSelectedListener(this);
            // Loads the dates in the background; the spinner is filled later, in that query's
            // onNext.
            queryTestDateSet();
        }
        // With no grades in the database the listener is told about the empty list right away,
        // with a count of 0.
        if (grades.length == 0) {
            if (mOnStudentsChangeListener != null) {
                mOnStudentsChangeListener.OnStudentsChange(studentList, hastTestCount);
            }
        }
    }

//初始化分组
    public void initGroupSpinner(String[] groups) {
        this.groups = groups;
        // Builds the group adapter straight from the array, so spinner position n shows groups[n].
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_gallery_item, this.groups);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroup.setAdapter(adapter);
        spGroup.setOnItemSelectedListener(this);
        // An empty group array clears the list and notifies the listener directly. Otherwise,
        // selecting index 0 leads through onItemSelected to queryStudentsByGroup.
        if (groups.length == 0) {
            this.studentList = new ArrayList<>();
            mOnStudentsChangeListener.OnStudentsChange(studentList, 0);
        } else {
            spGroup.setSelection(0);
        }
    }

    long initTime;

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
        // One listener serves all five spinners; the view id chooses the action.
        switch (parent.getId()) {
            case R.id.sp_school:
                // Changing school does not query. It empties the shared list and reports zero
                // students until a grade, class, group or date is picked again.
                studentList.clear();
                mOnStudentsChangeListener.OnStudentsChange(studentList, 0);
                break;
            case R.id.sp_grade:
                // When the grade is ALL, the class spinner offers only ALL, because class numbers
                // are listed per grade.
                if (spGrade.getSelectedItem().toString().equals(Constant.ALL)) {
                    classes = new ArrayList<>();
                    classes.add(Constant.ALL);
                } else {
                    String sql = "";
                    // Builds the SQL text by hand with escapeSql doubling single quotes. The
                    // school condition is added only when the school spinner is shown and set to
                    // something other than ALL.
                    if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                        sql=String.format("select DISTINCT ClassNo from STUDENT where SchoolName='%s' and gradeId = '%s' and ClassNo is not null order  by ClassNo;", escapeSql(spSchool.getSelectedItem().toString()), escapeSql(gradeSpinnerItems[position].getId()));
                    }else {
                        sql = String.format("select DISTINCT ClassNo from STUDENT where gradeId = '%s' and ClassNo is not null order  by ClassNo;", escapeSql(gradeSpinnerItems[position].getId()));
                    }
                    TestUtils.log(sql);
                    classes = MyDBUtils.getListColumnBySql(sql);
                    // getListColumnBySql's list is modified in place to put ALL first, so the
                    // class spinner opens on "all classes".
                    classes.add(0, Constant.ALL);
                }
                SpinnerPresenterUtils.setSpinner(mContext, spClass, classes, Constant.ALL);
                //选择年级后，重置日期选择
                if (dateList != null && dateList.size() > 0) {
                    // The date listener is detached around setSelection(0). After sorting, index 0
                    // of the date list is the empty string, which onItemSelected treats as "no
                    // date filter".
                    spDate.setOnItemSelectedListener(null);
                    spDate.setSelection(0);
                    spDate.setOnItemSelectedListener(QueryPresenter.this);
                }
                // Requeries with the new grade and the class spinner as just reset.
                queryStudents();
                break;
            case R.id.sp_class:
                queryStudents();
                break;
            case R.id.sp_group:
                queryStudentsByGroup();
                break;
            case R.id.sp_date:
                // The empty entry runs the plain grade/class query. Any other entry, including
                // "未上传" and ALL, goes to the score-based date query.
                String date = spDate.getSelectedItem().toString();
                if (TextUtils.isEmpty(date)) {
                    queryStudents();
                } else {
                    queryStudentByTestDate(date);
                }
                break;
        }
    }

    /**
     * 查询全部学生
     */
    public void queryStudents() {
        // Within the first second after init, the call returns before showLoading, so the loading
        // view is never shown for a skipped query.
        if (SystemClock.elapsedRealtime() - initTime < 1000) {
            return;
        }
        frg.showLoading();
        frg.refresh(MyApplication.getContext().getString(R.string.querying));
        // The database work runs on Schedulers.io(). The result reaches the main thread only as
        // the studentList and hastTestCount fields, read in the shared observer's onComplete.
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                List<Student> list = null;
                // Refreshes Machine.testedStuNumSet before querying, so publish marks hasTest
                // against current data.
                Machine.updateTestedStuNumSet();
                String grade = null;
                if (spGrade.getSelectedItem() != null) {
                    grade = ((SpinnerItem) spGrade.getSelectedItem()).getId();
                }
                String classNo = null;
                if (spClass.getSelectedItem() != null) {
                    classNo = spClass.getSelectedItem().toString();
                }
                // Filter choice: grade ALL loads every student, or those of the chosen school. A
                // specific grade with class ALL filters by grade. A specific grade and class
                // filter by both. The school is added as a further condition whenever it is
                // selected.
                if (grade != null && classNo != null) {
                    if (grade.equals(Constant.ALL)) {
                        if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                            list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString())).list();
                        } else {
                            list = MyDBUtils.getDaoSession().getStudentDao().loadAll();
                        }
                    } else {
                        if (classNo.equals(Constant.ALL)) {
                            if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                                list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                        .where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), StudentDao.Properties.GradeId.eq(grade))
                                        .list();
                            } else {
                                list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                        .where(StudentDao.Properties.GradeId.eq(grade))
                                        .list();
                            }
                        } else {
                            if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                                list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                        .where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), StudentDao.Properties.GradeId.eq(grade), StudentDao.Properties.ClassNo.eq(classNo))
                                        .list();
                            } else {
                                list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                        .where(StudentDao.Properties.GradeId.eq(grade), StudentDao.Properties.ClassNo.eq(classNo))
                                        .list();
                            }
                        }
                    }
                } else if (grade != null) {
                    // The class spinner has no selection yet, so only the grade, and the school if
                    // selected, narrow the query.
                    if (grade.equals(Constant.ALL)) {
                        if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                            list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString())).list();
                        } else {
                            list = MyDBUtils.getDaoSession().getStudentDao().loadAll();
                        }
                    } else {
                        if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                            list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                    .where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), StudentDao.Properties.GradeId.eq(grade))
                                    .list();
                        } else {
                            list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                    .where(StudentDao.Properties.GradeId.eq(grade))
                                    .list();
                        }
                    }
                }
                // If the grade spinner had no selection, list stays null and nothing is published.
                // The listener then receives the previous studentList unchanged.
                if (list != null) {
                    publish(list);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    /**
     * 按分组查询
     */
    public void queryStudentsByGroup() {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                List<Student> list = null;
                // With no group selected nothing is queried, and onComplete passes the previous
                // list on to the listener.
                if (spGroup.getSelectedItem() != null) {
                    Machine.updateTestedStuNumSet();
                    String groupNo = spGroup.getSelectedItem().toString();
                    if (groupNo == null) {
                        e.onComplete();
                        return;
                    }
                    // Matches GroupNo exactly, narrowed by school when one is chosen.
                    if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                        list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), StudentDao.Properties.GroupNo.eq(groupNo)).list();
                    } else {
                        list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.GroupNo.eq(groupNo)).list();
                    }
                    if (list != null) {
                        publish(list);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    /**
     * 按分组查询
     *
     * @param groupNo 查询学生
     */
    public void queryStudentsByGroup(final String groupNo) {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                List<Student> list = null;
                // Unlike the spinner-driven version, this one does not refresh
                // Machine.testedStuNumSet, so publish uses the tested set as it currently stands.
                if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                    list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), StudentDao.Properties.GroupNo.eq(groupNo)).list();
                } else {
                    list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.GroupNo.eq(groupNo)).list();
                }
                if (list == null) {
                    return;
                }
                publish(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * @param compareFiled 排序字段
     * @param ascend       顺叙
     */
    public void sortStudents(final int compareFiled, final boolean ascend) {
        // Sorts the shared list in place on the io thread. onComplete then passes the same list
        // object to the listener, with hastTestCount unchanged.
        frg.showLoading();
        frg.refresh(mContext.getString(R.string.msg_sorting));
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                StudentUtils.sortStudents(studentList, compareFiled, ascend);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    /**
     * 按学号模糊查询学生
     */
    public void queryStudents(final String queryNum) {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                Machine.updateTestedStuNumSet();
                // The format wraps the input in SQL wildcards, so "12" becomes "%12%" and matches
                // any StuNum containing 12. A % or _ inside queryNum also acts as a wildcard.
                // Results are ordered by StuNum ascending.
                List<Student> list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.like(String.format("%%%s%%", queryNum))).orderAsc(StudentDao.Properties.StuNum).list();
                publish(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    /**
     * 按IC卡卡号查询学生
     *
     * @param cardNum 查询内容为可模糊查询
     */
    public void queryStudentByCard(final String cardNum) {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                Machine.updateTestedStuNumSet();
                // limit(1) returns at most one student even if several card numbers contain the
                // input. The sound plays only when a match is found.
                List<Student> list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.CardNum.like("%" + cardNum + "%")).limit(1).list();
                if (list != null && list.size() > 0) {
                    SoundManager.getSoundPool().pushCard();
                }
                publish(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    public void queryTestDateSet() {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) {
                String sql;
                // In long-running mode, dates come from both the 800m and 1000m run projects.
                // Otherwise they come from the machine's current project, with quotes escaped.
                if (Machine.getInstance().isLongRunning) {
                    sql = String.format("select time from score where (ProjectName ='%s' or ProjectName ='%s') and time is not null order by time desc;", "800米跑", "1000米跑");
                } else {
                    sql = String.format("select time from score where ProjectName ='%s' and time is not null order by time desc;", escapeSql(Machine.getInstance().projectName));
                }
                Set<String> times = MyDBUtils.getSetColumnBySql(sql);
                Set<String> dates = new HashSet<>();
                for (String time : times) {
                    // Keeps only the text before the first space, so a time value "X Y" becomes
                    // "X". Collecting into a HashSet removes the duplicates this creates for the
                    // same day.
                    String date = time.replaceAll(" .*", "");
                    dates.add(date);
                }
                List<String> dateList = new ArrayList<>();
                // The empty string is the "no date filter" entry that onItemSelected sends to
                // queryStudents.
                dateList.add("");
                for (String date : dates) {
                    dateList.add(date);
                }
                dateList.add("未上传");
                dateList.add(Constant.ALL);
                // Lexicographic sorting puts the empty string at index 0, which the grade handler
                // relies on when it resets the date spinner. The other fixed entries take whatever
                // positions the sort gives them.
                Collections.sort(dateList);
                e.onNext(dateList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<String> strings) {
                // Runs on the main thread. The empty onError means a failed query leaves the
                // spinner and dateList as they were.
                dateList = strings;
                SpinnerPresenterUtils.setSpinner(mContext, spDate, dateList, null);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void queryStudentByTestDate(final String date) {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                try {
                    String gradeId = null;
                    if (spGrade.getSelectedItem() != null) {
                        gradeId = ((SpinnerItem) spGrade.getSelectedItem()).getId();
                    }
                    String classNo = null;
                    if (spClass.getSelectedItem() != null) {
                        classNo = spClass.getSelectedItem().toString();
                    }
                    List<Score> scoreList;
                    // Twelve score queries cover each combination of school filter (on/off), date
                    // mode and project mode. The school is an extra condition on each query.
                    if (spSchool.getVisibility() == View.VISIBLE && !spSchool.getSelectedItem().toString().equals(Constant.ALL)) {
                        // "未上传" selects scores with a non-empty Res, a non-null Time and a null
                        // IsUpload. ALL drops the IsUpload condition.
                        if (date.equals("未上传")) {
                            if (Machine.getInstance().isLongRunning) {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑"), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull(), ScoreDao.Properties.IsUpload.isNull()).list();
                            } else {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull(), ScoreDao.Properties.IsUpload.isNull()).list();
                            }
                        } else if (date.equals(Constant.ALL)) {
                            if (Machine.getInstance().isLongRunning) {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑"), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull()).list();
                            } else {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull()).list();
                            }
                        } else {
                            // A specific date is matched with LIKE "%date%" on Time, and Res is
                            // not checked.
                            if (Machine.getInstance().isLongRunning) {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑"), ScoreDao.Properties.Time.like(String.format("%%%s%%", date))).list();
                            } else {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.SchoolName.eq(spSchool.getSelectedItem().toString()), ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName), ScoreDao.Properties.Time.like(String.format("%%%s%%", date))).list();
                            }
                        }
                    } else {
                        if (date.equals("未上传")) {
                            if (Machine.getInstance().isLongRunning) {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑"), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull(), ScoreDao.Properties.IsUpload.isNull()).list();
                            } else {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull(), ScoreDao.Properties.IsUpload.isNull()).list();
                            }
                        } else if (date.equals(Constant.ALL)) {
                            if (Machine.getInstance().isLongRunning) {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑"), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull()).list();
                            } else {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName), ScoreDao.Properties.Res.notEq(""), ScoreDao.Properties.Time.isNotNull()).list();
                            }
                        } else {
                            if (Machine.getInstance().isLongRunning) {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑"), ScoreDao.Properties.Time.like(String.format("%%%s%%", date))).list();
                            } else {
                                scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName), ScoreDao.Properties.Time.like(String.format("%%%s%%", date))).list();
                            }
                        }
                    }
                    final List<Student> studentList = new ArrayList<>();
                    // Scores are turned into students and filtered by grade and class. Each
                    // matching score adds one entry, so a student with two matching scores appears
                    // twice.
                    if (gradeId != null && classNo != null && gradeId != Constant.ALL && classNo != Constant.ALL) {
                        for (Score score : scoreList) {
                            Student student = score.getStudent();
                            if (student != null && student.gradeId.equals(gradeId) && student.classNo.equals(classNo)) {
                                student.setSelectFlag(false);
                                studentList.add(student);
                            }
                        }
                    } else if (gradeId != null && gradeId != Constant.ALL && (classNo == null || classNo == Constant.ALL)) {
                        for (Score score : scoreList) {
                            Student student = score.getStudent();
                            if (student != null && student.gradeId.equals(gradeId)) {
                                student.setSelectFlag(false);
                                studentList.add(student);
                            }
                        }
                    } else if (gradeId != null && gradeId != Constant.ALL && classNo != null) {
                        for (Score score : scoreList) {
                            Student student = score.getStudent();
                            if (student != null && student.classNo.equals(classNo)) {
                                student.setSelectFlag(false);
                                studentList.add(student);
                            }
                        }
                    } else {
                        // With no grade selected, or grade ALL, every score that has a linked
                        // student is kept.
                        for (Score score : scoreList) {
                            Student student = score.getStudent();
                            if (student == null) {
                                continue;
                            }
                            student.setSelectFlag(false);
                            studentList.add(student);
                        }
                    }
                    // Every student here came from a matching score, so the tested count is simply
                    // the list size. hasTest and testIndex are not set on this path.
                    hastTestCount = studentList.size();
                    synchronized (this) {
                        QueryPresenter.this.studentList = studentList;
                    }
                } catch (Exception exception) {
                    // RxJava drops the onComplete that follows an onError, so a failure reaches
                    // only the observer's onError and the listener is not notified.
                    e.onError(exception);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    /**
     * Clears each student's selection, sets hasTest from the tested set and testIndex from the
     * position, then publishes the list and its tested count together under the presenter lock.
     */
    private void publish(List<Student> list) {
        // Example: three students with only the first and third in testedStuNumSet get testIndex
        // 0, 1 and 2, hasTest true, false and true, and a count of 2.
        int count = 0;
        for (int n = 0, size = list.size(); n < size; n++) {
            Student student = list.get(n);
            student.setSelectFlag(false);
            // Reads the shared Machine.testedStuNumSet. Callers refresh it first with
            // updateTestedStuNumSet when they need current data.
            student.setHasTest(Machine.testedStuNumSet.contains(student.getStuNum()));
            student.testIndex = n;
            if (student.hasTest) {
                count++;
            }
        }
        // The list and its count are replaced together under the presenter's lock. The students
        // are modified before the list is assigned.
        synchronized (this) {
            studentList = list;
            hastTestCount = count;
        }
    }

    public void showUpdate() {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                // Runs publish again on the current list, recomputing hasTest, testIndex and the
                // count without reloading from the database.
                publish(studentList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
    }

    /**
     * Each call returns a new observer that ignores onNext. Queries pass their results through the
     * presenter's fields, not through emitted items.
     */
    public Observer getObserver() {
        return new Observer<List<Student>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<Student> students) {
            }

            @Override
            public void onError(Throwable e) {
                // Hides the loading view but does not call the listener, so the screen keeps its
                // previous list.
                e.printStackTrace();
                frg.hideLoading();
            }

            @Override
            public void onComplete() {
                // Reads studentList and hastTestCount after the background thread has finished
                // writing them, and passes both to the listener.
                frg.hideLoading();
                mOnStudentsChangeListener.OnStudentsChange(studentList, hastTestCount);
            }
        };
    }

    public void mark() {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) {
                List<Score> scoreList;
                // Loads every score with a non-null Res for the long-running projects or the
                // current project, whatever spinner filters are set.
                if (Machine.getInstance().isLongRunning) {
                    scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.Res.isNotNull(), ScoreDao.Properties.ProjectName.in("800米跑", "1000米跑")).list();
                } else {
                    scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.Res.isNotNull(), ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).list();
                }
                // No scores means nothing is evaluated or written. The observer still shows the
                // finish toast.
                if (scoreList == null || scoreList.size() == 0) {
                    e.onComplete();
                    return;
                }
                for (Score score : scoreList) {
                    Student student = score.getStudent();
                    if (student == null) {
                        continue;
                    }
                    //为学生记录成绩
                    student.testScore = score;
                    // scoreType 1 uses the standard evaluation and 2 the custom one; any other
                    // value leaves the score unevaluated. In long-running mode the project is
                    // chosen by gender from StudentUtils.
                    switch (Machine.getInstance().scoreType) {
                        case 1:
                            if (Machine.getInstance().isLongRunning) {
                                if (score.getStudent().isBoy()) {
                                    ScoreUtils.autoStandardEvaluation(student, StudentUtils.boyProject);
                                } else {
                                    ScoreUtils.autoStandardEvaluation(student, StudentUtils.girlProject);
                                }
                            } else {
                                ScoreUtils.autoStandardEvaluation(student, Machine.getInstance().project);
                            }
                            break;
                        case 2:
                            if (Machine.getInstance().isLongRunning) {
                                if (score.getStudent().isBoy()) {
                                    ScoreUtils.customEvaluationScore(student, StudentUtils.boyProject);
                                } else {
                                    ScoreUtils.customEvaluationScore(student, StudentUtils.girlProject);
                                }
                            } else {
                                ScoreUtils.customEvaluationScore(student, Machine.getInstance().project);
                            }
                            break;
                    }
                    Score stdScore = student.testScore;
                }
                // The whole list is written back in one transaction with insertOrReplace, keyed by
                // each score's identity.
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Student>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<Student> students) {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                frg.hideLoading();
            }

            @Override
            public void onComplete() {
                // The listener receives the unchanged current list and count, since mark does not
                // reload students.
                frg.hideLoading();
                ToastUtils.showShort(R.string.msg_mark_finish);
                mOnStudentsChangeListener.OnStudentsChange(studentList, hastTestCount);
            }
        });
    }

    // 转义单引号，防止拼接SQL时被注入
    private static String escapeSql(String value) {
        // Example: "a'b" becomes "a''b", which a quoted SQL literal reads back as a'b. Null is
        // returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
