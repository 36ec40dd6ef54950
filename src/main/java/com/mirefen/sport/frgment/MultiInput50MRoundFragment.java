/*
 * Extends the standard 50 m multi-person entry screen with a mode for rigs that have a pull-back
 * detection point, switching on Machine.hasPullBackDetectPoint in each overridden method except
 * init and getSendPowerCmdInterval and delegating to the parent when it is off. In that mode,
 * onValueChange rebuilds targedIds from the saved client-id set or generates ids 1..N, and
 * resetStudentSerialNum turns each connected client id into candidate channel numbers and hands
 * lane numbers to students in list order. dealSyncStudentData applies the same channel rule to
 * students synced in with a preset lane. Both paths share Machine.testStudents and
 * Machine.hashSetClientIds, and both end by trimming unassigned students from the tail, sorting by
 * serialNum2 and refreshing the list views.
 */
package com.mirefen.sport.frgment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.dialog.SelectMultiTestClientIDDialog2;
import com.mirefen.sport.dialog.SelectMultiTestClientIDDialog50MRound;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiInput50MRoundFragment extends MultiInput50MFragment {

    @Override
    public void init() {
        super.init();
        // Registers for changes of the pull-back setting, which onValueChange turns into a full
        // rebuild of the client ids.
        Machine.getInstance().addOnSaveValueChangeListener("key_has_goback_detect_point", getClass().getSimpleName(), this);
    }

    @Override
    public void onTitleClick() {
        // The dialog is chosen from the pull-back mode at click time, so changing the setting
        // changes which client-id picker opens.
        if (Machine.getInstance().hasPullBackDetectPoint)
            new SelectMultiTestClientIDDialog50MRound(mContext).show(this);
        else
            new SelectMultiTestClientIDDialog2(mContext).show(this);
    }

    @Override
    public boolean resetStudentSerialNum() {
        //无回拉的，走标准的50米
        if (!Machine.getInstance().hasPullBackDetectPoint)
            return super.resetStudentSerialNum();
        //有回拉的，另外执行代码

        Set<Integer> useIDSet = new HashSet<>();
        // Lanes already held, read from serialNum2; any non-null serialNum2 must parse as an int
        // here.
        for (Student student : Machine.testStudents)
            if (student.serialNum2 != null)
                useIDSet.add(Integer.parseInt(student.serialNum2));

        List<Integer> newIDlist = new ArrayList<>();
        // Each connected client id yields two candidate channels, 2*id-1 and 2*id. For odd ids the
        // checks are against lanes id and id+1, while even ids test -1, so id 1 gives 1 and 2
        // unless lanes 1 or 2 are held, and id 2 gives 3 and 4.
        for (int id : targedIds) {
            // 已经断开的客户端不算
            if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id))
                continue;
            // 没有分配的
            if (!useIDSet.contains(id % 2 == 1 ? id : -1))
                newIDlist.add(2 * id - 1);
            if (!useIDSet.contains(id % 2 == 1 ? id + 1 : -1))
                newIDlist.add(2 * id);
        }

        StringBuffer idText = new StringBuffer();
        for (int i = 0; i < newIDlist.size(); i++) {
            idText.append(newIDlist.get(i));
            idText.append(" ");
        }

        // j is shared across all channels and only moves past students that already have a lane,
        // so students are filled strictly in list order and each channel serves at most one
        // student.
        int j = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < newIDlist.size(); i++) {
            int id = newIDlist.get(i);
            Machine.getInstance().hashSetClientIds.add(String.valueOf(id));
            for (; j < Machine.testStudents.size(); ) {
                Student student = Machine.testStudents.get(j);
                int runNum = 0;
                // Only channels that are 1 or 2 modulo 4 carry a lane: runNum is (id+1)/2 for
                // id%4==1 and (id+2)/2 for id%4==2. So channels 1, 2, 5, 6, 9, 10 become lanes 1
                // to 6, and channels 3, 4, 7, 8 are passed over.
                if (id % 2 == 1) {
                    if (id % 4 != 1)
                        break;
                    else
                        runNum = (id + 1) / 2;
                } else {
                    if (id % 4 == 0)
                        break;
                    else
                        runNum = (id + 2) / 2;
                }
                if (runNum < 0) {
                    break;
                }
                // A lane that is already taken ends the scan for this channel without using up a
                // student.
                if (useIDSet.contains(runNum)) {
                    break;
                }
                if (student.serialNum2 != null) {
                    j++;
                    continue;
                }
                // serialNum holds the odd first lane of the pair, so lane 3 and lane 4 both give
                // serialNum 3.
                student.serialNum2 = String.valueOf(runNum);
                if (runNum % 2 == 1)
                    student.serialNum = runNum;
                else
                    student.serialNum = runNum - 1;
                sb.append(student.name);
                sb.append(",");
                sb.append(runNum);
                sb.append("号,");
                // Each assignment is announced on its own, then the buffer is cleared for the next
                // one.
                SpeakUtils.broadcastHint(sb.toString());
                sb.delete(0, sb.length());
                break;
            }
        }
        //检查是否有多余未分配跑道的学生
        boolean flag = false;
        // Walks back from the end of the list removing students still without a lane, and stops at
        // the first student that has one; unassigned students earlier in the list are kept.
        for (int k = Machine.testStudents.size() - 1; k >= 0; k--) {
            if (Machine.testStudents.get(k).serialNum2 == null) {
                Machine.testStudents.remove(k);
                flag = true;  //有未被分配的， 则提示一下
                continue;
            }
            break;
        }
        if (flag) {
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }

        // The sort by lane comes after the trim, because the trim works on insertion order.
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();

        // 多人录入学生
        if (Machine.testStudents.size() > 0)
            tvTipEntering.setVisibility(View.GONE);
        else
            tvTipEntering.setVisibility(View.VISIBLE);
        // Shows the entered count over the configured capacity, for example 3/6.
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));

        checkClientConnect();
        return flag;
    }

    /**
     * Empty here, so the checkClientConnect calls at the end of the pull-back paths do nothing in
     * this class.
     */
    @Override
    protected void checkClientConnect() {
    }

    @Override
    public long getSendPowerCmdInterval() {
        // Replaces the parent's interval with a fixed 500.
        return 500;
    }

    /**
     * 客户端id通道改变了, 更新recyclerView信息
     */
    @Override
    public void onValueChange(String key) {
        //无回拉的，不执行，走标准的50米
        if (!Machine.getInstance().hasPullBackDetectPoint) {
            super.onValueChange(key);
            return;
        }
        //有回拉的，执行这个
        if (key.endsWith("key_multi_test_client_ids")) {
            // targedIds is rebuilt from scratch before lanes are reassigned.
            targedIds.clear();

            int maxLength;

            // Channels come in pairs, so an odd person count is rounded up: 5 persons gives
            // maxLength 6.
            if (Machine.getInstance().testPersonCount % 2 == 0)
                maxLength = Machine.getInstance().testPersonCount;
            else
                maxLength = Machine.getInstance().testPersonCount + 1;

            //如果已保存id分组的，则取出来
            if (Machine.getInstance().getHashSetClientIds() != null && Machine.getInstance().getHashSetClientIds().size() != 0
                    && Machine.getInstance().getHashSetClientIds().size() == maxLength) {
                for (String id : Machine.getInstance().getHashSetClientIds())
                    targedIds.add(Integer.parseInt(id));
                Collections.sort(targedIds);
            } else {
                //如果没有，则手动生成
                Machine.getInstance().hashSetClientIds.clear();
                Set<String> set = new HashSet<>();
                for (int i = 1; i <= maxLength; i++) {
                    targedIds.add(i);
                    set.add(String.valueOf(i));
                }
                Machine.getInstance().saveHashSetClientIds(set);
            }

            // Reassigns lanes against the rebuilt targedIds.
            resetStudentSerialNum();
        } else if (key.equals("key_has_goback_detect_point")) {
            // Reached only with pull-back on, so a change to that setting reruns the client-id
            // rebuild above.
            onValueChange("key_multi_test_client_ids");
        } else {
            super.onValueChange(key);
        }
    }

    /**
     * 把空闲的通道id分配给同步过来的学生
     *
     * @param studentList
     * @param useIDSet    已有学生使用的id集合
     */
    @Override
    protected void dealSyncStudentData(List<Student> studentList, Set<Integer> useIDSet, Set<String> enteringStuNumSet) {
        if (!Machine.getInstance().hasPullBackDetectPoint) {
            super.dealSyncStudentData(studentList, useIDSet, enteringStuNumSet);
            return;
        }
        // Free channels are computed with the same rule as resetStudentSerialNum, from the
        // caller's useIDSet.
        Set<Integer> runSet = new HashSet<>();
        //找出空闲的通道
        for (int id : targedIds) {
            // 已经断开的客户端不算
            if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id))
                continue;
            // 没有分配的
            if (!useIDSet.contains(id % 2 == 1 ? id : -1))
                runSet.add(2 * id - 1);
            if (!useIDSet.contains(id % 2 == 1 ? id + 1 : -1))
                runSet.add(2 * id);
        }
        //把空闲的通道id分配给学生
        StringBuffer sb = new StringBuffer();
        for (Student student : studentList) {
            // Capacity is checked before each student, so the loop stops at testPersonCount even
            // partway through the list.
            if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                ToastUtils.showShort(R.string.msg_reach_max_person_count);
                break;
            }
            // 该学生已经测试完毕,且不允许复测
            if (!Machine.getInstance().isAllowRetest) {
                // With retests not allowed, any stored score for this student number and project
                // skips the student.
                Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                        .where(ScoreDao.Properties.StuNum.eq((student.getStuNum())),
                                ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                        .unique();
                if (score != null) {
                    ToastUtils.showShort("该学生已经测试完毕");
                    refresh(student.stuNum + ",该学生已经测试完毕");
                    continue;
                }
            }
            // 已经录入的学生
            if (enteringStuNumSet.contains(student.stuNum)) {
                refresh(student.stuNum + "学号已录入");
                continue;
            }
            // 该学生未分配跑道
            if (TextUtils.isEmpty(student.serialNum2)) {
                XLog.i("studentId:" + student.stuNum + " runNum is empty");
                refresh("跑道不能为空，学号:" + student.stuNum + "未配置");
                continue;
            }

            // Only numeric lanes are processed; a serialNum2 that is not all digits is passed over
            // without a message.
            if (MyRegexUtils.checkIsDigit(student.serialNum2)) {
                // 跑道号是否已经被占用了
                int runNum = Integer.parseInt(student.serialNum2);
                if (useIDSet.contains(runNum)) {
                    refresh("跑道号已分配:" + runNum);
                    XLog.i("rumNum:" + runNum + " is allocation");
                    continue;
                }
                //把通道分配给它
                int id;
                // Maps a lane to the odd channel of its pair: lanes 1 and 2 map to 1, and lanes 3
                // and 4 map to 5.
                if (runNum % 2 == 0)
                    id = runNum * 2 - 3;
                else
                    id = runNum * 2 - 1;

                // If that channel is not free or its client is disconnected, the student is
                // skipped without a message.
                if (!runSet.contains(id))
                    continue;

                student.serialNum = runNum % 2 == 1 ? runNum : runNum - 1;
                // Both client ids of the pair, serialNum and serialNum+1, are marked in use, so
                // lane 4 adds 3 and 4.
                Machine.getInstance().hashSetClientIds.add(String.valueOf(student.serialNum));
                Machine.getInstance().hashSetClientIds.add(String.valueOf(student.serialNum + 1));
                Machine.testStudents.add(student);
                // Recording the lane in the caller's set stops a later student in the same batch
                // from taking it.
                useIDSet.add(runNum);

                sb.append(student.name);
                sb.append(",");
                sb.append(runNum);
                sb.append("号,");
                SpeakUtils.broadcastHint(sb.toString());
                sb.delete(0, sb.length());
            }
        }

        //检查是否有多余未分配跑道的学生
        boolean flag = false;
        // Same tail trim, notice and sort as in resetStudentSerialNum.
        for (int k = Machine.testStudents.size() - 1; k >= 0; k--) {
            if (Machine.testStudents.get(k).serialNum2 == null) {
                Machine.testStudents.remove(k);
                flag = true;  //有未被分配的， 则提示一下
                continue;
            }
            break;
        }
        if (flag) {
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }

        // 对学生进行排序
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();

        // 多人录入学生
        if (Machine.testStudents.size() > 0)
            tvTipEntering.setVisibility(View.GONE);
        else
            tvTipEntering.setVisibility(View.VISIBLE);
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));

        Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
        Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);
        checkClientConnect();
    }
}
