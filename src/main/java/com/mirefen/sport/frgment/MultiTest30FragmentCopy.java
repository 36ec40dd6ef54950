/*
 * Handles the start and stop of a multi-person single-run test, but only on machines with a
 * pull-back detection point; everything else goes to the parent class. A start checks the project
 * and the controller map, then binds each student in Machine.testStudents to the ProIml controller
 * keyed by the student's serialNum. Every controller is then started, followed by the overall
 * test, the title countdown and platform monitoring. A stop resets the controllers, the listener
 * and each student's icon. The static student list and the ProjectUtil controller map are the
 * state shared with the rest of the program.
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
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.TestUtils;

/**
 * 多人单次：30m
 */

public class MultiTest30FragmentCopy extends MultiTestOneFragment {
    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new MultiTestOne50MRoundRecyclerViewAdapter(Machine.testStudents);
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a pull-back detection point, every check box, cb_multi_control included, is
        // handled by the parent class and none of the steps below run.
        if(!Machine.getInstance().hasPullBackDetectPoint) {
            super.onCheckedChanged(buttonView,isChecked);
            return;
        }
        if (buttonView.getId() != R.id.cb_multi_control) {
            super.onCheckedChanged(buttonView,isChecked);
            return;
        }
        // Cleared before the branch, so even a refused start zeroes the finished count.
        testFinishSum=0;
        if (isChecked) {
            SpeakUtils.stopSpeak();
            // A null project or a device type of 0 ends the start with a toast, before reset and
            // before TestUtils.startMultiTest.
            if(Machine.getInstance().project==null||Machine.getInstance().getDeviceType()== 0){
                ToastUtils.showShort(R.string.msg_not_found_match_project);
                return;
            }
            // 项目没有绑定到设备
            if (ProjectUtil.getControler().size() == 0) {
                ToastUtils.showShort(R.string.msg_project_unbind);
                return;
            }
            // Runs only once both checks have passed.
            reset();
            ProjectUtil.closeTimer();
            if (Machine.getInstance().isShowToLed)
                LEDUtil.write(MyApplication.getContext().getString(R.string.msg_start_test));
            for (int i = 0; i < Machine.testStudents.size(); i++) {
                Student student = Machine.testStudents.get(i);
                student.testIndex=i;
                int targetId = student.serialNum;
                // serialNum2 must be numeric, or parseInt throws. An odd value such as "5" (5 % 2
                // == 1) goes to setStudent, and an even one such as "6" goes to setStudent2.
                int num=Integer.parseInt(student.serialNum2);
                ProIml proIml = ProjectUtil.getControler().get(targetId);
                // A student with no controller under its serialNum is left unbound and keeps its
                // old status icon.
                if (proIml != null) {
                    proIml.setProjectFinishListener(this);
                    proIml.bindView(targetId, i,this);
                    // A device already marked with the lost icon in BaseServer.statusMap keeps
                    // that icon; every other bound student starts with the start icon.
                    Integer statusId = BaseServer.statusMap.get(targetId);
                    int proStatusId = R.drawable.ic_multi_start;
                    if(statusId!=null&&statusId==R.drawable.ic_multi_lost){
                        proStatusId = R.drawable.ic_multi_lost;
                    }
                    student.testStatusId=proStatusId;
                    if(num%2==1)
                        proIml.setStudent(student);
                    else proIml.setStudent2(student);
                }
            }
            // 启动项目
            for(ProIml pro:ProjectUtil.getControler().values()){
                // All controllers start only after the binding loop has finished, so each one
                // already has its listener and students.
                pro.startTest();
            }

            ProjectUtil.setStatus(1);
            SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.msg_start_test));

            // Called in both branches: after status 1 here, and after status 4 on stop.
            ProjectUtil.startTest();
            // 标题时间
            if(titleTimerPresenter!=null){
                // Only mode 2 has a case, so in other modes no title timer is started on start.
                switch (Machine.getInstance().titleTimeMode){
                    case 2:
                        titleTimerPresenter.startCountDownTimer();
                        break;
                }
            }
            cbControl.setText(R.string.ui_control_multi_cancel);
            XLog.i("-------------------------------------multi start test,interval:"+Machine.getInstance().interval);
            // 开启监测
            switch (Machine.getInstance().platform){
                // Monitoring starts only for these two platform names and is stopped for the same
                // names on stop.
                case "健康快车":
                case "健康快车演示":
                    JianKangKuaiCheMonitorUtils.startMonitor(Machine.testStudents);
                    break;
            }

        } else {
            // 停止
            if(titleTimerPresenter!=null)titleTimerPresenter.resetTitle();
            ProjectUtil.closeTimer();
            ProjectUtil.setStatus(4);

            // For a two-detector device with a test count of 1, student slots are also emptied
            // with setStudent(null, null); in every other case the students remain bound.
            if(Machine.getInstance().isTowDetectDevice() && Machine.getInstance().testCount==1){
                for(ProIml proIml:ProjectUtil.getControler().values()){
                    proIml.setProjectFinishListener(null);
                    proIml.setTestState(-1);
                    proIml.setStudent(null,null);
                }
            }else {
                for(ProIml proIml:ProjectUtil.getControler().values()){
                    proIml.setProjectFinishListener(null);
                    proIml.setTestState(-1);
                }
            }
            // Every student, lost or not, gets the start icon back.
            for (Student student:Machine.testStudents) {
                student.testStatusId=R.drawable.ic_multi_start;
            }
            ProjectUtil.startTest();
            cbControl.setText(getString(R.string.ui_control_multi_start));
            switch (Machine.getInstance().platform){
                case "健康快车":
                case "健康快车演示":
                    JianKangKuaiCheMonitorUtils.stopMonitor(Machine.testStudents);
                    break;
            }
        }
        // Not reached on a refused start, because those paths return above.
        TestUtils.startMultiTest();
    }
}
