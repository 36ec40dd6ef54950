/*
 * Runs the single-student input screen. A student number can be typed or auto-completed, read from
 * a card, sent by an ID-card event, or picked from a dialog, and each path ends in updateUI. Most
 * paths go through the confirm branch of onViewClicked, which validates the number, looks the
 * student up or creates a temporary one, and checks that the single-test client is connected.
 * updateUI publishes the student in the shared static Machine.testStudent, fills the name, number
 * and sex views, then either shows an instructions dialog or posts a delayed handler message that
 * switches to the single-test screen. After a test, onTestFinish uses Machine's incrementType to
 * clear the box or fill in the next student number.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hh.rfidlib.IdCardMsg;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.dialog.DeviceInstructionsDialog;
import com.mirefen.sport.dialog.SelectInputDialog;
import com.mirefen.sport.dialog.SelectSingleTestClientIDDialog;
import com.mirefen.sport.dialog.SettingDialog;
import com.mirefen.sport.presenter.AutoCompleteInputNumPresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.AppStyleUtils;
import com.mirefen.sport.utils.PicassoUtil;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.TestUtils;
import com.mirefen.sport.view.CircleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NationalSingleInputFragment extends BaseFragment
        implements AutoCompleteInputNumPresenter.InputFinishListener,
        Machine.OnSaveValueChangeListener,
        NationalSingleTestFragment.TestFinishListener,
        SelectInputDialog.SelectSingleCallBack {

    /**
     * Wraps actvInputNum. Its finish callback is onInputFinish, which simulates a confirm click,
     * so onTestFinish detaches the listener while it sets text itself.
     */
    AutoCompleteInputNumPresenter autoCompleteInputNumPresenter;

    @BindView(R.id.button_confirm)
    public Button buttonConfirm;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.actv_input_num)
    public AutoCompleteTextView actvInputNum;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.iv_hand_card)
    ImageView ivHandCard;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.iv_head_img)
    CircleImageView ivHeadImg;
    @BindView(R.id.btn_test_setting)
    Button btnTestSetting;
    @BindView(R.id.button_select_input)
    Button buttonSelectInput;


    /**
     * Any message switches to the single-test screen. removeMessages(0) drops other queued what=0
     * messages, so several updateUI calls inside the 100 ms delay lead to a single switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.removeMessages(0);
            showFragmentById(R.id.home_button_single_test);
        }
    };

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.frg_single_input, container, false);
        ButterKnife.bind(this, layout);

        autoCompleteInputNumPresenter = new AutoCompleteInputNumPresenter(actvInputNum).init();
        autoCompleteInputNumPresenter.setInputFinishListener(this);

        // Calling onHiddenChanged(false) here runs the same reset and listener registration used
        // when the fragment is shown again, because the first display does not pass through
        // onHiddenChanged.
        Machine.getInstance().setAutoTest(true);
        onHiddenChanged(false);
        TestUtils.setNationalSingleInputFragment(this);

        return layout;
    }


    @Override
    public void onTitleClick() {
        new SelectSingleTestClientIDDialog(mContext).show();
    }

    @Override
    public void onInputFinish(String num) {
        // The number argument is not used; the confirm branch reads the text box itself.
        onViewClicked(buttonConfirm);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            Machine.getInstance().setSingleTest(true);
            resetUI();

            // The key is prefixed with deviceType. onValueChange strips a leading run of digits
            // before matching it.
            Machine.getInstance().addOnSaveValueChangeListener(
                    Machine.getInstance().deviceType + "key_single_test_client_id",
                    "key_single_test_client_id", this);

            // Only when coming from the home screen: Wi-Fi mode is initialised, which later calls
            // onWifiModelInitFinish. The cached select dialog is dropped so it is built again on
            // next use.
            if (previousFragmentIsHome()){
                ProjectUtil.getChangeTestMode().wifiModelInit(this, 1);
                selectInputDialog = null;
            }
        }
        actvInputNum.requestFocus();
    }

    @Override
    public void updateUI(Student student) {
        // With incrementType 1 the box is cleared on every call, even when the student is rejected
        // below.
        if (Machine.getInstance().incrementType == 1) {
            actvInputNum.setText("");
        }

        // While a student is already under test, any new student is ignored.
        if (Machine.testStudent != null) return;

        if (!StudentUtils.checkStuNum(student.stuNum)) {
            String msg = AppStyleUtils.getNumErrorMsg();
            ToastUtils.showShort(msg);
            SpeakUtils.broadcastHint(msg);
            return;
        }

        // Refreshes the tested set before checking it, so results saved since the last check are
        // seen.
        if (!Machine.getInstance().isAllowRetest) { // 检测该学生是否以及测试过，若测试过，则跳到下一个学生
            Machine.updateTestedStuNumSet();
            if (Machine.testedStuNumSet.contains(student.getStuNum())) {
                ToastUtils.showShort(R.string.msg_student_is_tested);
                autoCompleteInputNumPresenter.setNextStudentNum(); // 跳到下一个学生
                return;
            }
        }

        // The empty score is attached before the student becomes Machine.testStudent, so the test
        // screen never sees a student without a score object.
        student.testScore = StudentUtils.createEmptyScore(student);
        Machine.testStudent = student; // !!! 一切从这里而来

        tvName.setText(student.getName());
        tvNum.setText(student.getStuNum());
        if (student.isBoy()) {
            tvSex.setBackgroundResource(R.drawable.tv_sex_man_circle_shape);
        } else {
            tvSex.setBackgroundResource(R.drawable.tv_sex_woman_circle_shape);
        }
        tvSex.setText(student.getSex());

        // 设置学生的图像
        PicassoUtil.load(student, ivHeadImg);

        // When the instructions dialog is shown, the delayed switch message is not posted here.
        if (Machine.getInstance().isShowInstructions()) {
            new DeviceInstructionsDialog(mContext, this).show();
        } else {
            handler.sendEmptyMessageDelayed(0, 100); // 将 延时命令发送到了 UI 线程
        }

        // 设置项目次数为 1
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            // Resets every registered project to its first attempt for the new student.
            proIml.setCurrentCount(1);
        }
    }

    private void resetUI() {
        tvName.setText("");
        tvNum.setText("");
        tvSex.setBackgroundResource(R.drawable.tv_sex_man_circle_shape);
        tvSex.setText("");

        // Binding an empty URL clears the head image left by the previous student.
        x.image().bind(ivHeadImg, "", PicassoUtil.imageOptions);
        actvInputNum.requestFocus();
    }

    /**
     * Announces the name and goes straight to updateUI, without the confirm branch's
     * temporary-student creation or connection check.
     */
    @Override
    public void onFindStudent(Student student) {
        SpeakUtils.broadcastHint(student.name);
        updateUI(student);
    }

    @Override
    public void onFindCard(String cardNum) { // 寻找对应卡号的学生
        try {
            List<Student> list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                    .where(StudentDao.Properties.CardNum.like("%" + cardNum + "%"))
                    .limit(1)
                    .list();

            Student student = null;
            if (list != null && list.size() > 0) {
                student = list.get(0);
            }
            // A temporary student is stored for an unknown card, but only a found student reaches
            // updateUI.
            if (student == null && Machine.getInstance().isAllowTemp) {
                Student tempStudent = StudentUtils.createTempStudent(cardNum);
                tempStudent.setCardNum(cardNum);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(tempStudent);
            }
            if (student != null) {
                updateUI(student);
            }
        } catch (Exception e) {
            // Any failure is logged and shown as a toast; the screen is left unchanged.
            XLog.i(this.getClass().getSimpleName() + " onFindCard Exception:" + e);
            ToastUtils.showShort(e.toString());
            e.printStackTrace();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventShenfen(IdCardMsg msg) throws DbException {
        List<Student> students = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.eq(msg.getId_num())).list();
        if (students == null || students.size() == 0) {
            Student student = new Student(msg);
            String s = MyApplication.getContext().getString(R.string.id_card);
            student.setGrade(s);
            student.setClazz(s);
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        }
        actvInputNum.setText(msg.getId_num());
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_add")
    public void onEventadd(Student student) {
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        actvInputNum.setText(student.getStuNum());
        onViewClicked(buttonConfirm);
    }

    /**
     * Cached between clicks and reset in onHiddenChanged when returning from home. Its choice
     * comes back through onSingleCallBack.
     */
    SelectInputDialog selectInputDialog;
    @OnClick({R.id.button_cancel, R.id.button_confirm, R.id.button_select_input})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_confirm: /*** 确认  按钮      根据输入的学号，开始测试 ***/
                // The checks run in order: empty input, number format, database lookup or
                // temporary student, device connection. Each failure shows a toast and returns
                // before updateUI.
                if (KeyboardUtils.isSoftInputVisible(getHomeActivity())) {
                    KeyboardUtils.hideSoftInput(getHomeActivity());
                }
                String num = actvInputNum.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    ToastUtils.showShort(MyApplication.getContext().getString(R.string.msg_input_cannot_empty));
                    actvInputNum.setText("");
                    return;
                }
                if (!StudentUtils.checkStuNum(num)) {
                    actvInputNum.setText("");
                    String msg = MyApplication.getContext().getString(R.string.msg_stu_num_error);
                    ToastUtils.showShort(msg);
                    SpeakUtils.broadcastHint(msg);
                    return;
                }
                Student student = null;
                // unique() throws when several rows share the number. The trailing digits of the
                // exception message are taken as the row count and shown, so a message ending in 3
                // shows 3. No test starts.
                if (num.length() >= 16) { // 16位及以上视为身份证号码
                    try {
                        student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                .where(StudentDao.Properties.StuNum.eq(num)).unique();
                    } catch (Exception e) {
                        XLog.i("Find IDCardNo:" + num + ",Exception:" + e.getMessage());

                        if (e.getMessage().startsWith("Expected unique result")) {
                            Pattern pattern = Pattern.compile("\\d+$");
                            Matcher matcher = pattern.matcher(e.getMessage());
                            if (matcher.find()) {
                                String fm = MyApplication.getContext().getString(R.string.fm_multi_result);
                                ToastUtils.showShort(String.format(fm, matcher.group()));
                            }
                            return;
                        }
                    }
                    if (student == null) {
                        student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                .where(StudentDao.Properties.StuNum.eq(num)).unique();
                    }
                } else {
                    student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                            .where(StudentDao.Properties.StuNum.eq(num)).unique();
                }
                // An unknown number is rejected unless temporary students are allowed. In that
                // case a temporary student is created and stored first.
                if (student == null) {
                    if (!Machine.getInstance().isAllowTemp) {
                        ToastUtils.showShort(MyApplication.getContext().getString(R.string.msg_not_found));
                        return;
                    }
                    student = StudentUtils.createTempStudent(num);
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
                }
                // The connection is checked after the lookup, so a temporary student is already
                // stored even when the device is offline.
                boolean connect = ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(Machine.getInstance().singleTestClientId);
                if (!connect) {
                    String msg = MyApplication.getContext().getString(R.string.msg_device_not_connect);
                    ToastUtils.showShort(msg);
                    SpeakUtils.broadcastHint(msg);
                    return;
                }
                SpeakUtils.broadcastHint(student.name);
                updateUI(student);
                break;
            case R.id.button_cancel:
                actvInputNum.setText("");
                break;
            // The dialog reports the picked student and list through onSingleCallBack.
            case R.id.button_select_input: // 选择测试学生
                if (selectInputDialog==null){
                    selectInputDialog = new SelectInputDialog(mContext, this);
                }
                selectInputDialog.show(this);
                break;
        }
    }

    @Override
    public void onValueChange(String key) {
        // Keys that do not start with digits are ignored. For example,
        // "3key_single_test_client_id" becomes "key_single_test_client_id" and switches the
        // single-test client.
        if (key.matches("^\\d+.*")) {
            key = key.replaceFirst("\\d+", "");
            switch (key) {
                case "key_single_test_client_id":
                    ProjectUtil.getChangeTestMode().changeSingleTest(this);
                    break;
            }
        }
    }

    @Override
    public void onWifiModelInitFinish() {
        // Finishes the Wi-Fi setup started in onHiddenChanged by switching to single-test mode.
        ProjectUtil.getChangeTestMode().changeSingleTest(this);
    }

    @Override
    public long getSendPowerCmdInterval() {
        return 2000;
    }

    /**
     * Set by onSingleCallBack and null until a list has been chosen. Case 3 of onTestFinish walks
     * it using lastIndex.
     */
    private List<Student> studentList;
    @Override
    public void onTestFinish() {
        // incrementType decides the next input: 2 increments the number, 3 moves to the next
        // student, anything else clears the box.
        switch (Machine.getInstance().incrementType) {
            case 2:
                if (Machine.testStudent == null) return;
                // A threshold of 20 and a null finish listener stop the dropdown and auto-confirm
                // while text is set from code. Both are restored afterwards.
                actvInputNum.setThreshold(20); // 防止清空列表的时候弹出提示框
                autoCompleteInputNumPresenter.setInputFinishListener(null);

                String srcNum = Machine.testStudent.stuNum;
                String num = StudentUtils.getAutoNumAdd1(srcNum);

                // An unchanged number means there is no next number, so the box is left as it is.
                if ( !srcNum.equals(num) ){
                    actvInputNum.setText(num);

                    // 若内容短，那么相当于确认按钮已经被点击
                    if (num.length() <= 3){
                        onViewClicked(buttonConfirm);
                    }
                }

                autoCompleteInputNumPresenter.setInputFinishListener(this);
                actvInputNum.setThreshold(1);
                break;
            case 3: // 学生自增
                if (Machine.testStudent == null) return;
                actvInputNum.setThreshold(20); // 防止清空列表的时候弹出提示框
                autoCompleteInputNumPresenter.setInputFinishListener(null);

                // Without a chosen list, StudentUtils supplies the student after the current one.
                // Case 3 only fills the box and never confirms.
                if (studentList==null || studentList.size()==0){
                    Student student = StudentUtils.getAutoNextStudent(Machine.testStudent);
                    if (student != null) {
                        actvInputNum.setText(student.stuNum);
                    }
                }else{
                    int i = 0;
                    boolean loopSecond = false;

                    if (Machine.getInstance().isAllowRetest) {
                        Log.e("testIndex3", lastIndex+"" );
                        // With retest allowed, the list is cycled: with 3 students and lastIndex
                        // 2, the next pick wraps to index 0.
                        if (lastIndex+1 < studentList.size()){
                            lastIndex++;
                            Student student = studentList.get(lastIndex);
                            actvInputNum.setText(student.stuNum);
                        }else {
                            lastIndex = 0;
                            Student student = studentList.get(0);
                            actvInputNum.setText(student.stuNum);
                        }
                    } else {
                        Machine.updateTestedStuNumSet();
                        // The scan starts after the current student's testIndex and wraps once.
                        // With 4 students and testIndex 2 it checks 3, then 0, 1 and 2. If every
                        // one is tested, a toast is shown and the method returns.
                        i = Machine.testStudent.testIndex + 1;
                        Student student1;
                        // 从当前学生之后查找未测学生，到末尾后从头再找一轮
                        while (true) {
                            if (i >= studentList.size()) {
                                if (loopSecond) {
                                    String msg = MyApplication.getContext().getString(R.string.msg_is_all_test_finish);
                                    ToastUtils.showLong(msg);
                                    SpeakUtils.broadcastHint(msg);
                                    return;
                                }
                                loopSecond = true;
                                i = 0;
                                continue;
                            }
                            student1 = studentList.get(i++);
                            if (!Machine.testedStuNumSet.contains(student1.getStuNum())) {
                                break;
                            }
                        }
                        actvInputNum.setText( student1.stuNum );
                    }
                }

                autoCompleteInputNumPresenter.setInputFinishListener(this);
                actvInputNum.setThreshold(1);

                break;
            default:
                Log.i("xxx5", "------------------- actvInputNum.setText");
                actvInputNum.setText("");
                break;
        }
    }

    @Override
    public void onFindStuNum(String stuNum) {
        // Numbers of three characters or fewer are confirmed at once, so "12" starts a test while
        // "2023001" waits for confirmation.
        actvInputNum.setText(stuNum);
        // 若内容短，那么相当于确认按钮已经被点击
        if (stuNum.length() <= 3){
            onViewClicked(buttonConfirm);
        }
    }

    @Override
    public void onSingleCallBack(List<Student> studentList, Student student) {
        // Keeps the list and the picked student's index so that case 3 of onTestFinish can
        // continue from it.
        this.studentList = studentList;
        actvInputNum.setText(student.stuNum);
        lastIndex = student.testIndex;

        // 若内容短，那么相当于确认按钮已经被点击
        if (student.stuNum.length() <= 3){
            onViewClicked(buttonConfirm);
        }
    }

    @OnClick(R.id.btn_test_setting)
    public void onViewClicked() {
        new SettingDialog(mContext).show();
    }
}
