/*
 * Turns an AutoCompleteTextView into a student-number input. It fills the suggestion list from a
 * one-column SQL query, catches the IME search/done action or an Enter key-down, and passes the
 * text to deal(). deal() recognizes several input formats and then rewrites the field, posts a
 * Student on the EventBus under "tag_add", or hands the number to the InputFinishListener.
 * setNextStudentNum() moves the field on to a following number according to Machine's
 * incrementType. A query changed with setSql or setQueryGroupSql reaches the adapter only on the
 * next init() or update().
 */
package com.mirefen.sport.presenter;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.adapter.MyArrayAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.wuxi.WxBack;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.IStudentChange;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.utils.AESUtils;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 负责：输入学号时的自动补全功能
 */

public class AutoCompleteInputNumPresenter implements IStudentChange {
    public static final int MIN_COUNT = 3;

    InputFinishListener mInputFinishListener;
    AutoCompleteTextView actvInputNum;
    String[] arr;
    /**
     * Default suggestion source: StudentNum values shorter than 18 characters.
     */
    String sql = "select StudentNum from Student where LENGTH(StudentNum)<18";

    /**
     * Only stores the view and attaches the editor-action listener; no adapter exists until init()
     * is called.
     */
    public AutoCompleteInputNumPresenter(AutoCompleteTextView actvInputNum) {
        this.actvInputNum=actvInputNum;
        addTextChangedListener();
    }

