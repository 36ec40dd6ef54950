/*
 * Controls a multi-person 50 m round test from the cb_multi_control check box when the machine has
 * a pull-back detection point; otherwise, and for other check boxes, the parent class handles the
 * event. A start validates the project and controller map, then binds every student in
 * Machine.testStudents to the ProIml controller found under its serialNum and starts all
 * controllers. It then either plays the start sound and enters a delayed start, or starts the test
 * and the title timer at once. A stop frees the controllers, removes this fragment as finish
 * listener and restores each student's icon.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.MultiTestOne50MRoundRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheMonitorUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.BaseServer;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.TestUtils;

public class MultiTest50RoundFragment extends MultiTestOneFragment {
    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new MultiTestOne50MRoundRecyclerViewAdapter(Machine.testStudents);
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When no pull-back detection point exists, the parent class handles the event and nothing
        // below runs.
        if (!Machine.getInstance().hasPullBackDetectPoint) {
            super.onCheckedChanged(buttonView, isChecked);
            return;
        }
        if (buttonView.getId() != R.id.cb_multi_control) {
            super.onCheckedChanged(buttonView, isChecked);
            return;
        }
        // Zeroed before the branch, so a refused start also clears the finished count.
        testFinishSum = 0;
        if (isChecked) {
            SpeakUtils.stopSpeak();
            // A null project or a device type of 0 shows a toast and returns, so reset, the timers
            // and TestUtils.startMultiTest are all skipped.
            if (Machine.getInstance().project == null || Machine.getInstance().getDeviceType() == 0) {
                ToastUtils.showShort(R.string.msg_not_found_match_project);
                return;
            }
            // 项目没有绑定到设备
            if (ProjectUtil.getControler().size() == 0) {
                ToastUtils.showShort(R.string.msg_project_unbind);
                return;
            }
            // Reached only after the project and controller map checks pass.
            reset();
            ProjectUtil.closeTimer();
            if (Machine.getInstance().isShowToLed)
                LEDUtil.write(MyApplication.getContext().getString(R.string.msg_start_test));
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student student = Machine.testStudents.get(i);
                student.testIndex = i;
                int targetId = student.serialNum;
                // A non-numeric serialNum2 makes parseInt throw. The parity picks the slot: "7"
                // gives 7 % 2 == 1 and uses setStudent, while "8" gives 0 and uses setStudent2.
                int num = Integer.parseInt(student.serialNum2);
                ProIml proIml = ProjectUtil.getControler().get(targetId);
                // Students with no controller under their serialNum are not bound and keep their
                // previous icon.
                if (proIml != null) {
                    proIml.setProjectFinishListener(this);
                    proIml.bindView(targetId, i, this);
                    // The lost icon from BaseServer.statusMap is carried over; otherwise the row
                    // begins with the start icon.
                    Integer statusId = BaseServer.statusMap.get(targetId);
                    int proStatusId = R.drawable.ic_multi_start;
                    if (statusId != null && statusId == R.drawable.ic_multi_lost) {
                        proStatusId = R.drawable.ic_multi_lost;
                    }
                    student.testStatusId = proStatusId;
                    if (num % 2 == 1)
                        proIml.setStudent(student);
                    else proIml.setStudent2(student);
                }
            }
            // 启动项目
            for (ProIml pro : ProjectUtil.getControler().values()) {
                // Controllers are started only after all students are bound, and every controller
                // in the map is started, bound or not.
                pro.startTest();
            }

            ProjectUtil.setStatus(1);
            // 添加预启动操作
            if (Machine.getInstance().isDelayStart()) {
                SoundManager.getSoundPool().playStart(Machine.getInstance().soundStartId);
                delayStart();
            } else {
                SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.msg_start_test));

                ProjectUtil.startTest();
                // 标题时间
                if (titleTimerPresenter != null) {
                    // Mode 1 calls startTimer and mode 2 calls startCountDownTimer; any other mode
                    // starts no title timer.
                    switch (Machine.getInstance().titleTimeMode) {
                        case 1:
                            titleTimerPresenter.startTimer();
                            break;
                        case 2:
                            titleTimerPresenter.startCountDownTimer();
                            break;
                    }
                }
                cbControl.setText(R.string.ui_control_multi_cancel);
            }

            // Logging and monitoring run for both the delayed and the immediate start.
            XLog.i("-------------------------------------multi start test,interval:" + Machine.getInstance().interval);
            // 开启监测
            switch (Machine.getInstance().platform) {
                // Only these two platform names start monitoring; the stop branch stops it for the
                // same names.
                case "健康快车":
                case "健康快车演示":
                    JianKangKuaiCheMonitorUtils.startMonitor(Machine.testStudents);
                    break;
            }
        } else {
            // 停止
            if (titleTimerPresenter != null) titleTimerPresenter.resetTitle();
            ProjectUtil.closeTimer();
            // Stop sets status 4, where start sets status 1.
            ProjectUtil.setStatus(4);

            // With a two-detector device and a test count of 1, each controller's student slots
            // are cleared as well; otherwise only the listener and state are reset.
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
            // All students return to the start icon, including ones marked lost.
            for (Student student : Machine.testStudents) {
                student.testStatusId = R.drawable.ic_multi_start;
            }
            ProjectUtil.startTest();
            cbControl.setText(getString(R.string.ui_control_multi_start));
            switch (Machine.getInstance().platform) {
                case "健康快车":
                case "健康快车演示":
                    JianKangKuaiCheMonitorUtils.stopMonitor(Machine.testStudents);
                    break;
            }
        }
        // Runs after a stop or a completed start, but not after the refused starts, which return
        // earlier.
        TestUtils.startMultiTest();
    }

}
