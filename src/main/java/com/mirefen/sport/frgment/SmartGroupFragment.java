/*
 * Assigns students stored in the Student table to test groups. The grade and class pickers fill
 * two text views from distinct database values. doGroup loads the matching students, and dealData
 * splits them by class and then by sex, numbering groups of a chosen size from a chosen start
 * number before writing GroupNo and GroupIndex back with insertOrReplaceInTx. The group counter is
 * a field shared by every class in one run, so numbers continue from one class to the next. clear
 * blanks both columns for every student.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.dialog.PopDialog;
import com.mirefen.sport.holder.FenzuHolder;
import com.mirefen.sport.utils.MyRegexUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.ribot.easyadapter.EasyAdapter;

public class SmartGroupFragment extends BaseFragment {


    @BindView(R.id.tv_grade)
    TextView tvGrade;
    @BindView(R.id.tv_clazz)
    TextView tvClazz;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.btn_clear)
    Button btnClear;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    @BindView(R.id.tv_groupId)
    TextView tvGroupId;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.et_startgroup)
    EditText etStartgroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_smart, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void getGrade() {
        try {
            // Distinct grades come back sorted; an empty result shows a toast and no dialog.
            String sql = "select DISTINCT GradeId from Student order by GradeId";
            List<String> grades = MyDBUtils.getListColumnBySql(sql);
            if (grades != null && grades.size() == 0) {
                showToast(MyApplication.getContext().getString(R.string.msg_not_query_grade_info));
                return;
            }
            // Constant.ALL is put at the top of the list so the user can choose every grade.
            grades.add(0, Constant.ALL);
            new PopDialog(getContext(), R.style.MDialog)
                    .show(grades, new PopDialog.StringCallBack() {
                        @Override
                        public void callback(String name, int position) {
                            tvGrade.setText(name);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getClazz() {
        try {
            String gradeId = tvGrade.getText().toString().trim();
            String sql;
            // With no grade chosen, classes of every grade are listed; otherwise each single quote
            // in the grade text is doubled so that a name like O'Neil stays inside the SQL
            // literal.
            if (TextUtils.isEmpty(gradeId)) {
                sql = "select DISTINCT ClassNo from Student order by ClassNo";
            } else {
                sql = String.format("select DISTINCT ClassNo from STUDENT where GradeId = '%s' order by ClassNo", gradeId.replace("'", "''"));
            }
            List<String> clazzs = MyDBUtils.getListColumnBySql(sql);
            if (clazzs != null && clazzs.size() == 0) {
                showToast(MyApplication.getContext().getString(R.string.msg_not_query_class_info));
                return;
            }
            clazzs.add(0, Constant.ALL);
            new PopDialog(getContext(), R.style.MDialog)
                    .show(clazzs, new PopDialog.StringCallBack() {
                        @Override
                        public void callback(String name, int position) {
                            tvClazz.setText(name);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clear() {
        // Blanks GroupNo and GroupIndex on every row, since the statement has no WHERE clause.
        String sql = String.format("update STUDENT set \"%s\" = '',\"%s\" = ''",
                StudentDao.Properties.GroupNo.columnName, StudentDao.Properties.GroupIndex.columnName);
        try {
            MyDBUtils.execSQL(sql);
            showToast(MyApplication.getContext().getString(R.string.msg_clear_group_success));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doGroup() {
        String gradeId = tvGrade.getText().toString().trim();
        String clazz = tvClazz.getText().toString().trim();
        String numStr = etNum.getText().toString().trim();
        // The group size must be digits; the start group is checked later, in dealData.
        if (!MyRegexUtils.checkIsDigit(numStr)) {
            showToast(MyApplication.getContext().getString(R.string.msg_input_the_number));
            return;
        }
        int num = Integer.parseInt(numStr);
        final int finalNum = num;
        try {
            List<Student> stus;
            // ALL as grade loads every student whatever the class; ALL as class loads the chosen
            // grade; otherwise both grade and class must match.
            if (gradeId.equals(Constant.ALL)) {
                stus = MyDBUtils.getDaoSession().getStudentDao().loadAll();
            } else if (clazz.equals(Constant.ALL)) {
                stus = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                        .where(StudentDao.Properties.GradeId.eq(gradeId))
                        .list();
            } else {
                stus = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                        .where(StudentDao.Properties.GradeId.eq(gradeId),
                                StudentDao.Properties.ClassNo.eq(clazz))
                        .list();
            }

            if (stus == null || stus.size() == 0) {
                showToast(MyApplication.getContext().getString(R.string.msg_not_found));
                return;
            }
            dealData(stus, finalNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next group number to hand out; dealData resets it to the start value and each class list
     * then advances it.
     */
    int group = 1;

    /**
     * num must be above 0, because it is the divisor that places each student in a group.
     */
    private void dealData(final List<Student> stus, final int num) {

        // The start group is checked before the loading view is shown.
        String startStr = etStartgroup.getText().toString().trim();
        if (!MyRegexUtils.checkIsDigit(startStr)) {
            showToast(MyApplication.getContext().getString(R.string.msg_input_the_number));
            return;
        }
        int start = Integer.parseInt(startStr);
        group = start;

        // The loading view is shown on the main thread before the work moves to the io scheduler.
        showLoading();
        refresh(MyApplication.getContext().getString(R.string.grouping));

        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> e) throws Exception {
                // 按班级拆分，每个班级单独分组
                Map<String, List<Student>> map = new HashMap<>();
                // Students are bucketed by class name in a HashMap, so the order in which classes
                // receive group numbers is not fixed.
                for (int i = 0, k = stus.size(); i < k; i++) {
                    if (!map.containsKey(stus.get(i).getClassName())) {
                        map.put(stus.get(i).getClassName(), new ArrayList<Student>());
                    }
                    map.get(stus.get(i).getClassName()).add(stus.get(i));
                }

                // Each class is emitted on its own, so the grouping below runs once per class.
                for (List<Student> item : map.values()) {
                    e.onNext(item);
                }
                e.onComplete();
            }
        }).flatMap(new Function<List<Student>, Observable<List<Student>>>() {
            @Override
            public Observable<List<Student>> apply(List<Student> students) throws Exception {
                List<Student> boys = new ArrayList<>();
                List<Student> girls = new ArrayList<>();
                for (int i = 0, k = students.size(); i < k; i++) {
                    //先把男生和女生归类
                    if (students.get(i).getSex().equals(Constant.MAN))
                        boys.add(students.get(i));
                    else
                        girls.add(students.get(i));
                }

                //然后男生按输入的num分组
                for (int i = 0, k = boys.size(); i < k; i++) {
                    // With num = 3, boys 0-2 get group g with index 1-3, boy 3 starts g+1, and so
                    // on. The counter rises after each full group and after a partial last group.
                    if (i % num == num - 1) {
                        boys.get(i).setGroupNo(group + "");
                        group++;
                    } else {
                        boys.get(i).setGroupNo(group + "");
                    }
                    boys.get(i).setGroupIndex((i % num + 1) + "");
                }
                // A partial last group still uses up its number, so boys and girls never share a
                // group. With num 3 and start 1, 4 boys take groups 1 and 2, 2 girls take group 3
                // with indexes 1 and 2, and the next class starts at group 4.
                if (boys.size() % num != 0) group++;

                //然后女生按输入的num分组
                for (int i = 0, k = girls.size(); i < k; i++) {
                    if (i % num == num - 1) {
                        girls.get(i).setGroupNo(group + "");
                        group++;
                    } else {
                        girls.get(i).setGroupNo(group + "");
                    }
                    girls.get(i).setGroupIndex((i % num + 1) + "");
                }
                if (girls.size() % num != 0) group++;
                // Boys come first in the saved and shown list, and girls after them.
                boys.addAll(girls);

                // The adapter must be set on the main thread; since each class posts its own
                // adapter, the list ends up showing the class that was grouped last.
                listview.post(new Runnable() {
                    @Override
                    public void run() {
                        listview.setAdapter(new EasyAdapter(getContext(), FenzuHolder.class, boys));
                    }
                });
                return Observable.fromArray(boys);
            }
        }).flatMap(new Function<List<Student>, Observable<String>>() {
            @Override
            public Observable<String> apply(List<Student> students) throws Exception {
                //插入数据
                MyDBUtils.getDaoSession().getStudentDao()
                        .insertOrReplaceInTx(students);
                // Each class is saved in its own transaction. onNext ignores the emitted string,
                // and the success toast comes once, from onComplete.
                return Observable.just(MyApplication.getContext().getString(R.string.group_success));
            }
        })

                .subscribeOn(Schedulers.io())//解析和分组在子线程中做
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in any step, including a database error, hides the loading
                        // view and shows the exception's message.
                        hideLoading();
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        showToast(MyApplication.getContext().getString(R.string.group_success));
                    }
                });

    }

    /**
     * Only the four ids handled in the switch do anything; clicks on the other listed views fall
     * through.
     */
    @OnClick({2131296939, 2131296975, 2131296553, 2131296565, 2131296346, 2131296308, 2131296954, 2131296920,
            2131296940, 2131296941})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_grade:
                getGrade();
                break;
            case R.id.tv_clazz:
                getClazz();
                break;
            case R.id.btn_clear:
                clear();
                break;
            case R.id.btn_sure:
                doGroup();
                break;
        }
    }
}