    /**
     * Must be set before input arrives, since the slash-wrapped and AES-setting branches of deal()
     * call it without a null check.
     */
    public void setInputFinishListener(InputFinishListener inputFinishListener) {
        mInputFinishListener = inputFinishListener;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Switches suggestions to distinct, non-empty group numbers instead of student numbers.
     */
    public void setQueryGroupSql(){
        sql="select distinct GroupNo from Student where GroupNo is not null and GroupNo !='' ;";
    }

    public String[] getArr() {
        return arr;
    }

    /**
     * Reruns the query, wraps the result in a new adapter and sets threshold 1 so suggestions
     * appear after one typed character; it returns this, so construction can be chained as new
     * ...(view).init().
     */
    public AutoCompleteInputNumPresenter init() {
        arr = MyDBUtils.getColumnBySql(sql);
        MyArrayAdapter<String> myArrayAdapter = new MyArrayAdapter<>(
                actvInputNum.getContext(),
                android.R.layout.simple_list_item_1,
                arr
        );
        actvInputNum.setAdapter(myArrayAdapter);
        actvInputNum.setThreshold(1);
        return this;
    }

    /**
     * Rebuilds only when the row count differs from the cached array, so 40 cached and 42 now
     * triggers init(), while replacing one row keeps 40 and does not; arr must already be filled
     * by init().
     */
    public void update() {
        Cursor c=MyDBUtils.getCursor(sql);
        if (c==null)
            return;

        int count = c.getCount();
        c.close();
        if (count!=arr.length){
            init();
        }
    }

    /**
     * Any student data change triggers a full reload of the suggestions.
     */
    @Override
    public void notifyStudentChange() {
        init();
    }

    public interface InputFinishListener {
        void onInputFinish(String num);
    }

    /**
     * Written by the second platform case in deal(); the local stuNum in setNextStudentNum shadows
     * it.
     */
    protected String stuNum = "";

    protected int mcount;
    protected String text1;

    /**
     * The listener is held aside and restored at the end. Raising the threshold to 20 keeps the
     * setText calls below from opening the suggestion dropdown for shorter numbers, and it returns
     * to 1 afterwards.
     */
    public void setNextStudentNum() {
        // 暂时把mInputFinishListener置null，结束后恢复
        InputFinishListener tempInputFinishListener = mInputFinishListener;
        mInputFinishListener = null;

        actvInputNum.setThreshold(20);

        String stuNum = actvInputNum.getText().toString().trim();
        // 1 clears the field, 2 adds one to the number, 3 derives from the last tested student and
        // 4 takes the next student in the group; any other value leaves the field unchanged.
        switch (Machine.getInstance().incrementType) {
            case 1:
                // 清空输入
                actvInputNum.setText("");
                break;
            case 2:
                // 学号加1
                stuNum = StudentUtils.getAutoNumAdd1(stuNum);
                actvInputNum.setText(stuNum);
                break;
            case 3:
                // 根据最后一个测试学生取下一个学号
                if (Machine.testStudents.size() > 0) {
                    // Uses the last entry of Machine.testStudents; with an empty list the field is
                    // left as it is.
                    Student student = Machine.testStudents.get(Machine.testStudents.size() - 1);
                    String num = StudentUtils.autoNextStudentNum(student);
                    actvInputNum.setText(num);
                }

                break;
            case 4:
                // GROUP_NEXT_INDEX：同分组的下一个学生
                Student student = MyDBUtils.getDaoSession().getStudentDao().load(stuNum);

                if (student != null && !TextUtils.isEmpty(student.groupNo) && !TextUtils.isEmpty(student.groupIndex)
                        && MyRegexUtils.checkIsDigit(student.groupNo, student.groupIndex)) {

                    try {
                        int groupNo = Integer.parseInt(student.groupNo);
                        int groupIndex = Integer.parseInt(student.groupIndex);

                        Log.i("xxx56", "-------student name:" + student.name + ",groupNo:" + groupNo + ",grooupIndex:" + groupIndex);

                        // 寻找下一个有效数据
                        List<Student> sameGroupStudents = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                .where(
                                        StudentDao.Properties.ClassName.eq(student.className),
                                        StudentDao.Properties.GroupNo.eq(student.groupNo)
                                )
                                .list();

                        // Defaults to the list size, so if the current groupIndex is not found the
                        // next loop runs zero times and the search moves to the next group.
                        int index = sameGroupStudents.size();

                        Student nextStudent = null;

                        if (sameGroupStudents != null && sameGroupStudents.size() > 0) {
                            // 首先寻找已测试的学号的grouIndex
                            for (int i = 0; i < sameGroupStudents.size(); i++) {
                                // Compares the reparsed integer as text, so a stored groupIndex
                                // "03" becomes "3" and matches no entry; the order is whatever the
                                // query returns, since none is specified.
                                if (String.valueOf(groupIndex).equals(sameGroupStudents.get(i).groupIndex)) {
                                    // Starts after the current student, e.g. current at position 2
                                    // means the search begins at position 3.
                                    index = i + 1;
                                    break;
                                }
                            }

                            // 同分组的下一个
                            for (int i = index; i < sameGroupStudents.size(); i++) {
                                Student s = sameGroupStudents.get(i);

                                // With retest allowed the very next student is taken whatever its
                                // hasTest value; otherwise the first untested one after the
                                // current is used.
                                if (Machine.getInstance().isAllowRetest) {
                                    nextStudent = s;
                                    break;
                                }
                                // 不允许重测则需要判断hasTest
                                else if (!s.hasTest) {
                                    nextStudent = s;
                                    break;
                                }
                            }
                        }

                        // 同分组没有 则找下一组
                        if (nextStudent == null) {
                            // Looks in the same class for group groupNo + 1, e.g. "4" leads to
                            // "5", and takes its first student without checking hasTest; with no
                            // such group the field stays unchanged.
                            List<Student> nextGroupStudents = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                    .where(
                                            StudentDao.Properties.ClassName.eq(student.className),
                                            StudentDao.Properties.GroupNo.eq(String.valueOf(groupNo + 1))
                                    )
                                    .list();
                            if (nextGroupStudents != null && nextGroupStudents.size() > 0) {
                                // 更换分组，使用第1个
                                nextStudent = nextGroupStudents.get(0);

                            }
                        }

                        if (nextStudent != null) {
                            Log.i("xxx56", "-------next group student name:" + nextStudent.name + ",groupNo:" + nextStudent.groupNo + ",grooupIndex:" + nextStudent.groupIndex);

                            actvInputNum.setText(nextStudent.stuNum);
                        }

                    } catch (Exception e) {
                        // Any exception, such as a digit string too large for int, is logged and
                        // shown as a toast, and the field keeps its old text.
                        e.printStackTrace();
                        String msg = "IncrementType of GROUP_NEXT_INDEX Exception:" + e;
                        XLog.i(msg);
                        ToastUtils.showShort(msg);
                    }
                }

                break;
            default:
                break;
        }

        // Restores the listener and the threshold of 1 set by init().
        mInputFinishListener = tempInputFinishListener;
        actvInputNum.setThreshold(1);
    }

    private void addTextChangedListener() {
        // Handles editor actions rather than text changes.
        actvInputNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and done actions are handled directly; empty text gets a toast and the
                // event is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    String s = v.getText().toString().trim();

                    if (StringUtils.isEmpty(s)) {
                        ToastUtils.showShort("学号不能为空");
                        return true;
                    }

                    deal(s);
                    return true;
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && v.getText() != null
                        ) {
                    // Only the key-down half of Enter is processed, so one press is not handled
                    // twice; key-up falls through to return false.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String s = v.getText().toString().trim();

                        if (StringUtils.isEmpty(s)) {
                            ToastUtils.showShort("学号不能为空");
                            return true;
                        }

                        deal(s);
                        return true;

                    }
                }

