/*
 * Runs a group test for every student in Machine.testStudents, each matched by serialNum to a
 * device controller from ProjectUtil.getControler(). Checking the header control box, or a
 * start-gun event, resets scores and binds each student to its controller. It then starts the test
 * at once or after a delay timer. Controller callbacks (updateUI, projectFinish, onFoul, exitFoul)
 * write per-round results into each Student.testScore and advance the shared finish counters.
 * Saving folds manual corrections into the final result and hands the list to SaveScorePresenter,
 * whose callbacks clear the list and return to the previous page. Subclasses supply the layout and
 * must build the adapter.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.peizheng.PZBody;
import com.mirefen.sport.bean.peizheng.PZResponse;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.common.IProjectFinishListener;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.ConfirmDeleteDialog;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.presenter.MultiTitleTimerPresenter;
import com.mirefen.sport.presenter.SaveScorePresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.step.StepUtil;
import com.mirefen.sport.usb.BaseServer;
import com.mirefen.sport.usb.IUSBServerModeChangeListenser;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.TestUtils;
import com.mirefen.sport.view.Headlayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class MultiTestFragment extends BaseFragment implements IUSBServerModeChangeListenser, Machine.OnSaveValueChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IProjectFinishListener, ConfirmDeleteDialog.ConfirmDeleteCallBack, MultiTitleTimerPresenter.OnCountDownTimerFinishListener, SaveScorePresenter.SaveScoreListener {
    /**
     * Bound by ButterKnife in onCreateView before initRecyclerView runs.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Set by the subclass in initRecyclerView; most handlers here call notify methods on it
     * without a null check, so it must exist before any test starts.
     */
    protected RecyclerView.Adapter recyclerViewAdapter;


    protected View layout;

    /**
     * Taken from the header in afterSetOnHeadClickListener and null before that; onHiddenChanged
     * guards against null, most other handlers do not.
     */
    protected CheckBox cbControl, cbSave;

    /**
     * Becomes true in projectFinish once every student is counted, or in onEventClient from
     * ProjectUtil.isAllFinished; reset() clears it. While true, onEventClient only forwards
     * commands and skips its finish checks.
     */
    protected boolean flagAllProFinished = false;
    /**
     * Finished results reported through projectFinish; zeroed on every start, cancel and gun
     * start, and compared with the number of students.
     */
    protected int testFinishSum = 0;
    /**
     * Rounds recorded as final (state 0) in updateUI; reaching the student count means every
     * student has a result for this run.
     */
    protected int finishCount = 0;
    ConfirmDeleteDialog mExitDialog;

    MultiTitleTimerPresenter titleTimerPresenter;
    SaveScorePresenter mSaveScorePresenter;

    /**
     * Timestamps written by startVideo and stopVideo and saved into each score's timeMap as
     * "start,end".
     */
    String testTime,endTime;
    protected DelayCountDownTimer delayStartTimer;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 时间偏移量
     */
    long timeOffset= SPUtils.getInstance().getLong("NETTIME",0);
    /**
     * Inflates and binds the layout, lets the subclass build the list, creates the save presenter,
     * then calls onHiddenChanged(false) itself so the first display runs the same header and
     * student setup as a later re-show.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(getLayoutId(), container, false);

        ButterKnife.bind(this, layout);

        initRecyclerView();
        // Forces software rendering for this whole view tree.
        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The presenter's listener is this fragment, so onSaveSuccess, onSaveFailed and
        // onWriteCardFailed arrive here.
        mSaveScorePresenter = new SaveScorePresenter(this);
        mSaveScorePresenter.setSaveScoreListener(this);
        Log.e("onHiddenChanged", "onHiddenChanged");
        onHiddenChanged(false);
        return layout;
    }

    /**
     * Back press has three outcomes: pending results go to the save dialog, a running test
     * (control checked) asks for confirmation, and an idle screen resets and leaves straight away.
     */
    @Override
    public void onGoBackClick(Headlayout head) {
        if (headlayout.btnSaveIsShow()) {
            onSaveClick();
        } else if (cbControl.isChecked()) {//判断是否在测试
            // The exit dialog is built once and reused; its tag is set on every show so onConfirm
            // can tell this dialog apart.
            if (mExitDialog == null) {
                mExitDialog = new ConfirmDeleteDialog(mContext);
                mExitDialog.setTitle(getString(R.string.msg_is_exit_test));
            }
            mExitDialog.setTag(getString(R.string.tag_exit_test));
            mExitDialog.show(this);

        } else {
            resetAll();
            showPreviousFragment();//返回之前一级页面
            recyclerViewAdapter.notifyDataSetChanged();
            // For the step device the step helper is cancelled and then readied again after
            // leaving.
            if (Machine.getInstance().deviceType == Constant.DeviceType.StepPro) {
                StepUtil.cancel();
                StepUtil.ready();
            }
        }
    }

    /**
     * Confirmed exit from a running test: closes the project timer, sets status 4 as the cancel
     * path in onCheckedChanged does, resets, calls startTest and returns. For the two platform
     * values it also records the end timestamp.
     */
    @Override
    public void onConfirm() {
        //执行考试取消
        ProjectUtil.closeTimer();
        ProjectUtil.setStatus(4);
        resetAll();
        ProjectUtil.startTest();
        showPreviousFragment();//返回之前一级页面
        recyclerViewAdapter.notifyDataSetChanged();

        switch (Machine.getInstance().platform) {
            case "健康快车":
            case "健康快车演示":
                stopVideo();
                break;
        }
    }

    /**
     * Detaches this fragment from every controller and frees it, then clears the foul flags,
     * finish flag and currentQs of every student. Scores are left untouched; reset() is what
     * clears them.
     */
    public void resetAll() {
        if (titleTimerPresenter != null) {
            titleTimerPresenter.resetTitle();
        }
        // Iterates all controllers, not only the ones bound to students, so no finish callback can
        // reach this fragment afterwards.
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            proIml.setProjectFinishListener(null);
            proIml.setTestState(ProIml.Status.FREE);
        }

        for (Student s : Machine.testStudents) {
            s.flagFoul1 = false;
            s.flagFoul2 = false;
            s.flagFoul3 = false;
            s.isFinish = false;
            s.currentQs = 0;
        }
        cbControl.setText(getString(R.string.ui_control_multi_start));
    }

    /**
     * Does nothing with the click.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Runs on every show and hide. Both cases first reset the header control box to unchecked and
     * enabled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        headlayout.hideMultiStart(hidden);
        // The listener is removed around setChecked(false) so resetting the box does not fire
        // onCheckedChanged and run the cancel path.
        headlayout.getCbMultiControl().setOnCheckedChangeListener(null);
        headlayout.getCbMultiControl().setChecked(false);
        headlayout.getCbMultiControl().setEnabled(true);
        headlayout.getCbMultiControl().setOnCheckedChangeListener(this);

        if (!hidden ) {
            if (mHomeActivity != null)
                mHomeActivity.setHeadTitle(Machine.getInstance().projectName);

            // On show, every student is marked unfinished with foul flags cleared, so results from
            // a previous run no longer count as finished.
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student student = Machine.testStudents.get(i);

                // 把学生状态全部设置为未完成
                student.isFinish = false;
                student.flagFoul1 = false;
                student.flagFoul2 = false;
                student.flagFoul3 = false;

                // Device status from the server map: a lost device stays shown as lost and a
                // stopped one is shown as ready to start; any other or missing status leaves the
                // icon unchanged.
                Integer statusId = BaseServer.statusMap.get(student.serialNum);
                if (statusId != null) {
                    switch (statusId) {
                        case R.drawable.ic_multi_lost:
                            student.testStatusId = R.drawable.ic_multi_lost;
                            break;
                        case R.drawable.ic_multi_stop:
                            student.testStatusId = R.drawable.ic_multi_start;
                            break;
                    }
                }
            }

            if (recyclerViewAdapter != null)
                recyclerViewAdapter.notifyDataSetChanged();

            // Every controller's interval is set to 200 each time the screen is shown.
            for (ProIml iml : ProjectUtil.getControler().values()) {
                iml.setInterval(200);
            }

            if (cbControl != null) {
                cbControl.setEnabled(true);
                cbControl.setOnCheckedChangeListener(this);
            }

            if (cbSave != null) {
                cbSave.setOnCheckedChangeListener(this);
            }
        } else {
            // 隐藏时停止延时任务
            closeDelayTimer();
            if (titleTimerPresenter != null) {
                titleTimerPresenter.closeTimer();
            }
        }
    }

    /**
     * Configures the header once it has a listener. A title timer presenter is created only when
     * titleTimeMode is nonzero and the device is not the basketball dribbling type; otherwise the
     * presenter stays null and every timer call in this class is skipped.
     */
    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        Log.e("afterSetOnHead", "afterSetOnHeadClickListener");
        super.afterSetOnHeadClickListener(head);

        headlayout.hideMultiStart(false);
        if (Machine.getInstance().titleTimeMode != 0) {
            if (Machine.getInstance().deviceType == Constant.DeviceType.BasketBallDribblingPro) {
                headlayout.setTitle(Machine.getInstance().projectName);
            } else {
                titleTimerPresenter = new MultiTitleTimerPresenter(this, headlayout);
                titleTimerPresenter.setCountDownTimerFinishListener(this);
            }
        } else {
            headlayout.setTitle(Machine.getInstance().projectName);
        }

        // The control and save boxes are the header's own views; both report to onCheckedChanged
        // and are told apart by view id.
        cbControl = headlayout.getCbMultiControl();
        cbControl.setOnCheckedChangeListener(this);

        cbSave = headlayout.getCheckBoxSave();
        cbSave.setOnCheckedChangeListener(this);

        cbControl.setText("开始");

        // Must run after cbControl is assigned, because autoStart later checks it.
        autoStart();
    }


    /**
     * Keys that begin with digits have the first digit run stripped before matching, e.g.
     * "3key_test_count" becomes "key_test_count"; all of those cases do nothing. Of the other keys
     * only key_score_type has an effect, reloading the automatic score table.
     */
    @Override
    public void onValueChange(String key) {
        if (key.matches("^\\d+.*")) {
            String countKey = key.replaceFirst("\\d+", "");
            switch (countKey) {
                case "key_test_count":
                    break;
                case "key_person_count":
                    break;
                case "key_goback_count":
                    break;
                case "key_foul_device_count":
                    break;
                case "key_test_time":
                    break;
                case "key_multi_test_client_ids":
                    break;
            }
        } else {
            switch (key) {
                case "key_score_type":
                    ScoreUtils.loadAutoScore();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onModeChangeListenser(int mode) {
    }

    /*
     * 解析从usb客户端发过来的命令
     */
    @Override
    public void onEventClient(Command cmd) {
        ProjectUtil.dealData(cmd);
        if (flagAllProFinished) {
            return;
        }

        flagAllProFinished = ProjectUtil.isAllFinished();
        // One finished controller is enough to show the final save button.
        for (ProIml pro : ProjectUtil.getControler().values()) {
            if (pro.isFinished()) {
                headlayout.showFinalSave();
                break;
            }
        }

        // When every student is counted as finished, only the first controller returned by the
        // map's iteration is checked. If its current round is at most testCount (e.g. round 2 of
        // 2), the control box is unchecked without firing the cancel path and relabelled for a new
        // start.
        if (testFinishSum == Machine.testStudents.size()) {
            // 只检查第一个项目
            for (ProIml pro : ProjectUtil.getControler().values()) {
                boolean showStartFlag = pro.getCurrentCount() <= Machine.getInstance().testCount;
                if (showStartFlag) {
                    cbControl.setOnCheckedChangeListener(null);
                    cbControl.setChecked(false);
                    cbControl.setOnCheckedChangeListener(this);
                    cbControl.setText(getString(R.string.ui_control_multi_start));
                }
                break;
            }
        }
    }

    /**
     * Announces the end of a run. Device type 4 gets a spoken per-student summary and every other
     * type a generic save reminder. It then shows the final save when all projects finished, stops
     * the title timer, hides loading and refreshes the list.
     */
    protected final void testOnFinished() {
        if (Machine.getInstance().deviceType != 4) {
            ToastUtils.showShort(getString(R.string.msg_test_finish_save_score));
            SpeakUtils.broadcastHint(getString(R.string.msg_test_finish_save_score));
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student s = Machine.testStudents.get(i);
                // Students with no score or no result are left out of the summary.
                if (s.testScore == null || s.testScore.res == null) {
                    continue;
                }
                if (Machine.getInstance().projectName.equals("往返跑")) {
                    // For the shuttle run only results containing ':' are spoken. The first five
                    // characters are split, e.g. "01:23.45" gives "01" and "23", read as minutes 1
                    // (parsed to drop the leading zero) and seconds 23. Results must have at least
                    // five characters.
                    if (s.testScore.res.contains(":")) {
                        String[] times = s.testScore.res.substring(0, 5).split(":");
                        sb.append(s.name);
                        sb.append(",");
                        sb.append(Integer.parseInt(times[0]) + "");
                        sb.append("分");
                        sb.append(times[1]);
                        sb.append("秒");
                        sb.append(",");
                    }
                } else {
                    // Other projects read as "name,result unit," for each student, joined into one
                    // string.
                    sb.append(s.name);
                    sb.append(",");
                    sb.append(s.testScore.res);
                    sb.append(Machine.getInstance().project.unit);
                    sb.append(",");
                }
            }
            SpeakUtils.broadcastHint(sb.toString());
        }

        if (flagAllProFinished) {
            headlayout.showFinalSave();//显示保存
        }
        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();//关闭计时
        }
        hideLoading();

        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Handles both header boxes. The control box starts or cancels a run and the save box gathers
     * unfinished students and saves.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {


            case R.id.cb_multi_control:     //多类型

                // Counters are zeroed for both start and cancel, and any speech in progress is
                // stopped.
                testFinishSum = 0;
                finishCount = 0;
                SpeakUtils.stopSpeak();
                if (isChecked) {
                    // Early returns here leave TestUtils.startMultiTest uncalled.
                    if (Machine.getInstance().project == null || Machine.getInstance().getDeviceType() == 0) {
                        ToastUtils.showShort(R.string.msg_not_found_match_project);
                        return;
                    }

                    if (ProjectUtil.getControler().size() == 0) {
                        ToastUtils.showShort(R.string.msg_project_unbind);
                        return;
                    }

                    // reset() clears the rounds that will be retested and refreshes the list
                    // before the students are bound.
                    reset();

                    ProjectUtil.closeTimer();
                    if (Machine.getInstance().isShowToLed) {
                        LEDUtil.write(MyApplication.getContext().getString(R.string.msg_start_test));
                    }

                    // Stays 1 when no student has a controller; otherwise it ends up holding the
                    // current round of the last matched controller and picks the spoken start
                    // message.
                    int count = 1;
                    for (int i = 0; i < Machine.testStudents.size(); i++) {
                        Student student = Machine.testStudents.get(i);
                        student.testIndex = i;
                        student.correct = 0;
                        // A student's serialNum selects its controller, so students without a
                        // controller are skipped and get no status change.
                        int targetId = student.serialNum;
                        ProIml proIml = ProjectUtil.getControler().get(targetId);
                        if (proIml == null) {
                            continue;
                        }
                        count = proIml.getCurrentCount();
                        proIml.setProjectFinishListener(this);
                        proIml.bindView(targetId, i, this);

                        Integer statusId = BaseServer.statusMap.get(targetId);
                        // A student's icon shows lost only if the server map reports its device as
                        // lost; every other status shows start.
                        int proStatusId = R.drawable.ic_multi_start;
                        if (statusId != null && statusId == R.drawable.ic_multi_lost) {
                            proStatusId = R.drawable.ic_multi_lost;
                        }
                        // A controller holds at most two students. If both slots are already
                        // filled, both are only re-marked. An empty controller starts this student
                        // as its first, for round 1 up to testCount. A controller with one student
                        // takes this one as its second.
                        if (proIml.getStudent2() != null) {
                            proIml.getStudent().testStatusId = proStatusId;
                            proIml.getStudent2().testStatusId = proStatusId;
                        } else if (proIml.getStudent() == null) {
                            student.testStatusId = proStatusId;
                            proIml.startTestStudent(student, 1, Machine.getInstance().testCount);
                        } else {
                            student.testStatusId = proStatusId;
                            proIml.setStudent2(student);
                        }

                    }

                    // Status 1 is set before any start path, delayed or immediate.
                    ProjectUtil.setStatus(1);

                    // The foul check runs only for the 50 m run project with isCheckFoul set, and
                    // it reports back through onFoul, exitFoul and checkHasFoul.
                    if (Machine.getInstance().projectName.equals("50米跑")) {
                        // 判断是否犯规
                        if (Machine.getInstance().isCheckFoul) {
                            ProjectUtil.startRunning50FoulCheck(this);
                        }

                    }

                    // With delayed start the start sound plays and the test begins in
                    // onDelayStartFinish once the configured delay elapses.
                    if (Machine.getInstance().isDelayStart()) {

                        SoundManager.getSoundPool().playStart(Machine.getInstance().soundStartId);

                        delayStart();//内部获取延迟参数

                    } else {
                        // Round 1 uses the plain start message; later rounds use the formatted
                        // round message, e.g. count 2 fills the format with 2.
                        if (count == 1) {
                            SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.msg_start_test));
                        } else {
                            String fm = MyApplication.getContext().getString(R.string.msg_fm_test_index);
                            String countMsg = String.format(fm, count);
                            SpeakUtils.broadcastHint(countMsg);
                        }

                        ProjectUtil.startTest();

                        // In the immediate path title modes 1 and 7 count up, mode 2 counts down,
                        // and other modes start nothing here. Modes 5 to 7 are handled in
                        // onDelayStartFinish and modes 3, 4 and 7 in startTimer().
                        if (titleTimerPresenter != null) {
                            switch (Machine.getInstance().titleTimeMode) {
                                case 1:
                                case 7:
                                    titleTimerPresenter.startTimer();
                                    break;
                                case 2:
                                    titleTimerPresenter.startCountDownTimer();
                                    break;
                                case 0:
                                default:
                                    break;
                            }
                        }
                        // The immediate path relabels the box to cancel here; the delayed path
                        // does it in onDelayStartFinish.
                        cbControl.setText(R.string.ui_control_multi_cancel);
                    }

                    XLog.i("-------------------------------------multi start test,interval:" + Machine.getInstance().interval);
                    // For the two platform values the start timestamp is recorded for the saved
                    // timeMap.
                    switch (Machine.getInstance().platform) {
                        case "健康快车":
                        case "健康快车演示":
                            startVideo();
                            break;
                    }
                } else {

                    XLog.i("-------multi cancel click");


                    // Cancel path: clears the title, closes the project timer and sets status 4
                    // before freeing the controllers.
                    if (titleTimerPresenter != null) {
                        titleTimerPresenter.resetTitle();
                    }

                    ProjectUtil.closeTimer();
                    ProjectUtil.setStatus(4);

                    // 如果是两人，则重置他们

                    if (Machine.getInstance().isTowDetectDevice() && Machine.getInstance().testCount == 1) {
                        for (ProIml proIml : ProjectUtil.getControler().values()) {
                            proIml.setProjectFinishListener(null);
                            proIml.setTestState(ProIml.Status.FREE);
                            proIml.setStudent(null, null);
                        }
                    } else {

                        for (ProIml proIml : ProjectUtil.getControler().values()) {
                            proIml.setProjectFinishListener(null);
                            proIml.setTestState(ProIml.Status.FREE);
                        }
                    }


                    // Every student goes back to the start icon with currentQs cleared; scores are
                    // left untouched.
                    for (Student s : Machine.testStudents) {
                        s.testStatusId = R.drawable.ic_multi_start;
                        s.currentQs = 0;
                    }
                    ProjectUtil.startTest();


                    cbControl.setText(getString(R.string.ui_control_multi_start));


                    switch (Machine.getInstance().platform) {
                        case "健康快车":
                        case "健康快车演示":
                            stopVideo();
                            break;
                    }
                }
                // Reached after both a completed start and a cancel.
                TestUtils.startMultiTest();
                break;


            // Collects unfinished students as "number-name," entries, using serialNum2 on
            // two-detector devices and serialNum otherwise, e.g. "3-Name,".
            case R.id.cb_multi_save: {
                StringBuffer sb = new StringBuffer();
                int count = 0;
                if (Machine.getInstance().isTowDetectDevice()) {
                    for (int i = 0; i < Machine.testStudents.size(); i++) {
                        Student student = Machine.testStudents.get(i);
                        if (!student.isFinish) {
                            count++;
                            sb.append(student.serialNum2);
                            sb.append("-");
                            sb.append(student.getName());
                            sb.append(",");
                        }
                    }
                } else {
                    for (int i = 0; i < Machine.testStudents.size(); i++) {
                        Student student = Machine.testStudents.get(i);
                        if (!student.isFinish) {
                            count++;
                            sb.append(student.serialNum);
                            sb.append("-");
                            sb.append(student.getName());
                            sb.append(",");
                        }
                    }
                }

                //记录结束时间
                stopVideo();
                //添加成绩的视频时间点信息
                for(Student s:Machine.testStudents){
                    // Assumes every student already has a testScore, which reset() creates at
                    // start.
                    s.testScore.timeMap=testTime+","+endTime;
                }

                // With unfinished students, saving waits for confirmation and applies manual
                // corrections first; with none, the list is saved as it stands without
                // updateManualCorrectScore.
                if (count > 0) {
                    String msg = String.format(MyApplication.getContext().getString(R.string.fm_total_not_get_score_person),
                            count, sb.toString());
                    new CommonDialog(mContext)
                            .setTitle(mContext.getString(R.string.ui_save_confirm))
                            .setTip(msg)
                            .show(new CommonDialog.ConfirmCallBack() {
                                @Override
                                public void onConfirm() {
                                    XLog.i("-------multi save2:" + msg);
                                    updateManualCorrectScore();
                                    mSaveScorePresenter.saveScore(Machine.testStudents);
                                }

                            });
                } else {
                    XLog.i("-------multi save1");
                    mSaveScorePresenter.saveScore(Machine.testStudents);
                }
            }

        }
    }

    @Override
    public void onSaveClick() {
        new CommonDialog(mContext)
                .setTitle(mContext.getString(R.string.ui_save_confirm))
                .setTip(MyApplication.getContext().getString(R.string.msg_confirm_save_score))
                .show(new CommonDialog.ConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        XLog.i("-------onSaveClick");
                        headlayout.hideSave();
                        updateManualCorrectScore();
                        stopVideo();
                        //添加成绩的视频时间点信息
                        for(Student s:Machine.testStudents){
                            s.testScore.timeMap=testTime+","+endTime;
                        }
                        mSaveScorePresenter.saveScore(Machine.testStudents);
                    }

                });
    }

    /**
     * Prepares results before saving, in three stages. Long-running and device-type-4 tests blank
     * the results of unfinished students. Then, only when corrections are supported, each
     * unfinished student's manual correction is folded into the current round and the final res is
     * chosen from the numeric rounds.
     */
    public void updateManualCorrectScore() {
        // Long-running tests keep no partial result: every unfinished student's res and res1
        // become empty.
        if (Machine.getInstance().isLongRunning) {
            int count = 0;
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student s = Machine.testStudents.get(i);
                if (!s.isFinish) {
                    count++;
                    XLog.i("--reset to zero stuNum:" + s.stuNum + ",name:" + s.name + ",sex:" + s.sex +
                            ",res1:" + s.testScore.res1 + ",currentQs:" + s.currentQs);
                    s.testScore.res = "";
                    s.testScore.res1 = "";
                }
            }
            if (count > 0) {
                XLog.i("reset " + count + " score to empty,boyCycles:" + Machine.getInstance().boyCycles + ",girlCycles:" + Machine.getInstance().girlCycles);
            }
        }

        // Device type 4 applies the same blanking, logging the go-back count instead of the cycle
        // counts.
        if (Machine.getInstance().deviceType == 4) {
            int count = 0;
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student s = Machine.testStudents.get(i);
                if (!s.isFinish) {
                    count++;
                    XLog.i("--reset to zero stuNum:" + s.stuNum + ",name:" + s.name +
                            ",res1:" + s.testScore.res1 + ",currentQs:" + s.currentQs);
                    s.testScore.res = "";
                    s.testScore.res1 = "";
                }
            }
            if (count > 0) {
                XLog.i("reset " + count + " score to empty,gobackCount:" + Machine.getInstance().gobackCount);
            }
        }


        if (!Machine.getInstance().isSupportCorrect) {
            return;
        }

        XLog.i("update manual correct score...");

        for (int i = 0; i < Machine.testStudents.size(); i++) {
            Student s = Machine.testStudents.get(i);
            ProIml proIml = ProjectUtil.getControler().get(s.serialNum);
            // A student without a controller is treated as being in round 1.
            int currentCount = 1;
            if (proIml != null)
                currentCount = proIml.getCurrentCount();

            // Finished students are skipped because updateUI already set their res.
            if (s.isFinish) {
                continue;
            }

            // 加入手动修订。
            if (s.correct != 0) {
                int n;
                switch (currentCount) {
                    case 1:
                        XLog.i("update stuNum:" + s.stuNum + ",res1:" + s.testScore.res1 + ",correct:" + s.correct);
                        if (TextUtils.isEmpty(s.testScore.res1)) {
                            s.testScore.res1 = String.valueOf(s.correct < 0 ? 0 : s.correct);
                        } else {
                            if (MyRegexUtils.checkIsDigit(s.testScore.res1)) {
                                n = Integer.parseInt(s.testScore.res1);
                                n += s.correct;
                                s.testScore.res1 = String.valueOf(n < 0 ? 0 : n);
                            }
                        }
                        s.testScore.res = s.testScore.res1;
                        break;

                    case 2:
                        XLog.i("update stuNum:" + s.stuNum + ",res1:" + s.testScore.res1 + ",res2:" + s.testScore.res2 + ",correct:" + s.correct);
                        if (TextUtils.isEmpty(s.testScore.res2)) {
                            s.testScore.res2 = String.valueOf(s.correct < 0 ? 0 : s.correct);
                        } else {
                            if (MyRegexUtils.checkIsDigit(s.testScore.res2)) {
                                n = Integer.parseInt(s.testScore.res2);
                                n += s.correct;
                                s.testScore.res2 = String.valueOf(n < 0 ? 0 : n);
                            }
                        }

                        // Round 2 keeps the larger of the two rounds when both are numeric, e.g.
                        // "8" and "11" give "11"; otherwise res2 is used as is.
                        if (MyRegexUtils.checkIsDigit(s.testScore.res1) && MyRegexUtils.checkIsDigit(s.testScore.res2)) {
                            s.testScore.res = String.valueOf(Math.max(Integer.parseInt(s.testScore.res1),
                                    Integer.parseInt(s.testScore.res2)));
                        } else {
                            s.testScore.res = s.testScore.res2;
                        }

                        break;

                    case 3:
                        XLog.i("update stuNum:" + s.stuNum + ",res1:" + s.testScore.res1 + ",res2:" + s.testScore.res2 + ",res3:" + s.testScore.res3 + ",correct:" + s.correct);
                        if (TextUtils.isEmpty(s.testScore.res3)) {
                            s.testScore.res3 = String.valueOf(s.correct < 0 ? 0 : s.correct);
                        } else {
                            if (MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                n = Integer.parseInt(s.testScore.res3);
                                n += s.correct;
                                s.testScore.res3 = String.valueOf(n < 0 ? 0 : n);
                            }
                        }

                        // Round 3 takes the maximum over the non-empty numeric rounds, skipping an
                        // empty res1 or res2. For example, "10", "" and "14" give "14". If any
                        // compared value is not numeric, res3 is used.
                        if (TextUtils.isEmpty(s.testScore.res1)) {
                            if (MyRegexUtils.checkIsDigit(s.testScore.res2) && MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                s.testScore.res = String.valueOf(Math.max(Integer.parseInt(s.testScore.res2),
                                        Integer.parseInt(s.testScore.res3)));
                            } else {
                                s.testScore.res = s.testScore.res3;
                            }
                        } else if (TextUtils.isEmpty(s.testScore.res2)) {
                            if (MyRegexUtils.checkIsDigit(s.testScore.res1) && MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                s.testScore.res = String.valueOf(Math.max(Integer.parseInt(s.testScore.res1),
                                        Integer.parseInt(s.testScore.res3)));
                            } else {
                                s.testScore.res = s.testScore.res3;
                            }
                        } else {//这里是取最高的成绩的
                            if (MyRegexUtils.checkIsDigit(s.testScore.res1) && MyRegexUtils.checkIsDigit(s.testScore.res2)
                                    && MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                s.testScore.res = String.valueOf(Math.max(
                                        Math.max(
                                                Integer.parseInt(s.testScore.res1),
                                                Integer.parseInt(s.testScore.res2)
                                        ), Integer.parseInt(s.testScore.res3)));
                            } else {
                                s.testScore.res = s.testScore.res3;
                            }
                        }
                        break;
                }
                // The correction is cleared once applied, so a second call does not add it again.
                s.correct = 0;
                XLog.i("correct stuNum:" + s.stuNum + ",res:" + s.testScore.res);
            } else {
                // Without a correction the same round-based choice is made from the recorded
                // values. A round count above 3 leaves res unchanged.
                switch (currentCount) {
                    case 1:
                        s.testScore.res = s.testScore.res1;
                        break;
                    case 2:
                        if (MyRegexUtils.checkIsDigit(s.testScore.res1) && MyRegexUtils.checkIsDigit(s.testScore.res2)) {//这个检测文本是否是数字
                            s.testScore.res = String.valueOf(Math.max(Integer.parseInt(s.testScore.res1),
                                    Integer.parseInt(s.testScore.res2)));
                        } else {
                            s.testScore.res = s.testScore.res2;
                        }
                        break;
                    case 3:
                            if (TextUtils.isEmpty(s.testScore.res1)) {
                                if (MyRegexUtils.checkIsDigit(s.testScore.res2) && MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                    s.testScore.res = String.valueOf(Math.max(Integer.parseInt(s.testScore.res2),
                                            Integer.parseInt(s.testScore.res3)));
                                } else {
                                    s.testScore.res = s.testScore.res3;
                                }
                            } else if (TextUtils.isEmpty(s.testScore.res2)) {
                                if (MyRegexUtils.checkIsDigit(s.testScore.res1) && MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                    s.testScore.res = String.valueOf(Math.max(Integer.parseInt(s.testScore.res1),
                                            Integer.parseInt(s.testScore.res3)));
                                } else {
                                    s.testScore.res = s.testScore.res3;
                                }
                            } else {//这里是取最高的成绩的
                                if (MyRegexUtils.checkIsDigit(s.testScore.res1) && MyRegexUtils.checkIsDigit(s.testScore.res2)
                                        && MyRegexUtils.checkIsDigit(s.testScore.res3)) {
                                    s.testScore.res = String.valueOf(Math.max(
                                            Math.max(
                                                    Integer.parseInt(s.testScore.res1),
                                                    Integer.parseInt(s.testScore.res2)
                                            ), Integer.parseInt(s.testScore.res3)));
                                } else {
                                    s.testScore.res = s.testScore.res3;
                                }
                            }
                        break;
                }
            }
        }
    }

    /**
     * Called by the controllers for each reading. datas[0] is stored in the slot for the current
     * round (1 to 3), unless that round is marked foul, in which case nothing changes. State 0
     * marks the reading final; any other state only marks the row in progress.
     */
    @Override
    public void updateUI(int path, int currentCount, int studentIndex, String[] datas, int state) {
        // Empty data and indexes past the student list are ignored, so late callbacks after the
        // list is cleared do nothing.
        if (datas == null || datas.length <= 0) {
            return;
        }
        if (studentIndex >= Machine.testStudents.size()) {
            return;
        }

        Student student = Machine.testStudents.get(studentIndex);
        student.currentCount = currentCount;
        switch (currentCount) {
            case 1:
                // A foul round returns before the list refresh, so the row keeps showing its
                // previous value.
                if (student.flagFoul1) {
                    return;
                }
                student.testScore.res1 = datas[0];
                break;

            case 2:
                if (student.flagFoul2) {
                    return;
                }
                student.testScore.res2 = datas[0];
                break;

            case 3:
                if (student.flagFoul3) {
                    return;
                }

                student.testScore.res3 = datas[0];
                break;
        }

        if (state == 0) {
            /*
             * 去掉成绩前面的"00:"
             */
            String myscore;
            // A leading "00:" is stripped, e.g. "00:12.34" becomes "12.34".
            if (datas[0].startsWith("00:")) {
                myscore = datas[0].substring(3, datas[0].length());
            } else {
                myscore = datas[0];
            }

            // In best mode, round 1 sets bestRes and later rounds keep the lower value when
            // isGetMinScore is set, or the higher one otherwise.
            if (Machine.getInstance().isBest() && MyRegexUtils.checkIsValue(myscore)) {
                float currScore = Float.parseFloat(myscore);
                if (currentCount == 1) {
                    student.testScore.bestRes = currScore;
                } else {
                    if (Machine.getInstance().isGetMinScore) {
                        student.testScore.bestRes = (currScore < student.testScore.bestRes) ? currScore : student.testScore.bestRes;
                    } else {
                        student.testScore.bestRes = (currScore > student.testScore.bestRes) ? currScore : student.testScore.bestRes;
                    }
                }

                //去掉成绩后面的点和0
                student.testScore.res = String.valueOf(student.testScore.bestRes).replaceAll("\\.0+$", "");
            } else {
                student.testScore.res = myscore;
            }

            XLog.i("--stuNum:" + student.stuNum + ",currentCount:" + currentCount + ",res:" + myscore);

            // A final reading marks the student finished for this run, which makes the save
            // dialogs and updateManualCorrectScore skip them.
            student.testStatusId = R.drawable.ic_multi_save;
            student.isFinish = true;
            student.testStatus = MyApplication.getContext().getString(R.string.is_connect);
            // On the last configured round the final save appears and testOnFinished runs when the
            // last student reports. On earlier rounds the plain save appears, and when every
            // student has reported the control box is unchecked, which runs the cancel path
            // through its listener.
            if (currentCount == Machine.getInstance().testCount) {
                headlayout.showFinalSave();
                finishCount++;
                if (finishCount == Machine.testStudents.size()) {
                    testOnFinished();
                }

            } else {
                headlayout.showSave();
                finishCount++;
                if (finishCount == Machine.testStudents.size()) {// 全部考完了
                    cbControl.setChecked(false);
                } else {
                    headlayout.hideMultiStart(false);
                }
            }

            // The LED shows "serialNum2|score", or "path|score" when serialNum2 is null, held for
            // 2000.
            if (Machine.getInstance().isShowToLed) {
                LEDUtil.showHold(String.format("%s%s",
                        (student.serialNum2 != null ? student.serialNum2 : path) + "|", myscore), 2000);
            }

        } else {
            // 测试中未完成状态
            if (!student.isFinish) {
                // Finished students keep their save icon; only unfinished ones show in progress.
                student.testStatus = MyApplication.getContext().getString(R.string.connecting);
                student.testStatusId = R.drawable.ic_multi_stop;
            }
        }
        recyclerViewAdapter.notifyItemChanged(studentIndex);
    }

    /**
     * Refreshes a single row, for the student's own index only when it is inside the current list.
     */
    @Override
    public void updateUI(Student student) {
        if (recyclerViewAdapter != null && student.testIndex < Machine.testStudents.size())
            recyclerViewAdapter.notifyItemChanged(student.testIndex);
    }


    /**
     * EventBus event on the main thread that refreshes one row; it is received only while the
     * fragment is registered between onResume and onPause.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_multi_send_cmd")
    public void sendLog(int index) {
        if (index >= Machine.testStudents.size()) {
            return;
        }
        recyclerViewAdapter.notifyItemChanged(index);
    }

    /**
     * May be called off the main thread, so testOnFinished is posted to the UI thread. For
     * two-detector devices with one round, each student attached to the finishing controller
     * counts, e.g. a controller with two students adds 2; otherwise each call adds 1.
     */
    @Override
    public void projectFinish(int targedId) {

        if (Machine.getInstance().isTowDetectDevice() && Machine.getInstance().testCount==1) {
            ProIml proIml = ProjectUtil.getControler().get(targedId);
            if (proIml.getStudent() != null) testFinishSum++;
            if (proIml.getStudent2() != null) testFinishSum++;
        } else {
            testFinishSum++;
        }
        // If updateUI has already counted every student, testOnFinished has run from there and is
        // not run again.
        if (finishCount == Machine.testStudents.size()) {
            return;
        }

        if (testFinishSum == Machine.testStudents.size()) {
            flagAllProFinished = true;
            MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testOnFinished();
                }
            });
        }
    }


    /**
     * Creates an empty score for students without one. Otherwise it clears the rounds from
     * testCount onward: 1 clears all three, 2 keeps res1, 3 keeps res1 and res2. Any other
     * testCount clears nothing. It then stops the title timer and clears the all-finished flag.
     */
    protected void reset() {
        for (Student student : Machine.testStudents) {
            if (student.testScore == null) {
                student.testScore = StudentUtils.createEmptyScore(student);
            } else {
                switch (Machine.getInstance().testCount) {
                    case 1:
                        student.testScore.res1 = "";
                        student.testScore.res2 = "";
                        student.testScore.res3 = "";
                        break;

                    case 2:
                        student.testScore.res2 = "";
                        student.testScore.res3 = "";
                        break;

                    case 3:
                        student.testScore.res3 = "";
                        break;
                }
            }
        }

        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();
        }
        flagAllProFinished = false;
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * When the title countdown ends, loading is shown and a refresh is requested, then the
     * presenter's delay timer waits for the last results and reports back in
     * onGetScoreDelayTimerFinish.
     */
    @Override
    public void onCountDownTimerFinish() {
        showLoading();
        refresh("");
        if (titleTimerPresenter != null) {
            titleTimerPresenter.startDelayCountDownTimer();
        }

        // 语音播报正在获取最终成绩
        SpeakUtils.broadcastHint(getString(R.string.msg_wait_get_final_score));
    }

    /**
     * End of the wait for final results: the final save is always shown, but the success hint is
     * spoken only when flag is true.
     */
    @Override
    public void onGetScoreDelayTimerFinish(boolean flag) {
        headlayout.showFinalSave();
        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();
        }
        hideLoading();

        if (flag) {
            SpeakUtils.broadcastHint(mContext.getString(R.string.msg_get_final_score_success));
        }

    }

    /**
     * Updates the icon of unfinished students on device id. Connected during a test shows in
     * progress, connected while idle shows start, and disconnected shows lost. Finished students
     * keep their icon.
     */
    @Override
    public void onConnectChange(int id, boolean isConnect) {
        super.onConnectChange(id, isConnect);


        // Without two detectors, only the first unfinished student on this device is updated and
        // the method returns.
        if (!Machine.getInstance().isTowDetectDevice()) {

            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student student = Machine.testStudents.get(i);
                if (student.serialNum == id) {
                    if (!student.isFinish) {
                        // The index is copied to a final variable so the posted runnable refreshes
                        // the right row.
                        final int index = i;

                        if (isConnect) {
                            if (cbControl != null && cbControl.isChecked()) {
                                student.testStatusId = R.drawable.ic_multi_stop;
                                XLog.i("---onConnectChange connect id:" + id + ",status connecting");
                            } else {
                                student.testStatusId = R.drawable.ic_multi_start;
                                XLog.i("---onConnectChange connect id:" + id + ",status start");
                            }
                        } else {
                            XLog.i("---onConnectChange connect id:" + id + ",status connectLost");
                            student.testStatusId = R.drawable.ic_multi_lost;
                        }

                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                recyclerViewAdapter.notifyItemChanged(index);
                            }
                        });
                        return;
                    }
                }
            }
        } else {
            // With two detectors, every unfinished student carrying this serialNum is updated in
            // one pass.
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student student = Machine.testStudents.get(i);
                if (student.serialNum == id) {
                    if (!student.isFinish) {
                        final int index = i;

                        if (isConnect) {
                            if (cbControl != null && cbControl.isChecked()) {
                                student.testStatusId = R.drawable.ic_multi_stop;
                                XLog.i("---onConnectChange connect id:" + id + ",status connecting");
                            } else {
                                student.testStatusId = R.drawable.ic_multi_start;
                                XLog.i("---onConnectChange connect id:" + id + ",status start");
                            }
                        } else {
                            XLog.i("---onConnectChange connect id:" + id + ",status connectLost");
                            student.testStatusId = R.drawable.ic_multi_lost;
                        }

                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                recyclerViewAdapter.notifyItemChanged(index);
                            }
                        });

                        if (student.serialNum > id) {
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Disables the control box until onDelayStartFinish re-enables it, and replaces any pending
     * timer so only one delayed start can fire. The 100 tick has no effect because onTick is
     * empty. A delay of 0 still goes through the timer, which the gun start relies on.
     */
    public void delayStart(int delayMillis) {
        cbControl.setEnabled(false);

        // An existing timer is cancelled and a new one is created with the given delay.
        if (delayStartTimer != null) {
            delayStartTimer.cancel();//重置

        }
        delayStartTimer = new DelayCountDownTimer(delayMillis, 100);
        delayStartTimer.start();
    }

    /**
     * 按设置的延迟时间延迟开始
     */
    public void delayStart() {
        // The configured delay is in seconds, e.g. 1.5 gives 1500 ms; the cast drops any fraction
        // of a millisecond.
        int del = (int) (Machine.getInstance().delayStart * 1000);
        delayStart(del);
    }

    /**
     * Cancelling prevents onDelayStartFinish; nulling lets the next delayStart create a fresh
     * timer. It does not re-enable the control box, which callers such as checkHasFoul do
     * themselves.
     */
    public void closeDelayTimer() {
        if (delayStartTimer != null) {
            delayStartTimer.cancel();
            delayStartTimer = null;
        }
    }

    /*
     * 保存成绩成功
     */
    @Override
    public void onSaveSuccess(boolean isHint) {
        XLog.i("save success,go back");

        if (isHint) {
            ToastUtils.showShort(R.string.msg_save_success);
        }
        // The control box is unchecked with its listener attached, so if a run was active the
        // cancel path in onCheckedChanged runs before the shared student list is cleared.
        headlayout.hideMultiStart(false);
        cbControl.setChecked(false);
        showPreviousFragment();
        Machine.testStudents.clear();

        recyclerViewAdapter.notifyDataSetChanged();

    }


    /**
     * Only reports the message; the page stays open and the students are kept.
     */
    @Override
    public void onWriteCardFailed(String msg) {
        ToastUtils.showShort(msg);
        XLog.i("onWriteCardFailed:" + msg);
    }

    @Override
    public void onSaveFailed(String msg) {
        XLog.i("save failed:" + msg);
        ToastUtils.showShort(msg);
        headlayout.hideMultiStart(false);
        cbControl.setChecked(false);
        showPreviousFragment();
        Machine.testStudents.clear();
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * End of the delayed start: starts the test, then the title timer for modes 5 (count up) and 6
     * (count down), and for mode 7 counts up only when isCheckStartAndEnd is off. Finally it
     * relabels and re-enables the control box.
     */
    protected void onDelayStartFinish() {
        ProjectUtil.startTest();

        if (titleTimerPresenter != null) {
            switch (Machine.getInstance().titleTimeMode) {
                case 5:
                    titleTimerPresenter.startTimer();
                    break;
                case 6:
                    titleTimerPresenter.startCountDownTimer();
                    break;
                case 7:
                    if (!Machine.getInstance().isCheckStartAndEnd) {
                        titleTimerPresenter.startTimer();
                    }
                    break;
                default:
                    break;
            }

        }
        cbControl.setText(R.string.ui_control_multi_cancel);
        cbControl.setEnabled(true);
    }


    /**
     * Called from onCreateView after binding and must assign recyclerViewAdapter.
     */
    protected abstract void initRecyclerView();

    public abstract int getLayoutId();


    /**
     * CountDownTimer delivers its callbacks through a Handler on the looper of the thread that
     * created it; only onFinish does anything here.
     */
    class DelayCountDownTimer extends CountDownTimer {
        public DelayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            MultiTestFragment.this.onDelayStartFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * 返回当前的文字显示
     *
     * @return
     */
    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    @Override
    public long getSendPowerCmdInterval() {
        return 500;
    }

    @Override
    public void startTimer(){
        if (titleTimerPresenter==null)
            return;
        switch (Machine.getInstance().titleTimeMode) {
            case 3:
            case 7:
                titleTimerPresenter.startTimer();
                break;
            case 4:
                titleTimerPresenter.startCountDownTimer();
                break;
            default:
                return;
        }
    }

    @Override
    public void startTimer(int path) {

    }

    @Override
    public void onAutoNextStart(int count) {

    }

    /**
     * Keyed by path: when the last foul or foul exit happened, and whether that last event was a
     * foul. Together they suppress repeats within 2000 ms.
     */
    Map<Integer, Long> foulTimeMap = new HashMap<>(2);
    Map<Integer, Boolean> foulMap = new HashMap<>(2);

    @Override
    public void onFoul(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {
        XLog.i("foul id:" + path + ",courrentCount:" + connectCount);

        if (foulTimeMap.containsKey(path)) {
            long foulTime = foulTimeMap.get(path);
            if (foulMap.containsKey(path) && (SystemClock.elapsedRealtime() - foulTime < 2000) && foulMap.get(path)) {
                return;
            }
        }

        foulTimeMap.put(path, SystemClock.elapsedRealtime());
        foulMap.put(path, true);

        // More than two queued hints are cleared so the foul is heard without delay; datas must
        // hold at least one element.
        if (SpeakUtils.speakListSize() > 2) {
            SpeakUtils.clear();
        }

        XLog.i("hint foul");
        SpeakUtils.broadcastHint(path + "号" + datas[0]);
    }

    @Override
    public void exitFoul(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {

        if (foulTimeMap.containsKey(path)) {
            long foulTime = foulTimeMap.get(path);
            if (foulMap.containsKey(path) && (SystemClock.elapsedRealtime() - foulTime < 2000) && !foulMap.get(path)) {
                return;
            }
        }

        foulMap.put(path, false);
        foulTimeMap.put(path, SystemClock.elapsedRealtime());
    }

    @Override
    public void checkHasFoul() {
        XLog.i("check has foul, cancel test");
        SpeakUtils.broadcastHint(MyApplication.getApplication().getString(R.string.foul));

        if (cbControl.isChecked()) {
            closeDelayTimer();
            cbControl.setEnabled(true);
            cbControl.setChecked(false);//取消考试
        }
    }

    /**
     * With auto test on, the control box is checked 1000 ms later, which fires onCheckedChanged
     * and runs the normal start path.
     */
    public void autoStart() {
        if (Machine.getInstance().isAutoTest) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cbControl.setChecked(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration only while resumed means the gun and row-refresh events are ignored when
        // the page is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_start_gun")
    public void onEventGun(String start) {

        if (TestUtils.isTest) {
            return;
        }
        testFinishSum = 0;
        finishCount = 0;
        // The event's text itself is shown as the toast.
        ToastUtils.showShort(start);
        if (Machine.getInstance().project == null || Machine.getInstance().getDeviceType() == 0) {
            ToastUtils.showShort(R.string.msg_not_found_match_project);
            return;
        }

        if (ProjectUtil.getControler().size() == 0) {
            ToastUtils.showShort(R.string.msg_project_unbind);
            return;
        }

        reset();

        ProjectUtil.closeTimer();
        if (Machine.getInstance().isShowToLed) {
            LEDUtil.write(MyApplication.getContext().getString(R.string.msg_start_test));
        }

        for (int i = 0; i < Machine.testStudents.size(); i++) {
            Student student = Machine.testStudents.get(i);
            student.testIndex = i;
            student.correct = 0;
            int targetId = student.serialNum;
            ProIml proIml = ProjectUtil.getControler().get(targetId);
            if (proIml == null) {
                continue;
            }
            // The round count is read but not kept, unlike the start path.
            proIml.getCurrentCount();
            proIml.setProjectFinishListener(this);
            proIml.bindView(targetId, i, this);

            Integer statusId = BaseServer.statusMap.get(targetId);
            int proStatusId = R.drawable.ic_multi_start;
            if (statusId != null && statusId == R.drawable.ic_multi_lost) {
                proStatusId = R.drawable.ic_multi_lost;
            }
            if (proIml.getStudent2() != null) {
                proIml.getStudent().testStatusId = proStatusId;
                proIml.getStudent2().testStatusId = proStatusId;
            } else if (proIml.getStudent() == null) {
                student.testStatusId = proStatusId;
                proIml.startTestStudent(student, 1, Machine.getInstance().testCount);
            } else {
                student.testStatusId = proStatusId;
                proIml.setStudent2(student);
            }

        }

        ProjectUtil.setStatus(1);

        if (Machine.getInstance().projectName.equals("50米跑")) {
            // 判断是否犯规
            if (Machine.getInstance().isCheckFoul) {
                ProjectUtil.startRunning50FoulCheck(this);
            }

        }

        // The gun starts the test after a zero delay timer; the control is checked without
        // running its start path.
        cbControl.setOnCheckedChangeListener(null);
        cbControl.setChecked(true);
        cbControl.setOnCheckedChangeListener(this);
        // With a zero delay the test begins through onDelayStartFinish, which also starts mode 5,
        // 6 or 7 timers and relabels the box.
        delayStart(0);

        XLog.i("-------------------------------------multi start test,interval:" + Machine.getInstance().interval);
        switch (Machine.getInstance().platform) {
            case "健康快车":
            case "健康快车演示":
                startVideo();
                break;
        }

        TestUtils.startMultiTest();
    }

    /**
     * Only on Wi-Fi: posts a JSON-serialised PZBody to the configured url plus "/auth/api/token"
     * with 30-second timeouts. It stores the returned token under "TOKEN" on success and shows the
     * server message or exception text otherwise.
     */
    private void requestToken(){
        if (!NetworkUtils.isWifiConnected()){
            return;
        }

        String url=Machine.getInstance().url;

        RequestParams params = new RequestParams(url+"/auth/api/token");
        Gson gson = new Gson();
        String body = gson.toJson(new PZBody());
        params.setBodyContent(body);
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the generic type so Gson builds a PZResponse of PZBody.Token
                // instead of raw maps.
                PZResponse<PZBody.Token> response = new Gson().fromJson(result,
                        new TypeToken<PZResponse<PZBody.Token>>(){}.getType());
                if (response.isSuccess()){
                    SPUtils.getInstance().put("TOKEN",response.getResultData().getToken());
                }else {
                    ToastUtils.showShort(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Records only the formatted start time, shifted by timeOffset, into testTime.
     */
    private void startVideo(){
        if (Machine.testStudents!=null){
            testTime=format.format(new Date(System.currentTimeMillis()+timeOffset));
        }
    }
    /**
     * Records the shifted end time into endTime, which the save paths join with testTime.
     */
    private void  stopVideo(){
        if (Machine.testStudents!=null){
            endTime=format.format(new Date(System.currentTimeMillis()+timeOffset));
        }
    }
}
