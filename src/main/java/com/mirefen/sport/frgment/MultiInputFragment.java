/*
 * Gathers the students for a multi-person test round and pairs each one with a test client ID
 * before the round starts. Students come from typed or auto-completed numbers, ID-card and
 * event-bus messages, a selection dialog, card, fingerprint and face lookups, and a timed
 * automatic input. Most of these paths end in addStudent, which appends to the shared
 * Machine.testStudents list and then calls resetStudentSerialNum. That method gives each new
 * student a free ID from targedIds, and resetTargetIds and onValueChange rebuild targedIds from
 * the saved client-ID set or the person count. The start button resets scores, may write the list
 * out through send433, and opens the test screen that matches the device type, project name and
 * test count.
 */
package com.mirefen.sport.frgment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.IdCardMsg;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.adapter.MultiInteringStudentRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheUser;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.FaceRecognitionDialog;
import com.mirefen.sport.dialog.SelectInputDialog;
import com.mirefen.sport.dialog.SelectMultiTestClientIDDialog;
import com.mirefen.sport.dialog.SettingDialog;
import com.mirefen.sport.finger.FingerUtil;
import com.mirefen.sport.presenter.AutoCompleteInputNumPresenter;
import com.mirefen.sport.presenter.ICCardReaderPresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.suo15.StepSerial;
import com.mirefen.sport.suo15.SuoCmd;
import com.mirefen.sport.usb.IUSBServerModeChangeListenser;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.AppStyleUtils;
import com.mirefen.sport.utils.LogUtil;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.TestUtils;
import com.mirefen.sport.view.Headlayout;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Each interface it implements is a callback path into the same list. Machine reports settings
 * changes, the adapter reports row clicks, the dialogs report selections and dismissals, and the
 * input presenter reports when an entry is finished.
 */