                return false;
            }
        });
    }

    /**
     * Checks the input in this order: slash-wrapped text, then the AESCODE setting, then a '#'
     * prefix, then the platform value.
     */
    public void deal(String stucode) {
        // For example "//12345/" has its last slash at index 7, so substring(2, 7) gives "12345",
        // which fills the field and goes to the listener.
        if(stucode.startsWith("//") && stucode.lastIndexOf("/") > 1){
            // Taken only when a slash follows the leading two, so substring(2, lastIndexOf) is
            // valid.
            String stunum = stucode.substring(2, stucode.lastIndexOf("/")).trim();
            actvInputNum.setText(stunum);
            mInputFinishListener.onInputFinish(stunum);
            return;
        }
        // With AESCODE on, input longer than 20 characters is treated as an encrypted code and
        // shorter input goes straight to the listener; the '#' and platform handling below are
        // skipped in both cases.
        if (SPUtils.getInstance().getBoolean("AESCODE", false)) {
            if (stucode.length() > 20) {
                AES(stucode);
            } else {
                mInputFinishListener.onInputFinish(stucode.toString().trim());
            }
        } else {


        if (mInputFinishListener == null) {
            return;
        }

        // If the second-to-last character is '/', the '#' and the last two characters are
        // stripped, e.g. "#12345/x" becomes "12345" in the field; the listener is not called, and
        // other '#' input is ignored.
        if (stucode.charAt(0) == '#') {
            if (stucode.length() > 1 && stucode.charAt(stucode.length() - 2) == '/')
                actvInputNum.setText(stucode.subSequence(1, stucode.length() - 2));
        } else {
            switch (Machine.getInstance().platform) {
                case "世软":
                    // Input with exactly three '#'-separated parts creates and saves a student
                    // and, if saving succeeds, puts the first part in the field without calling
                    // the listener; any other part count goes to the listener unchanged.
                    String[] arr = stucode.toString().trim().split("#");
                    if (arr.length == 3) {
                        boolean flag = StudentUtils.createAndSaveStudent(arr[0], arr[1], arr[2]);
                        if (flag) {
                            actvInputNum.setText(arr[0]);
                        }
                    } else {
                        mInputFinishListener.onInputFinish(stucode.toString().trim());
                    }
                    break;
                case "无锡":
                    stuNum = stucode.toString().trim();
                    // Takes the text between "p0" and the first "p1", e.g. "p012345p1xyz" gives
                    // "12345"; text without these markers is dropped and the listener is not
                    // called.
                    if (stuNum.startsWith("p0") && stuNum.contains("p1")) {
                        String num = stuNum.substring(2, stuNum.indexOf("p1"));
                        Student student = MyDBUtils
                                .getDaoSession()
                                .getStudentDao()
                                .queryBuilder()
                                .where(StudentDao.Properties.StuNum.eq(num))
                                .unique();
                        if (student != null) {
                            // A local match is posted at once, and the remote lookup below may
                            // post a second Student for the same input.
                            EventBus.getDefault().post(student, "tag_add");
                        }
                        RequestParams params = new RequestParams(Machine.getInstance().url + "/by" + "/" + num);
                        // Advances the field before the asynchronous request returns.
                        setNextStudentNum();
                        x.http().get(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                if (StringUtils.isEmpty(s)) {
                                    ToastUtils.showShort("未获取到跑吧信息");
                                } else {
                                    // The reply must parse and carry code 200; its data becomes a
                                    // Student with fixed school, grade and class text and is
                                    // posted under the same "tag_add" tag as the local match.
                                    WxBack back = new Gson().fromJson(s, WxBack.class);
                                    if (back == null) {
                                        ToastUtils.showShort("未获取到跑吧信息");
                                        return;
                                    }
                                    if (back.getCode() != 200) {
                                        ToastUtils.showShort(back.getMessage());
                                        return;
                                    }
                                    Student student = new Student();
                                    student.setStuNum(back.getData().getId());
                                    student.setSex("" + back.getData().getSex());
                                    student.setSexId("" + back.getData().getSex());
                                    student.setName(back.getData().getName());
                                    student.setImg(back.getData().getHeadImage());
                                    student.setSchoolName("跑吧");
                                    student.setGrade("跑吧");
                                    student.setClazz("跑吧");
                                    EventBus.getDefault().post(student, "tag_add");
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                ToastUtils.showShort(throwable.getMessage());
                            }

                            @Override
                            public void onCancelled(CancelledException e) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                    break;
                default:
                    mInputFinishListener.onInputFinish(stucode.toString().trim());
                    break;
            }
        }
    }
    }

    /**
     * Decrypts with two fixed string arguments, decodes the result, drops its wrapper characters
     * and splits it on '|'. At least seven fields are needed; fields 1, 2, 3, 4 and 6 fill the
     * Student, and a sex value of 1 maps to 男 while any other maps to 女. With fewer fields nothing
     * is posted.
     */
    private void AES(String barcodeStr) {
        try {
            String qrcodeContent = AESUtils
                    .decrypt("HX7jeq!@kA8X4c$5", "2cNe10vz5P9V6Tm$", barcodeStr); // 解密
            qrcodeContent = AESUtils.decode(qrcodeContent);
            // Removes the first and last characters; content shorter than two characters throws
            // and ends in the catch below.
            qrcodeContent = qrcodeContent.substring(1, qrcodeContent.length() - 1);
            if (!StringUtils.isEmpty(qrcodeContent)) {
                String[] splite = qrcodeContent.split("\\|");
                if (splite != null && splite.length >= 7) {
                    String schoolId = splite[1].trim();
                    String studentNum = splite[2].trim();
                    String studentName = splite[3].trim();
                    // A non-numeric sex field throws here, so the catch clears the field instead
                    // of posting a student.
                    int sex = Integer.parseInt(splite[4].trim());
                    String grade = splite[6].trim();
                    Student student = new Student();
                    student.setName(studentName);
                    student.setStuNum(studentNum);
                    student.setSchoolId(schoolId);
                    student.setSex((sex == 1 ? "男" : "女"));
                    student.setSexId("" + sex);
                    student.setGrade(grade);
                    student.setClazz("");
                    EventBus.getDefault().post(student, "tag_add");
                }

            }
        } catch (Exception e) {
            // Any decrypt, decode or parse failure clears the field so a fresh scan can be
            // entered.
            actvInputNum.setText("");
        }
    }
}
