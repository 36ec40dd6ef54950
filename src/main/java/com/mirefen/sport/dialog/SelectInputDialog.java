/*
 * A full-screen dialog where the operator finds students by class spinners, by group, or by typed
 * number, then either picks one student on a single-test machine or ticks several and sends them
 * on. onCreate binds the views and chooses a single- or multi-select adapter from Machine's
 * single-test setting. It also wires QueryPresenter, which runs the queries and hands results back
 * through OnStudentsChange. A show overload must be called with a callback, and from the second
 * show onward it asks the presenter to refresh. The count field tracks how many rows are ticked,
 * and setSelectInfo shows it against testPersonCount.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemMultiSelectStudentRecyclerViewAdapter;
import com.mirefen.sport.adapter.ItemSelectStudentRecyclerViewAdapter;
import com.mirefen.sport.adapter.ItemSingleSelectStudentRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.presenter.AutoCompleteInputNumPresenter;
import com.mirefen.sport.presenter.QueryPresenter;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description: 选择或输入学生
 */
public class SelectInputDialog extends FullScreenDialog
        implements CompoundButton.OnCheckedChangeListener,
        ItemSelectStudentRecyclerViewAdapter.OnCallBackListener,
        QueryPresenter.OnStudentsChangeListener,
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AutoCompleteInputNumPresenter.InputFinishListener {

    @BindView(R.id.button_query_by_class)
    RadioButton buttonQueryByClass;
    @BindView(R.id.button_query_by_group)
    RadioButton buttonQueryByGroup;
    @BindView(R.id.rg_query)
    RadioGroup rgQuery;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_has_test)
    TextView tvHasTest;
    @BindView(R.id.cb_single_select)
    CheckBox cbSingleSelect;
    @BindView(R.id.et_stuNum)
    AutoCompleteTextView etStuNum;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.sp_school)
    AppCompatSpinner spSchool;
    @BindView(R.id.sp_grade)
    AppCompatSpinner spGrade;
    @BindView(R.id.sp_class)
    AppCompatSpinner spClass;
    @BindView(R.id.button_search)
    Button buttonSearch;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;
    @BindView(R.id.button_entering)
    Button buttonEntering;
    @BindView(R.id.cb_head_grade)
    CheckBox cbHeadGrade;
    @BindView(R.id.cb_head_class)
    CheckBox cbHeadClass;
    @BindView(R.id.cb_head_name)
    CheckBox cbHeadName;
    @BindView(R.id.cb_head_num)
    CheckBox cbHeadNum;
    @BindView(R.id.cb_head_sex)
    CheckBox cbHeadSex;
    @BindView(R.id.cb_head_has_test)
    CheckBox cbHeadAlreadyTest;
    @BindView(R.id.button_clear_cache)
    Button buttonClearCache;
    @BindView(R.id.sp_group)
    AppCompatSpinner spGroup;
    @BindView(R.id.et_group_num)
    AutoCompleteTextView etGroupNum;
    @BindView(R.id.tv_grade)
    TextView tvGrade;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    @BindView(R.id.tv_class)
    TextView tvClass;

    /**
     * Student numbers already in Machine.testStudents, rebuilt on every multi-select show and
     * shared with the adapter; select-all leaves these rows unticked because they are already
     * counted in its starting total.
     */
    Set<String> selectSet = new HashSet<>();
    /* 选择学生 */
    protected SelectSingleCallBack mSelectSingleCallBack;
    /**
     * The same rule as the single callback: non-null at show time triggers showUpdate and clears a
     * leftover select-all tick.
     */
    protected SelectMultiCallBack mSelectMultiCallBack;
    /**
     * Passed to QueryPresenter, which uses it to run student queries.
     */
    protected BaseFragment baseFragment;
    /* 选择人数 */
    protected int count;
    /* 适配器 */
    protected ItemSelectStudentRecyclerViewAdapter itemSelectStudentRecyclerViewAdapter;
    /* 学生id输入自动补全 */
    AutoCompleteInputNumPresenter stuNumAutoCompleteInputNumPresenter;
    AutoCompleteInputNumPresenter groupIdAutoCompleteInputNumPresenter;
    /* 查询条件，班级年级学校 */
    QueryPresenter querySpinnerPresenter;
    /* 查询类型 */
    private int queryType;
    /**
     * Set by show just before querySpinnerPresenter.showUpdate(); the next OnStudentsChange clears
     * it and skips the scroll to the top, so a refresh on reopening keeps the list position.
     */
    private boolean flagShowUpdate = false;

    public interface SelectMultiCallBack {
        void onMultiSelectCallBack(List<Student> list);
    }

    public interface SelectSingleCallBack {
        void onSingleCallBack(List<Student> studentList, Student student);
    }

    public SelectInputDialog(@NonNull Context context, int themeResId, BaseFragment baseFragment) {
        super(context, themeResId);
        this.baseFragment = baseFragment;
    }

    public SelectInputDialog(@NonNull Context context, BaseFragment baseFragment) {
        super(context);
        this.baseFragment = baseFragment;
    }

    /**
     * setContentView must run before ButterKnife.bind, because the binding looks the views up in
     * the window's decor view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_input);
        ButterKnife.bind(this);
        // 不同测试类型和方式，显示不同的样式
        if (Machine.getInstance().isSingleTest()) {
            cbSelectAll.setVisibility(View.GONE);
            buttonEntering.setVisibility(View.GONE);
        } else {
            cbSingleSelect.setVisibility(View.GONE);
        }
        // 查询整个数据库
        stuNumAutoCompleteInputNumPresenter = new AutoCompleteInputNumPresenter(etStuNum).init();
        stuNumAutoCompleteInputNumPresenter.setInputFinishListener(this);
        // 学校的查询
        querySpinnerPresenter = new QueryPresenter(baseFragment, getWindow().getDecorView());
        querySpinnerPresenter.setOnStudentsChangeListener(this);
        cbSelectAll.setOnCheckedChangeListener(this);
        cbHeadGrade.setOnCheckedChangeListener(this);
        cbHeadClass.setOnCheckedChangeListener(this);
        cbHeadName.setOnCheckedChangeListener(this);
        cbHeadNum.setOnCheckedChangeListener(this);
        cbHeadSex.setOnCheckedChangeListener(this);
        cbHeadAlreadyTest.setOnCheckedChangeListener(this);
        // This is checked before rgQuery gets its listener, so the radio-group callback does not
        // run for the initial state; queryType is therefore set by hand at the end of onCreate.
        buttonQueryByClass.setChecked(true);
        rgQuery.setOnCheckedChangeListener(this);
        cbHeadGrade.setOnClickListener(this);
        cbHeadName.setOnClickListener(this);
        cbHeadNum.setOnClickListener(this);
        cbHeadSex.setOnClickListener(this);
        cbHeadAlreadyTest.setOnClickListener(this);
        cbSelectAll.setOnClickListener(this);

        // Starts at zero, so a multi-select machine with testPersonCount 4 first shows "0/4".
        count = 0;
        if (Machine.getInstance().isSingleTest()) {
            itemSelectStudentRecyclerViewAdapter
                    = new ItemSingleSelectStudentRecyclerViewAdapter(new ArrayList<>());
            tvInfo.setVisibility(View.GONE);
        } else {
            itemSelectStudentRecyclerViewAdapter
                    = new ItemMultiSelectStudentRecyclerViewAdapter(new ArrayList<>());
            tvInfo.setText(String.format("%s/%s", count, Machine.getInstance().testPersonCount));
        }
        itemSelectStudentRecyclerViewAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(itemSelectStudentRecyclerViewAdapter);
        queryType = R.id.button_query_by_class;
    }

    /**
     * Rebuilds selectSet from Machine.testStudents each time, so rows taken by an earlier
     * selection are known to select-all.
     */
    public void show(SelectMultiCallBack multiCallBack) {
        super.show();
        selectSet.clear();
        for (Student student :
                Machine.testStudents) {
            selectSet.add(student.stuNum);
        }
        itemSelectStudentRecyclerViewAdapter.setSelectSet(selectSet);
        // Only on a reshow: refresh the lists, then untick select-all with its listener removed,
        // so onCheckedChanged does not run and clear every row's flag.
        if (mSelectMultiCallBack != null) { // 更新班级列表
            flagShowUpdate = true;
            querySpinnerPresenter.showUpdate();
            if (cbSelectAll.isChecked()) { // 更新全选
                cbSelectAll.setOnCheckedChangeListener(null);
                cbSelectAll.setChecked(false);
                cbSelectAll.setOnCheckedChangeListener(this);
            }
        }
        // The new callback is stored only after the check above, because that check reads the old
        // value to detect a reshow.
        mSelectMultiCallBack = multiCallBack;
        count = 0;
    }

    /**
     * The single-select path keeps no selectSet; on a reshow it refreshes the presenter lists and
     * redraws the adapter.
     */
    public void show(SelectSingleCallBack slectSingleCallBack) {
        super.show();
        count = 0;
        if (mSelectSingleCallBack != null) { //更新班级列表
            flagShowUpdate = true;
            querySpinnerPresenter.showUpdate();
            itemSelectStudentRecyclerViewAdapter.notifyDataSetChanged();
        }
        mSelectSingleCallBack = slectSingleCallBack;
        stuNumAutoCompleteInputNumPresenter.update();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_select_all:
                // Starts from the students already in the test, so they use up places. Example:
                // testPersonCount 4, one student in testStudents, five new untested rows: count
                // goes 1→2→3→4 on the first three, and the last two are left unticked.
                count = Machine.testStudents.size();
                for (Student s : itemSelectStudentRecyclerViewAdapter.getValues()) {
                    // 判断是否为重复测试，或是否超过最大可选人数，超过则去掉勾选
                    if ((!Machine.getInstance().isAllowRetest && s.hasTest)) {
                        s.setSelectFlag(false);
                    } else {
                        if (isChecked) {
                            if (count < Machine.getInstance().testPersonCount) {
                                //如果是之前已经在测试的组里
                                if (selectSet.contains(s.stuNum)) {
                                    s.setSelectFlag(false);
                                } else {
                                    count++;
                                    s.setSelectFlag(isChecked);
                                }
                            } else {
                                s.setSelectFlag(false);
                            }
                        } else {
                            s.setSelectFlag(isChecked);
                        }
                    }
                }
                itemSelectStudentRecyclerViewAdapter.notifyDataSetChanged();
                // Unticking all clears every eligible row and drops the count to zero, ignoring
                // the students already in testStudents.
                if (!isChecked)
                    count = 0;
                setSelectInfo();
                break;

            case R.id.cb_head_grade:
                querySpinnerPresenter.sortStudents(StudentUtils.ComparatorFiled.GRADEID, cbHeadGrade.isChecked());
                break;
            case R.id.cb_head_class:
                querySpinnerPresenter.sortStudents(StudentUtils.ComparatorFiled.CLASSID, cbHeadClass.isChecked());
                break;
            case R.id.cb_head_name:
                querySpinnerPresenter.sortStudents(StudentUtils.ComparatorFiled.NAME, cbHeadName.isChecked());
                break;
            case R.id.cb_head_num:
                querySpinnerPresenter.sortStudents(StudentUtils.ComparatorFiled.NUM, cbHeadNum.isChecked());
                break;
            case R.id.cb_head_sex:
                querySpinnerPresenter.sortStudents(StudentUtils.ComparatorFiled.SEX, cbHeadSex.isChecked());
                break;
            case R.id.cb_head_has_test:
                querySpinnerPresenter.sortStudents(StudentUtils.ComparatorFiled.HASTEST, cbHeadAlreadyTest.isChecked());
                break;
        }
    }

    /**
     * 查询类型选择
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every query widget is first made visible, and the switch then hides the ones the chosen
        // mode does not use, so switching back and forth never leaves a stale hidden field.
        spGrade.setVisibility(View.VISIBLE);
        spClass.setVisibility(View.VISIBLE);
        spGroup.setVisibility(View.VISIBLE);
        etStuNum.setVisibility(View.VISIBLE);
        etGroupNum.setVisibility(View.VISIBLE);

        tvClass.setVisibility(View.VISIBLE);
        tvGroup.setVisibility(View.VISIBLE);
        tvGrade.setVisibility(View.VISIBLE);

        switch (checkedId) {
            case R.id.button_query_by_class:
                spGroup.setVisibility(View.GONE);
                etGroupNum.setVisibility(View.GONE);
                tvGroup.setVisibility(View.GONE);
                break;
            case R.id.button_query_by_group:
                spGrade.setVisibility(View.GONE);
                spClass.setVisibility(View.GONE);
                // Hiding the number field here is what makes the search button take its group
                // branch in this mode.
                etStuNum.setVisibility(View.GONE);
                tvClass.setVisibility(View.GONE);
                tvGrade.setVisibility(View.GONE);

                // 设置班组查询
                if (groupIdAutoCompleteInputNumPresenter == null) {
                    groupIdAutoCompleteInputNumPresenter = new AutoCompleteInputNumPresenter(etGroupNum);
                    groupIdAutoCompleteInputNumPresenter.setQueryGroupSql();
                    groupIdAutoCompleteInputNumPresenter.init();
                    String groups[] = groupIdAutoCompleteInputNumPresenter.getArr();
                    querySpinnerPresenter.initGroupSpinner(groups);
                }
                break;
        }
        // Stored for the search button, which uses it when the number field is empty.
        queryType = checkedId;
    }

    /**
     * Shows "count/limit" and turns red only when the count is above the limit: "5/4" is red,
     * "4/4" stays black.
     */
    private void setSelectInfo() {
        tvInfo.setText(String.format("%s/%s", count, Machine.getInstance().testPersonCount));
        if (count > Machine.getInstance().testPersonCount) {
            tvInfo.setTextColor(Color.RED);
        } else {
            tvInfo.setTextColor(Color.BLACK);
        }
    }

    @OnClick({R.id.rl_close, R.id.button_search, R.id.button_entering, R.id.button_clear_cache})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.button_search:
                // The number field's visibility tells the modes apart. When it is visible, an
                // empty field runs the spinner query for the current queryType. A typed number
                // clears the field and then searches by that number.
                if (etStuNum.getVisibility() == View.VISIBLE) {
                    String num = etStuNum.getText().toString().trim();
                    if (TextUtils.isEmpty(num)) {
                        switch (queryType) {
                            case R.id.button_query_by_class:
                                querySpinnerPresenter.queryStudents();
                                break;
                            case R.id.button_query_by_group:
                                querySpinnerPresenter.queryStudentsByGroup();
                                break;
                        }
                    } else {
                        etStuNum.setText("");
                        querySpinnerPresenter.queryStudents(num);
                    }
                } else {
                    // Group mode: an empty field queries by the group spinner, and typed text is
                    // cleared and queried directly.
                    String group = etGroupNum.getText().toString();
                    if (TextUtils.isEmpty(group)) {
                        querySpinnerPresenter.queryStudentsByGroup();
                    } else {
                        etGroupNum.setText("");
                        querySpinnerPresenter.queryStudentsByGroup(group);
                    }
                }
                break;
            case R.id.button_entering: //进入测试
                // Collects the ticked rows. With no multi callback or no list, the dialog just
                // closes.
                if (mSelectMultiCallBack != null && itemSelectStudentRecyclerViewAdapter.getValues() != null) {
                    List<Student> studentList = new ArrayList<>();
                    for (Student s : itemSelectStudentRecyclerViewAdapter.getValues()) {
                        if (s.isSelectFlag()) {
                            studentList.add(s);
                        }
                    }
                    // Above the limit, the warning is shown and spoken, and the method returns
                    // without dismissing so the operator can untick rows.
                    if (studentList.size() > Machine.getInstance().testPersonCount) {
                        String msg = mContext.getString(R.string.msg_larger_max_persons);
                        ToastUtils.showShort(msg);
                        SpeakUtils.broadcastHint(msg);
                        return;
                    }
                    // An empty selection still closes the dialog, but the callback is not made.
                    if (studentList.size() > 0)
                        mSelectMultiCallBack.onMultiSelectCallBack(studentList);
                }
                dismiss();
                break;
            case R.id.button_clear_cache:
                MyDBUtils.clearCache();
                ToastUtils.showShort(R.string.msg_clear_cache_tag);
                break;
        }
    }

    @Override
    public void OnStudentsChange(List<Student> studentList, int hasTestCount) {
        // Replaces the adapter's rows and resets count to zero, so any row flags carried by the
        // new list are not counted.
        itemSelectStudentRecyclerViewAdapter.setValues(studentList);
        itemSelectStudentRecyclerViewAdapter.notifyDataSetChanged();
        // A refresh started by show keeps the scroll position; any other query result jumps back
        // to the first row.
        if (flagShowUpdate) {
            flagShowUpdate = false;
        } else {
            if (studentList.size() > 0)
                recyclerView.scrollToPosition(0);
        }
        tvTotal.setText(String.valueOf(studentList.size()));
        count = 0;
        tvHasTest.setText(String.valueOf(hasTestCount));
        setSelectInfo();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adapter checkbox callback: the count changes by one per tick and never goes below zero.
     */
    @Override
    public void onItemCheck(boolean isChecked) {
        if (isChecked) {
            count++;
        } else {
            count--;
            if (count < 0) count = 0;
        }
        setSelectInfo();
    }

    @Override
    public void onItemClick(Student student) {
        // The dialog closes before the callback runs, and the callback receives the whole current
        // list along with the chosen student.
        dismiss();
        if (mSelectSingleCallBack != null)
            mSelectSingleCallBack.onSingleCallBack(itemSelectStudentRecyclerViewAdapter.getValues(), student);
    }

    /**
     * Row tap: on a single-test machine the row is the choice, as in onItemClick(Student).
     * Otherwise the tap flips the row's flag, redraws just that row and moves the count by one.
     */
    @Override
    public void onItemClick(int position) {
        Student student = itemSelectStudentRecyclerViewAdapter.getValues().get(position);
        if (Machine.getInstance().isSingleTest) {
            dismiss();
            if (mSelectSingleCallBack != null)
                mSelectSingleCallBack.onSingleCallBack(itemSelectStudentRecyclerViewAdapter.getValues(), student);
        } else {
            student.setSelectFlag(!student.isSelectFlag());
            itemSelectStudentRecyclerViewAdapter.notifyItemChanged(position);
            if (student.isSelectFlag()) {
                count++;
            } else {
                count--;
            }
            setSelectInfo();
        }
    }

    @Override
    public void onInputFinish(String num) {
        onViewClicked(buttonSearch);
    }
}