public class MultiInputFragment extends BaseFragment implements
        IUSBServerModeChangeListenser,
        Machine.OnSaveValueChangeListener,
        MultiInteringStudentRecyclerViewAdapter.OnItemClickListener,
        SelectInputDialog.SelectMultiCallBack,
        DialogInterface.OnDismissListener, AutoCompleteInputNumPresenter.InputFinishListener {
    protected View layout;
    @BindView(R.id.actv_input_num)
    AutoCompleteTextView actvInputNum;
    @BindView(R.id.tv_test_setting)
    TextView tvTestSetting;
    @BindView(R.id.tv_tip_entering)
    TextView tvTipEntering;
    @BindView(R.id.button_select_input)
    Button buttonSelectInput;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    @BindView(R.id.tv_entering_info)
    TextView tvEnteringInfo;
    @BindView(R.id.ll_query)
    LinearLayout llQuery;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.button_multi_start_test)
    Button buttonStart;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_clear)
    Button buttonClear;
    @BindView(R.id.button_entering)
    Button buttonEntering;

    /**
     * Built over actvInputNum in onCreateView. Its setNextStudentNum is called after an entry is
     * accepted, and also after some rejections, so the field can move on.
     */
    protected AutoCompleteInputNumPresenter autoCompleteInputNumPresenter;
    protected MultiInteringStudentRecyclerViewAdapter multiInteringStudentRecyclerViewAdapter;
    /**
     * Client IDs the current round may hand out. They are kept in ascending order: either sorted
     * after parsing the saved set, or built as 1..testPersonCount. resetStudentSerialNum assigns
     * from this list and checkClientConnect reports on it.
     */
    protected List<Integer> targedIds = new ArrayList<>();
    SelectMultiTestClientIDDialog selectMultiTestClientIDDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.frg_test_multi_input, container, false);
        ButterKnife.bind(this, layout);
        autoCompleteInputNumPresenter = new AutoCompleteInputNumPresenter(actvInputNum).init();
        autoCompleteInputNumPresenter.setInputFinishListener(this);
        // Goes through the public getRecyclerViewAdapter, so an override there changes the adapter
        // this screen uses.
        multiInteringStudentRecyclerViewAdapter = getRecyclerViewAdapter();
        recyclerView.setAdapter(multiInteringStudentRecyclerViewAdapter);
        // Shows "0/N" until init, a few lines below, writes the real count.
        tvEnteringInfo.setText(String.format("%s/%s", 0, Machine.getInstance().testPersonCount));
        multiInteringStudentRecyclerViewAdapter.setOnItemClickListener(this);
        init();
        TestUtils.startMultiTest();

        return layout;
    }

    /**
     * The adapter is built on Machine.testStudents; in this class, every change to that list is
     * followed by notifyDataSetChanged.
     */
    public MultiInteringStudentRecyclerViewAdapter getRecyclerViewAdapter() {
        return new MultiInteringStudentRecyclerViewAdapter(Machine.testStudents);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // isActive follows visibility and gates onInputFinish, so input callbacks that arrive
        // while another screen is shown are ignored.
        isActive = !hidden;
        if (!hidden) {
            init();
            Machine.updateTestedStuNumSet();
        } else {
            // A pending automatic input is cancelled on hide, so it cannot fill the list behind
            // another screen. The test mode then returns to free test.
            handler.removeMessages(AUTO_INPUT);
            ProjectUtil.getChangeTestMode().changeFreeTest();
            MyDBUtils.clearCache();
        }
        actvInputNum.requestFocus();
    }


    /**
     * Starts false and is set only in onHiddenChanged, so onInputFinish does nothing until the
     * fragment has been shown through onHiddenChanged(false).
     */
    boolean isActive;

    public void init() {
        // Runs on create and on every show. The per-device keys carry the deviceType prefix;
        // onValueChange removes a leading digit run to find the base key.
        Machine.getInstance().addOnSaveValueChangeListener(Machine.getInstance().deviceType + "key_multi_test_client_ids", MultiInputFragment.class.getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_score_type", MultiInputFragment.class.getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener(Machine.getInstance().deviceType + "key_test_count", MultiInputFragment.class.getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener(Machine.getInstance().deviceType + "key_person_count", MultiInputFragment.class.getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_type", MultiInputFragment.class.getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener(Machine.getInstance().deviceType + "key_foul_check", MultiInputFragment.class.getSimpleName(), this);

        Machine.getInstance().setSingleTest(false);
        if (multiInteringStudentRecyclerViewAdapter != null) {
            multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        }
        // Long-running devices take their own multi-test mode. Other devices run wireless init
        // only when the list is empty, so returning to a filled list keeps its assignments.
        if (Machine.getInstance().isLongRunningDevice()) {
            ProjectUtil.getChangeTestMode().changeLongRunningMultiTest(this);
        } else {
            XLog.i("test students size:" + Machine.testStudents.size() + ",project size:" + ProjectUtil.getControler().size());
            if (Machine.testStudents.size() == 0) {
                ProjectUtil.getChangeTestMode().wifiModelInit(this, 1);
            }
        }

        // The counter reads "current/max", for example "3/8" with three students entered and a
        // person count of eight.
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));

        if (previousFragmentIsHome()) {
            // Coming from the home screen drops the cached selection dialog, so the next select
            // click builds a fresh one (see onViewClicked).
            selectInputDialog = null;
        }
        autoCompleteInputNumPresenter.update();
        actvInputNum.requestFocus();
        // Arriving from home only speaks the welcome. Otherwise, in auto-test mode with
        // incrementType 3 or 4, an AUTO_INPUT message is queued after mAutoInputDelayTime
        // milliseconds; other types queue nothing.
        if (previousFragmentIsHome()) {
            SpeakUtils.broadcastHint(Machine.getInstance().getWelcome());
        } else if (Machine.getInstance().isAutoTest) {
            switch (Machine.getInstance().incrementType) {
                case 3:
                case 4:
                    handler.sendEmptyMessageDelayed(AUTO_INPUT, mAutoInputDelayTime);
                    break;
            }
        }
    }

    @Override
    public void bindHomeActivity(HomeActivity homeActivity) {
        super.bindHomeActivity(homeActivity);
        // Sets the card reader to mode 1 each time the home activity is bound.
        ICCardReaderPresenter.getInstance().setReadCardMode(1);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        mContext = head.getContext();
        headlayout = head;
        String title;
        // Every device type except StepPro gets a title of "project(select-ID hint)", because a
        // click on the title opens the client-ID dialog.
        if (Machine.getInstance().deviceType != Constant.DeviceType.StepPro) {
            title = String.format("%s(%s)", Machine.getInstance().projectName, mContext.getString(R.string.ui_select_id));
        } else {
            title = Machine.getInstance().projectName;
        }
        head.setTitle(title);
    }

    FaceRecognitionDialog faceRecognitionDialog;

    @Override
    public void onTitleClick() {
        // A new dialog is built on every title click, with this fragment passed to it.
        new SelectMultiTestClientIDDialog(mContext).show(this);
    }


    @Override
    public void onValueChange(String key) {
        // Per-device keys start with digits. The first digit run is removed, so a key such as
        // "3key_person_count" becomes "key_person_count". Keys with no leading digits go to the
        // second switch.
        if (key.matches("^\\d+.*")) {
            switch (key.replaceFirst("\\d+", "")) {
                case "key_test_count":
                    break;
                case "key_test_time":
                    break;
                case "key_goback_count":
                    break;
                case "key_person_count"://测试人数
                    // The counter is refreshed first. If the new count is lower than the list
                    // size, for example six students against a count of four, the user is warned;
                    // the list itself is not trimmed here.
                    tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
                    if (Machine.testStudents.size() > Machine.getInstance().testPersonCount) {
                        ToastUtils.showShort(R.string.msg_larger_max_persons);
                        SpeakUtils.broadcastHint(getString(R.string.msg_larger_max_persons));
                    }
                    // A change in person count changes how many IDs are valid, so the targets are
                    // rebuilt.
                    resetTargetIds();
                    break;
                case "key_foul_device_count":
                    break;
                case "key_multi_test_client_ids":
                    // targedIds is rebuilt from scratch in both branches below.
                    targedIds.clear();
                    // The saved set is used only if it is non-empty and its size equals the person
                    // count. For example, {"7","2","5"} with a count of 3 gives [2,5,7]. Each
                    // saved ID must parse as an integer, or parseInt throws.
                    if (Machine.getInstance().getHashSetClientIds() != null
                            && Machine.getInstance().getHashSetClientIds().size() != 0
                            && Machine.getInstance().getHashSetClientIds().size() == Machine.getInstance().testPersonCount) {
                        for (String id : Machine.getInstance().getHashSetClientIds()) {
                            targedIds.add(Integer.parseInt(id));
                        }
                        Collections.sort(targedIds);
                        //根据序号 重新分配学生
                        resetStudentSerialNum();
                    } else {
                        // On a mismatch the saved IDs are replaced by 1..count. A count of 4, for
                        // example, gives targets [1,2,3,4], saved as {"1","2","3","4"}, and
                        // multi-test mode is entered again.
                        Machine.getInstance().hashSetClientIds.clear();
                        Set<String> set = new HashSet<>();
                        //根据目前的测试人数 重现分配
                        for (int i = 1; i <= Machine.getInstance().testPersonCount; i++) {
                            targedIds.add(i);
                            set.add(String.valueOf(i));
                        }
                        Machine.getInstance().saveHashSetClientIds(set);
                        //重现 进入多测
                        ProjectUtil.getChangeTestMode().changeMultiTest(this);
                    }
                    break;
            }
        } else {
            switch (key) {
                case "key_score_type":
                    // Only the score type and platform type keys act here. A platform switch
                    // empties the whole list, since its students may not belong to the new
                    // platform.
                    ScoreUtils.loadAutoScore();
                    break;
                case "key_platform_type"://切换平台类型
                    Machine.testStudents.clear();
                    if (multiInteringStudentRecyclerViewAdapter != null) {
                        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    }

    /**
     * 根据测试人数重新设置targetIDs
     */
    public void resetTargetIds() {
        // With the ID cache on, the saved set is used as it is, without comparing its size to the
        // person count; an empty or null set falls back to 1..testPersonCount. With the cache off,
        // the work goes through the client-ID branch of onValueChange. Either way the method ends
        // by re-entering multi-test mode.
        targedIds.clear();
        if (Machine.getInstance().isUseIDCache()) {
            Set<String> set = Machine.getInstance().getHashSetClientIds();
            if (set == null || set.size() == 0) {
                for (int i = 1; i <= Machine.getInstance().testPersonCount; i++) {
                    targedIds.add(i);
                }
            } else {
                for (String id : set) {
                    targedIds.add(Integer.parseInt(id));
                }
                Collections.sort(targedIds);
            }

        } else {
            onValueChange(Machine.getInstance().deviceType + "key_multi_test_client_ids");
        }
        ProjectUtil.getChangeTestMode().changeMultiTest(this);
    }

    /**
     * 根据可用的设备ID重新分配学生序号，返回是否有学生因没有可用ID而被移除
     */
    public boolean resetStudentSerialNum() {
        // useIDSet collects the IDs students already hold and may keep. A student whose positive
        // serial is not in the saved client-ID set is reset to -1 and will be reassigned. New
        // students arrive already at -1, so they skip this step.
        Set<Integer> useIDSet = new HashSet<>();
        boolean needSort = false;
        for (Student student : Machine.testStudents) {
            if (student.serialNum > 0) {
                if (Machine.getInstance().hashSetClientIds.contains(String.valueOf(student.serialNum))) {
                    useIDSet.add(student.serialNum);
                } else {
                    //所有 没在集合里的 ID 序号直接置为-1
                    student.serialNum = -1;
                    needSort = true;
                }
            }
        }
        // The sort runs only if some serial was cleared. Two-detector devices sort on SERIALNUM2,
        // and all others on SERIALNUM.
        if (needSort) {
            if (Machine.getInstance().isTowDetectDevice()) {
                StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
            } else {
                StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM, true);
            }
        }
        //确定空的ID 和在线机器
        List<Integer> newIDlist = new ArrayList<>();
        // Free IDs are the targets not already held. Such an ID counts only if its client is
        // connected, except on SixMinuteWalkPro and XWCPro, where every free target is offered.
        for (int id : targedIds) {
            if (useIDSet.contains(id)) {
                continue;
            }
            //已经连接的机器 加入可用ID列表
            if (ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id)) {
                newIDlist.add(id);
            } else if (Machine.getInstance().deviceType == Constant.DeviceType.SixMinuteWalkPro || Machine.getInstance().deviceType == Constant.DeviceType.XWCPro) {

                // For example, targets [1,2,3] with one student holding 2 and only clients 1 and 3
                // connected give the free list [1,3].
                newIDlist.add(id);
            }
        }
        StringBuffer sb = new StringBuffer();
        int j = 0;
        // Each free ID goes to the next student, in list order, whose serial is below zero. j is
        // not advanced after an assignment; that student now holds an ID, so the next pass steps
        // over it. IDs left when no unassigned student remains are not used.
        for (int i = 0; i < newIDlist.size(); i++) {
            while (j < Machine.testStudents.size()) {
                Student student = Machine.testStudents.get(j);
                // 寻找还没有序号的学生 已有序号的跳过
                if (student.serialNum < 0) {
                    student.serialNum = newIDlist.get(i);
                    sb.append(student.name);
                    sb.append(",");
                    sb.append(student.serialNum);
                    sb.append("号,");
                    // Each assignment is announced on its own, as the student's name followed by
                    // the ID, and the buffer is then cleared for the next one.
                    SpeakUtils.broadcastHint(sb.toString());
                    sb.delete(0, sb.length());
                    break;
                } else {
                    j++;
                }
            }

        }
        // Only the tail is trimmed. Students still at -1 are removed from the end backwards, and
        // the loop stops at the first student holding an ID. flag records that at least one
        // student was dropped and becomes the return value.
        boolean flag = false;
        //将后面的空学生删除
        for (int i = Machine.testStudents.size() - 1; i >= 0; i--) {
            Student student = Machine.testStudents.get(i);
            if (student.serialNum < 0) {
                Machine.testStudents.remove(i);
                flag = true;
            } else {
                break;
            }
        }

        // A removal means there were more students than usable IDs, so the over-capacity message
        // is spoken and shown.
        if (flag) {
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }
        // The final sort uses the same field choice as above, then the list, the hint, the counter
        // and the client check are refreshed.
        if (Machine.getInstance().isTowDetectDevice()) {
            StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
        } else {
            StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM, true);
        }
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        if (Machine.testStudents.size() > 0) {
            tvTipEntering.setVisibility(View.GONE);
        } else {
            tvTipEntering.setVisibility(View.VISIBLE);
        }
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
        Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
        Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);
        // Runs after every reassignment, so unconnected targets are reported each time the list
        // changes.
        checkClientConnect();
        return flag;
    }


    /**
     * 检查客户端状态
     */
    protected void checkClientConnect() {
        // Skipped for the two device types that work without connected clients, and when no
        // student is entered.
        if (Machine.getInstance().deviceType == Constant.DeviceType.SixMinuteWalkPro || Machine.getInstance().deviceType == Constant.DeviceType.XWCPro) {
            return;
        }
        if (Machine.testStudents.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        int count = 0;
        // All of targedIds are checked, not only the IDs that were assigned. For example, targets
        // 2 and 5 offline give "ID:2,ID:5," followed by the formatted count message with 2.
        for (int i = 0; i < targedIds.size(); i++) {
            int id = targedIds.get(i);
            if (!ServerFactory.getInstance(mContext).isClientConnect(id)) {
                sb.append("ID:");
                sb.append(id);
                sb.append(",");
                count++;
            }
        }
        if (sb.length() > 0) {
            sb.append(String.format(MyApplication.getContext().getString(R.string.device_not_connect_sum), count));
            String message = sb.toString();
            ToastUtils.showLong(message);
        }

    }


    /**
     * The mode-change callback does nothing on this screen.
     */
    @Override
    public void onModeChangeListenser(int mode) {

    }

    /**
     * Handles an ID-card read. With the "ID2STUNUM" preference on, the card's ID number is used as
     * the student number; an existing row is reused, otherwise a TEMP grade and class student is
     * created and stored. With the preference off, a fresh TEMP student is always built and stored
     * with insertOrReplace, which replaces any stored row it conflicts with. greenDAO's unique()
     * expects at most one matching row.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventShenfen(IdCardMsg msg) throws DbException {
        Student student;
        if (SPUtils.getInstance().getBoolean("ID2STUNUM", false)) {
            //如果库里边有  本学生 数据直接拿来使用
            student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.eq(msg.getId_num())).unique();
            if (student == null) {

                student = new Student(msg);
                student.setGrade(Constant.TEMP);
                student.setClazz(Constant.TEMP);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
            }
        } else {
            student = new Student(msg);
            student.setGrade(Constant.TEMP);
            student.setClazz(Constant.TEMP);
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        }
        if (student != null) {
            addStudent(student);
        }
    }

    /**
     * 接收学号或学生信息
     *
     * @param stuid
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.tcl.navigator.hostchart")
    public void onEventStuid(String stuid) {
        // "start", in any letter case, acts as a press of the start button. Text beginning with
        // "{" is parsed by Gson into a JianKangKuaiCheUser, turned into a Student, stored and
        // added; malformed JSON makes Gson throw. Any other text is treated as a student number.
        if (stuid.toLowerCase().equals("start")) {
            onViewClicked(buttonStart);
        } else {
            if (stuid.startsWith("{")) {
                JianKangKuaiCheUser user = new Gson().fromJson(stuid, JianKangKuaiCheUser.class);
                Student s = user.makeStudent();
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                addStudent(s);
            } else {
                confirm(stuid);
            }

        }
    }

    /**
     * 新添加的学生
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_add")
    public void onEventadd(Student student) {
        // The student is stored before addStudent runs, so it stays in the database even if
        // addStudent rejects it.
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        addStudent(student);
    }

    /**
     * Both handlers switch the server back to mode 1. The failure handler also shows a toast
     * first; the two overloads are told apart by tag and parameter type.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update")
    public void onEventRec(byte[] data) {
        ServerFactory.getInstance(mContext).changeMode(1);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_failed")
    public void onEventRec(String msg) {
        ToastUtils.showShort("无线配置失败");
        ServerFactory.getInstance(mContext).changeMode(1);
    }


    public void addStudent(Student student) {
        // Checks run in this order: number format, capacity, retest, duplicate. Only after all
        // four pass is the student appended. The card sound plays once the format is valid, even
        // if a later check rejects the student.
        if (!StudentUtils.checkStuNum(student.stuNum)) {
            String msg = AppStyleUtils.getNumErrorMsg();
            ToastUtils.showShort(msg);
            SpeakUtils.broadcastHint(msg);
        } else {
            SoundManager.getSoundPool().pushCard();
            // A full list, for example four entries against a count of four, rejects the new
            // student and closes the face dialog when face input is in use.
            if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                ToastUtils.showShort(R.string.msg_reach_max_person_count);
                if (isUseFaceInput) {
                    closeMireFenFaceDialog();
                }
                return;
            }
            // When retests are not allowed, any stored score for this student number and project
            // name rejects the student and moves the input to the next number.
            if (!Machine.getInstance().isAllowRetest) {

                Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                        .where(ScoreDao.Properties.StuNum.eq(student.getStuNum()),
                                ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).unique();
                if (score != null) {
                    ToastUtils.showShort("该学生已经测试完毕");
                    autoCompleteInputNumPresenter.setNextStudentNum();
                    return;
                }
            }

            // Duplicates are found by stuNum only. The field is cleared, but the next-number
            // advance is not made.
            for (Student s : Machine.testStudents) {
                if (s.stuNum.equals(student.stuNum)) {
                    String msg = AppStyleUtils.getAlreadyInputMsg();
                    ToastUtils.showShort(msg);
                    SpeakUtils.broadcastHint(msg);
                    actvInputNum.setText("");
                    return;
                }
            }
            student.setSelectFlag(true);
            // serialNum -1 and serialNum2 null mark the student as unassigned, so
            // resetStudentSerialNum gives it the next free ID or trims it off the tail.
            student.serialNum = -1;
            student.serialNum2 = null;
            Machine.testStudents.add(student);
            boolean flag = resetStudentSerialNum();
            if (isUseFaceInput) {
                if (flag) {
                    closeMireFenFaceDialog();
                }
            }
            // The input moves to the next number only when no one was dropped for lack of an ID; a
            // drop also closes the face dialog.
            if (!flag) {
                autoCompleteInputNumPresenter.setNextStudentNum();
            }
            tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
            tvTipEntering.setVisibility(View.GONE);
        }
    }


    public void confirm(String stuNum) {
        // Empty input only prompts, and an invalid number clears the field. A valid number is
        // looked up in the Student table.
        if (TextUtils.isEmpty(stuNum)) {
            ToastUtils.showShort(AppStyleUtils.getInputNumMsg());
        } else if (!StudentUtils.checkStuNum(stuNum)) {
            actvInputNum.setText("");
            String msg = AppStyleUtils.getNumErrorMsg();
            ToastUtils.showShort(msg);
            SpeakUtils.broadcastHint(msg);
        } else {
            Student student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.eq(stuNum)).unique();
            if (student == null) {
                // For the three platform values listed, an unknown number is passed to
                // ICCardReaderPresenter.findStudentById, and nothing is added here. Other
                // platforms create and store a temporary student when temp students are allowed;
                // otherwise they warn and advance the input.
                switch (Machine.getInstance().platform) {
                    case "无锡":
                    case "菁菁达人":
                    case "重庆":
                        ICCardReaderPresenter.getInstance().findStudentById(stuNum);
                        break;
                    default:
                        if (Machine.getInstance().isAllowTemp()) {
                            //找不到学生的话 生成临时学生
                            student = StudentUtils.createTempStudent(stuNum);
                            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
                        } else {
                            ToastUtils.showShort(R.string.msg_not_found_student);
                            SpeakUtils.broadcastHint(getString(R.string.msg_not_found_student));
                            autoCompleteInputNumPresenter.setNextStudentNum();
                        }
                        break;
                }
            }
            if (student != null) {
                addStudent(student);
            }

        }
    }

    @OnClick({R.id.button_select_input, R.id.button_confirm, R.id.button_cancel, R.id.button_clear, R.id.button_entering, R.id.tv_test_setting, R.id.button_multi_start_test})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_select_input://选择学生
                // The dialog is cached between clicks, so earlier selections carry over until init
                // drops it.
                if (selectInputDialog == null) {
                    selectInputDialog = new SelectInputDialog(mContext, this);
                }
                selectInputDialog.show(this);
                break;
            case R.id.button_confirm://确认录入学号
                // The keyboard is hidden first, and the typed text is trimmed, so surrounding
                // spaces never reach the number check.
                if (KeyboardUtils.isSoftInputVisible(getHomeActivity())) {
                    KeyboardUtils.hideSoftInput(getHomeActivity());
                }
                String stuNum = actvInputNum.getText().toString().trim();
                confirm(stuNum);
                break;
            case R.id.button_cancel://取消录入学号
                actvInputNum.setText("");
                break;
            case R.id.button_clear://清空已录入名单
                // Clearing needs confirmation. It empties the list, resets the counter to "0/N"
                // and clears queued speech.
                new CommonDialog(mContext)
                        .setTitle(mContext.getString(R.string.ui_remove_all))
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                Machine.testStudents.clear();
                                multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
                                tvTipEntering.setVisibility(View.VISIBLE);
                                tvEnteringInfo.setText(String.format("%s/%s", 0, Machine.getInstance().testPersonCount));
                                SpeakUtils.clear();
                            }
                        });
                break;
            case R.id.button_multi_start_test:
                // Start checks run in order: a project is set, the list is not empty, the list is
                // within the person count, and the project controllers are bound. A missing
                // binding also re-enters multi-test mode so it can be retried.
                if (Machine.getInstance().project == null) {
                    ToastUtils.showShort(R.string.msg_not_found_match_project);
                } else if (Machine.testStudents.size() == 0) {
                    ToastUtils.showShort(R.string.msg_enter_test_persion);
                    SpeakUtils.broadcastHint(getString(R.string.msg_enter_test_persion));
                } else if (Machine.testStudents.size() > Machine.getInstance().testPersonCount) {
                    ToastUtils.showShort(R.string.msg_larger_max_persons);
                    SpeakUtils.broadcastHint(getString(R.string.msg_larger_max_persons));
                } else if (ProjectUtil.getControler().size() == 0) {
                    ToastUtils.showShort(R.string.msg_project_unbind);
                    SpeakUtils.broadcastHint(getString(R.string.msg_project_unbind));
                    ProjectUtil.getChangeTestMode().changeMultiTest(this);
                } else {
                    for (int i = 0; i < Machine.testStudents.size(); i++) {
                        Student s = Machine.testStudents.get(i);
                        //重新测试 需要把之前的成绩清零
                        s.correct = 0;
                        // Each student's correct count is zeroed and its score replaced with an
                        // empty one, so a rerun does not carry earlier results.
                        s.testScore = StudentUtils.createEmptyScore(s);
                    }

                    // The list is sent before the round starts; send433 returns at once if its
                    // preference is off.
                    send433(Machine.testStudents);
                    // Every project controller's count is set back to 1 before the test screen
                    // opens.
                    for (ProIml proIml : ProjectUtil.getControler().values()) {
                        proIml.setCurrentCount(1);
                    }
                    // The screen is chosen in this order: long-running devices; then
                    // SixMinuteWalkPro and XWCPro; then two project names; then a single test
                    // count, where BasketBallDribblingPro has its own screen; and otherwise the
                    // multi-round screen.
                    if (Machine.getInstance().isLongRunningDevice()) {
                        // 开始测试
                        showFragmentById(R.id.button_multi_test_long_running);
                    } else {
                        if (Machine.getInstance().deviceType == Constant.DeviceType.SixMinuteWalkPro || Machine.getInstance().deviceType == Constant.DeviceType.XWCPro) {
                            showFragmentById(R.id.button_multi_test_sixminute);
                        } else if (Machine.getInstance().projectName.equals("往返跑")) {

                            showFragmentById(R.id.button_multi_test_one_50_round);

                        } else if (Machine.getInstance().projectName.equals("400米疏散物资救援人")) {

                            showFragmentById(R.id.button_multi_test_one_30);

                        } else if (Machine.getInstance().testCount == 1) {
                            if (Machine.getInstance().deviceType == Constant.DeviceType.BasketBallDribblingPro) {
                                showFragmentById(R.id.button_multi_test_one_multi_timer);
                            } else {
                                showFragmentById(R.id.button_multi_test_one);
                            }

                        } else {
                            Log.e("台阶", "跳转");
                            showFragmentById(R.id.button_multi_test_more);
                        }

                    }


                }
                break;
            case R.id.button_entering:
                onEnteringClick();
                break;
            case R.id.tv_test_setting://测试设置
                new SettingDialog(mContext).show();
                break;
        }
    }

    /**
     * Does nothing in this class, so the entering button has no effect unless a subclass overrides
     * this.
     */
    protected void onEnteringClick() {

    }

    @Override
    public void onItemClick(Student student, CheckBox checkBox) {
        Machine.testStudents.remove(student);
        student.setSelectFlag(false);
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        checkBox.setChecked(false);
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
    }


    /**
     * Created on first use in onViewClicked and set to null by init when the previous screen is
     * home.
     */
    SelectInputDialog selectInputDialog;

    @Override
    public void onMultiSelectCallBack(List<Student> list) {
        // Incoming students are checked against the numbers already in the list. Clones are added
        // while there is room, each marked unassigned. Students that do not fit have the select
        // flag cleared on the dialog's own objects. One reassignment then covers the whole batch.
        Set<String> stuNumSet = new HashSet<>();
        for (Student s : Machine.testStudents) {
            stuNumSet.add(s.stuNum);
        }
        for (Student s : list) {
            if (!stuNumSet.contains(s.getStuNum())) {
                if (Machine.testStudents.size() < Machine.getInstance().testPersonCount) {
                    Student student = s.clone();
                    student.setSelectFlag(true);
                    student.serialNum = -1;
                    student.serialNum2 = null;
                    Machine.testStudents.add(student);
                } else {
                    s.setSelectFlag(false);
                }
            }
        }
        resetStudentSerialNum();
        autoCompleteInputNumPresenter.setNextStudentNum();
    }

    /**
     * 无线wifi初始化成功
     */
    @Override
    public void onWifiInitSuccess() {
        // After wireless init succeeds, the channel-lost mark is cleared and the targets are
        // rebuilt, which also re-enters multi-test mode.
        headlayout.setChannelLost(false);
        resetTargetIds();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onValueChange(Machine.getInstance().deviceType + "key_multi_test_client_ids");
        ProjectUtil.getChangeTestMode().changeMultiTest(this);
    }

    @Override
    public void onInputFinish(String num) {
        // Finishing an entry goes the same way as the confirm button, but only while the screen is
        // active.
        if (isActive) {
            onViewClicked(buttonConfirm);
        }

    }

    @Override
    public void onFindStudent(Student student) {
        // Students found by the card-reader presenter go straight to addStudent, with no further
        // lookup.
        addStudent(student);
    }

    @Override
    public void onFindStuNum(String stuNum) {
        // The number is always shown in the field. Only numbers of three characters or fewer, such
        // as "12", are confirmed at once; a longer one such as "1234567" waits for the user.
        actvInputNum.setText(stuNum);
        if (stuNum.length() <= 3) {
            onViewClicked(buttonConfirm);
        }
    }

    @Override
    public void onFindCard(String cardNum) {
        try {
            // The card number is matched with LIKE "%card%" and the first row is taken, so a
            // stored card that only contains the read value also matches. With no match, the card
            // number is put into the field. Any exception is caught, shown and logged.
            List<Student> students = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.CardNum.like("%" + cardNum + "%")).limit(1).list();
            Student student = null;
            if (students != null && students.size() > 0) {
                student = students.get(0);
            }
            if (student != null) {
                addStudent(student);
            } else {
                actvInputNum.setText(cardNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(e.toString());
            XLog.i(getClass().getSimpleName() + ",onFindCard Exception:" + e);
        }

    }

    @Override
    public long getSendPowerCmdInterval() {
        return 500;
    }

    @Override
    public void startFingerPush() {
        // Both finger commands are sent only when a FingerUtil instance exists; otherwise the call
        // does nothing.
        if (FingerUtil.getInstence() != null) {
            FingerUtil.getInstence().sendCmd((short) 293, 0);
        }
    }

    @Override
    public void stopFingerPush() {
        if (FingerUtil.getInstence() != null) {
            FingerUtil.getInstence().sendCmd((short) 304, 0);
        }
    }


    @Override
    public void onFindStuNumByFinger(String stuNum) {
        // Works like onFindStuNum, but plays the card sound first.
        SoundManager.getSoundPool().pushCard();
        actvInputNum.setText(stuNum);
        if (stuNum.length() <= 3) {
            onViewClicked(buttonConfirm);
        }
    }

    //自动录入相关
    protected long mAutoInputDelayTime = 4000;

    /**
     * Handles the delayed automatic input. Any queued copies are removed first, then all students
     * are loaded; incrementType 4 orders them by group number and then group index. Any students
     * already entered are cleared before refilling.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case AUTO_INPUT:
                    handler.removeMessages(AUTO_INPUT);

                    List<Student> list;
                    if (Machine.getInstance().incrementType == 4) {
                        list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().orderAsc(StudentDao.Properties.GroupNo, StudentDao.Properties.GroupIndex).list();
                    } else {
                        list = MyDBUtils.getDaoSession().getStudentDao().loadAll();
                    }
                    if (Machine.testStudents.size() > 0) {
                        XLog.i("auto input return, has students size:" + Machine.testStudents.size());
                        Machine.testStudents.clear();
                        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
                        tvTipEntering.setVisibility(View.VISIBLE);
                        tvEnteringInfo.setText(String.format("%s/%s", 0, Machine.getInstance().testPersonCount));
                    }
                    // When the tested-number set is as large as the student table, every student
                    // counts as done and nothing is added. Only sizes are compared here, not the
                    // members.
                    if (Machine.testedStuNumSet.size() == list.size()) {
                        return;
                    }
                    // Untested students are added in load order until the list reaches
                    // autoInputGroupCount. For example, with a group of 4 and students A to F,
                    // where A and B are tested, C, D, E and F are added. addStudent still applies
                    // its own checks and the person-count cap.
                    for (Student s : list) {
                        if (!Machine.testedStuNumSet.contains(s.stuNum)) {
                            if (Machine.testStudents.size() >= Machine.getInstance().autoInputGroupCount) {
                                return;
                            }
                            addStudent(s);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The message code for the automatic input, used when queueing, removing and handling it.
     */
    public static final int AUTO_INPUT = 0;


    @Override
    public void onCameraClick() {
        // The one listed platform value uses the in-app face dialog. A new dialog is built when
        // none exists or when camera permission is not granted. Other platforms start an activity
        // by action string, and startActivity throws if no activity handles that action.
        switch (Machine.getInstance().platform) {
            case "广州电信":
                if (faceRecognitionDialog == null || ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    faceRecognitionDialog = new FaceRecognitionDialog(mHomeActivity, this);
                }
                faceRecognitionDialog.show();

                break;
            default:
                Intent intent = new Intent("com.mirefen.face.recognition.activity.RecognizeActivity");
                startActivity(intent);
                break;
        }


    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_face_student")
    public void onFaceStudent(Student student) {
        // Any face dialog still showing is closed before the matched student is added.
        if (faceRecognitionDialog != null && faceRecognitionDialog.isShowing()) {
            faceRecognitionDialog.dismiss();
        }
        addStudent(student);
    }

    @Override
    public void onFaceCallBackStudentId(String stuNum) {

        // Sets isUseFaceInput so addStudent closes the face dialog when the list is full or a
        // student is dropped. The number then goes through onFindStuNum.
        isUseFaceInput = true;
        onFindStuNum(stuNum);

    }

    /**
     * Nothing is sent for an empty list or when the "433" preference is off. Writing runs on a
     * background task, and a failed write is logged and shown. A 32-character student
     * number is sent as 16 bytes; any other length sends 16 zero bytes.
     */
    public void send433(final List<Student> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (!SPUtils.getInstance().getBoolean("433", false)) {
            return;
        }
        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                // One student uses the 0x51 frame and several use 0x57. The single frame is
                // written once, followed by a 50 ms pause; the multi-student frame is written
                // twice, 1 s apart.
                if (list.size() == 1) {
                    Student s = list.get(0);
                    // 19 bytes hold two project-ID bytes, one mac byte and 16 number bytes. A
                    // project ID that decodes to more than two bytes overflows the buffer.
                    ByteBuffer buf = ByteBuffer.allocate(19);
                    buf.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));
                    // The mac value is parsed as a decimal byte, so it must be within -128..127. A
                    // NumberFormatException here, like any other failure in the task, goes to
                    // onError.
                    buf.put(Byte.parseByte(Machine.getInstance().mac));
                    if (s.getStuNum().length() == 32) {
                        buf.put(ConvertUtils.hexString2Bytes(s.getStuNum()));
                    } else {
                        buf.put(ConvertUtils.hexString2Bytes("00000000000000000000000000000000"));
                    }
                    SuoCmd cmd = new SuoCmd((byte) 0x51, buf.array());
                    Log.e("433", ConvertUtils.bytes2HexString(cmd.getBytes()));
                    LogUtil.writeData(ConvertUtils.bytes2HexString(cmd.getBytes()));
                    StepSerial.getInstence().write(cmd.getBytes());
                    Thread.sleep(50);
                } else {
                    int size = list.size();
                    // The size is 16 bytes per student plus four header bytes: project ID, mac and
                    // count. Three students, for example, give 3 × 16 + 4 = 52 bytes.
                    ByteBuffer buf = ByteBuffer.allocate(size * 16 + 4);
                    buf.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));
                    buf.put(Byte.parseByte(Machine.getInstance().mac));
                    // The count is sent as a single byte, so list sizes above 127 wrap into
                    // negative values.
                    buf.put((byte) size);
                    for (Student s : list) {
                        if (s.getStuNum().length() == 32) {
                            buf.put(ConvertUtils.hexString2Bytes(s.getStuNum()));
                        } else {
                            buf.put(ConvertUtils.hexString2Bytes("00000000000000000000000000000000"));
                        }
                    }
                    SuoCmd cmd = new SuoCmd((byte) 0x57, buf.array());
                    Log.e("433", ConvertUtils.bytes2HexString(cmd.getBytes()));
                    LogUtil.writeData(ConvertUtils.bytes2HexString(cmd.getBytes()));
                    StepSerial.getInstence().write(cmd.getBytes());
                    Thread.sleep(1000L);
                    Log.e("433", ConvertUtils.bytes2HexString(cmd.getBytes()));
                    StepSerial.getInstence().write(cmd.getBytes());
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // Failures are logged and shown in a toast; nothing is retried.
                XLog.e("433 send failed", ex);
                ToastUtils.showShort("433 发送失败: " + ex.getMessage());
            }
        };
        x.task().start(task);

    }
}
