/*
 * Starts and stops a multi-person single-run test from the cb_multi_control check box; any other
 * check box goes to the parent class. On start, it checks the project and device binding. It then
 * binds each student in Machine.testStudents to the ProIml controller found under that student's
 * serialNum, starts every controller, and then starts the project-wide test, the title countdown
 * and optional monitoring. On stop, it frees every controller, removes this fragment as finish
 * listener and resets each student's status icon. Unless a start is refused early, both branches
 * end with TestUtils.startMultiTest.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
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
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.TestUtils;

public class MultiTest30Fragment extends MultiTestOneFragment {
    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new MultiTestOne50MRoundRecyclerViewAdapter(Machine.testStudents);
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() != R.id.cb_multi_control) {
            super.onCheckedChanged(buttonView, isChecked);
            return;
        }
        // The finished counter is cleared before either branch, and even when a start is refused
        // below, so no count from an earlier run is carried into the next one.
        testFinishSum = 0;
        if (isChecked) {
            SpeakUtils.stopSpeak();
            // A missing project or a device type of 0 is reported as no matching project, and the
            // method returns before TestUtils.startMultiTest is reached.
            if (Machine.getInstance().project == null || Machine.getInstance().getDeviceType() == 0) {
                ToastUtils.showShort(R.string.msg_not_found_match_project);
                return;
            }
            // 项目没有绑定到设备
            if (ProjectUtil.getControler().size() == 0) {
                ToastUtils.showShort(R.string.msg_project_unbind);
                return;
            }
            // reset and closeTimer run only after both checks pass, so a refused start leaves the
            // previous run's display as it was.
            reset();
            ProjectUtil.closeTimer();
            if (Machine.getInstance().isShowToLed)
                LEDUtil.write(MyApplication.getContext().getString(R.string.msg_start_test));
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student student = Machine.testStudents.get(i);
                // Each student's testIndex is set to its list position i, the same index handed to
                // bindView for that student.
                student.testIndex = i;
                int targetId = student.serialNum;
                // serialNum2 must parse as an integer, or Integer.parseInt throws
                // NumberFormatException and binding stops partway. Its parity picks the slot: "3"
                // gives 3 % 2 == 1 and calls setStudent, while "4" gives 0 and calls setStudent2,
                // so two students with the same serialNum can share one controller.
                int num = Integer.parseInt(student.serialNum2);
                ProIml proIml = ProjectUtil.getControler().get(targetId);
                // Students whose serialNum has no controller are skipped and keep their previous
                // testStatusId.
                if (proIml != null) {
                    proIml.setProjectFinishListener(this);
                    proIml.bindView(targetId, i, this);
                    // The row gets the start icon, unless BaseServer.statusMap already marks this
                    // device with the lost icon; that icon is kept so the device shows as lost
                    // from the first frame.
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
                // Listeners and students are bound in the loop above before any controller starts,
                // and every controller in the map is started, including ones that no student was
                // bound to.
                pro.startTest();
            }

            ProjectUtil.setStatus(1);
            Log.e("400米", "开始测试");
            SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.msg_start_test));

            // ProjectUtil.startTest is called here after setStatus(1), and again in the stop
            // branch after setStatus(4).
            ProjectUtil.startTest();
            // 标题时间
            if (titleTimerPresenter != null) {
                // Only title time mode 2 starts a countdown; in any other mode the title timer is
                // not started here.
                switch (Machine.getInstance().titleTimeMode) {
                    case 2:
                        titleTimerPresenter.startCountDownTimer();
                        break;
                }
            }
            cbControl.setText(R.string.ui_control_multi_cancel);
            XLog.i("-------------------------------------multi start test,interval:" + Machine.getInstance().interval);
            // 开启监测
            switch (Machine.getInstance().platform) {
                // Monitoring is started only for the two listed platform names; the stop branch
                // stops it for the same two names.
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

            // With a two-detector device and a test count of 1, both student slots of each
            // controller are also cleared. Otherwise the students stay bound, and only the
            // listener and state are reset.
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
            // Every student returns to the start icon, including those that showed the lost icon.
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
        // Reached after a completed start or after a stop, but not after either refused start,
        // since both return earlier.
        TestUtils.startMultiTest();
    }
}
