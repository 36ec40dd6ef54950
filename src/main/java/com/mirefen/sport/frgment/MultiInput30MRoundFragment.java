/*
 * Assigns students to running lanes for a round-trip sprint test when the machine has a pull-back
 * detect point, and defers to the parent 50 m behaviour in each overridden method when it does
 * not. Lanes come in pairs: each connected target client id yields slot numbers 2*id-1 and 2*id,
 * slots are mapped to lanes, and serialNum holds the odd lane of each pair. onValueChange rebuilds
 * targedIds from the saved client ids and then calls resetStudentSerialNum, which numbers the
 * students already in Machine.testStudents. dealSyncStudentData instead admits incoming students
 * that already carry a lane. Both paths share Machine.testStudents, hashSetClientIds and
 * targedIds, and both end by pruning, sorting and refreshing the list views.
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

public class MultiInput30MRoundFragment extends MultiInput50MFragment {

    @Override
    public void init() {
        super.init();
        // Registers this fragment for changes to the pull-back detect point setting, so
        // onValueChange can rebuild the target ids when it is toggled.
        Machine.getInstance().addOnSaveValueChangeListener("key_has_goback_detect_point", getClass().getSimpleName(), this);
    }

    @Override
    public void onTitleClick() {
        // The dialog used to pick target clients depends on whether a pull-back detect point is
        // present.
        if (Machine.getInstance().hasPullBackDetectPoint) {
            new SelectMultiTestClientIDDialog50MRound(mContext).show(this);
        } else {
            new SelectMultiTestClientIDDialog2(mContext).show(this);
        }
    }

    @Override
    public boolean resetStudentSerialNum() {
        if (!Machine.getInstance().hasPullBackDetectPoint) {
            return super.resetStudentSerialNum();
        }
        // 统计目前已经分配的学生id
        Set<Integer> useIDSet = new HashSet<>();
        // Lanes already held by students are read from serialNum2, and a non-numeric value makes
        // parseInt throw NumberFormatException.
        for (Student student : Machine.testStudents) {
            if (student.serialNum2 != null) {
                useIDSet.add(Integer.parseInt(student.serialNum2));
            }
        }
        // 还可以使用的跑道号
        List<Integer> newIDlist = new ArrayList<>();
        for (int id : targedIds) {
            if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id)) {
                continue;
            }
            // For an odd client id, each of its two slots is kept only while the matching lane, id
            // or id+1, is free. For an even id the check is against -1, so both slots are added;
            // for example, free targets 1 and 2 give slots 1, 2, 3, 4.
            if (!useIDSet.contains(id % 2 == 1 ? id : -1)) {
                newIDlist.add(2 * id - 1);
            }
            if (!useIDSet.contains(id % 2 == 1 ? id + 1 : -1)) {
                newIDlist.add(2 * id);
            }
        }
        StringBuffer sb;
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < newIDlist.size(); i++) {
            s.append(newIDlist.get(i));
            s.append(" ");
        }
        sb = new StringBuffer();
        int j = 0;
        // Each slot is recorded in hashSetClientIds and then matched to the next unnumbered
        // student. Because j persists across slots, students are consumed in list order.
        for (int i = 0; i < newIDlist.size(); i++) {
            int id = newIDlist.get(i);

            Machine.getInstance().hashSetClientIds.add(String.valueOf(id));

            for (; j < Machine.testStudents.size(); j++) {
                Student student = Machine.testStudents.get(j);
                int runNum;
                // Only slots with id%4 equal to 1 or 2 become lanes (1→1, 2→2, 5→3, 6→4); slots
                // such as 3, 4, 7 and 8 break out and are skipped. For example, slots 1, 2, 3, 4
                // with two unnumbered students give those students lanes 1 and 2.
                if (id % 2 == 1) {
                    if (id % 4 != 1) {
                        break;
                    }
                    runNum = (id + 1) / 2;
                } else {
                    if (id % 4 == 0) {
                        break;
                    }
                    runNum = (id + 2) / 2;
                }
                // A lane already in useIDSet drops this slot, while a student who already has
                // serialNum2 is passed over by advancing j.
                if (runNum >= 0 && !useIDSet.contains(runNum)) {
                    if (student.serialNum2 == null) {
                        student.serialNum2 = String.valueOf(runNum);
                        // serialNum is the odd lane of the pair, so lanes 3 and 4 both get 3.
                        if (runNum % 2 == 1) {
                            student.serialNum = runNum;
                        } else {
                            student.serialNum = runNum - 1;
                        }
                        sb.append(student.name);
                        sb.append(",");
                        sb.append(runNum);
                        sb.append("号,");
                        SpeakUtils.broadcastHint(sb.toString());
                        sb.delete(0, sb.length());
                        // Breaking before j++ leaves j on this student, who is then passed over on
                        // the next slot because serialNum2 is now set.
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        boolean flag = false;
        // 去除末尾未分配跑道的学生
        for (int i = Machine.testStudents.size() - 1; i >= 0; i--) {
            if (Machine.testStudents.get(i).serialNum2 == null) {
                Machine.testStudents.remove(i);
                flag = true;
            } else {
                break;
            }
        }
        if (flag) {
            // 提示人数过多，请减少人数
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }

        // Sorting by serialNum2 makes the displayed order follow the lane numbers.
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);

        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        if (Machine.testStudents.size() > 0) {
            tvTipEntering.setVisibility(View.GONE);
        } else {
            tvTipEntering.setVisibility(View.VISIBLE);
        }
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));

        // checkClientConnect is a no-op in this class, so no connection check follows.
        checkClientConnect();
        return flag;
    }

    @Override
    protected void checkClientConnect() {
        // 不检测客户端连接
    }

    @Override
    public long getSendPowerCmdInterval() {
        // A fixed 500 is returned as the power command send interval.
        return 500;
    }

    @Override
    public void onValueChange(String key) {
        // Without a pull-back detect point, every key, including the toggle itself, goes to the
        // parent.
        if (Machine.getInstance().hasPullBackDetectPoint) {
            if (key.endsWith("key_multi_test_client_ids")) {
                // targedIds is rebuilt from scratch. The saved ids are used only when their count
                // equals testPersonCount; otherwise they are reset to 1..testPersonCount and
                // saved, so a count of 4 gives ids 1, 2, 3, 4.
                targedIds.clear();
                int max;

                if (Machine.getInstance().testPersonCount % 2 == 0) {
                    max = Machine.getInstance().testPersonCount;
                } else {
                    max = Machine.getInstance().testPersonCount + 1;
                }
                // 如果机器设置之中设置了已选的跑道ID则使用，否则重新设置为所有点位
                if (Machine.getInstance().getHashSetClientIds() == null
                        || Machine.getInstance().getHashSetClientIds().size() == 0
                        || Machine.getInstance().getHashSetClientIds().size() != Machine.getInstance().testPersonCount) {
                    Machine.getInstance().hashSetClientIds.clear();
                    Set<String> set = new HashSet<>();
                    for (int i = 1; i <= Machine.getInstance().testPersonCount; i++) {
                        targedIds.add(i);
                        set.add(String.valueOf(i));
                    }
                    Machine.getInstance().saveHashSetClientIds(set);
                } else {
                    for (String id : Machine.getInstance().getHashSetClientIds()) {
                        targedIds.add(Integer.parseInt(id));
                    }
                    // The saved ids come from an unordered set, so sorting makes slots be
                    // generated and assigned from the lowest client id.
                    Collections.sort(targedIds);
                }
                resetStudentSerialNum();
            } else if (key.equals("key_has_goback_detect_point")) {
                // Turning the detect point on reuses the client-id branch, which rebuilds the
                // targets and renumbers the students.
                onValueChange("key_multi_test_client_ids");
            } else {
                super.onValueChange(key);
            }
        } else {
            super.onValueChange(key);
        }
    }

    @Override
    protected void dealSyncStudentData(List<Student> studentList, Set<Integer> useIDSet, Set<String> enteringStuNumSet) {
        if (!Machine.getInstance().hasPullBackDetectPoint) {
            super.dealSyncStudentData(studentList, useIDSet, enteringStuNumSet);
            return;
        }
        // 可以使用的ID
        Set<Integer> runSet = new HashSet<>();
        // Slots are built as in resetStudentSerialNum, from the caller's useIDSet as it stands
        // before any student in studentList is added.
        for (int id : targedIds) {
            if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id)) {
                continue;
            }

            if (!useIDSet.contains(id % 2 == 1 ? id : -1)) {
                runSet.add(2 * id - 1);
            }
            if (!useIDSet.contains(id % 2 == 1 ? id + 1 : -1)) {
                runSet.add(2 * id);
            }
        }

        StringBuffer sb = new StringBuffer();
        for (Student student : studentList) {
            // 超过设置最大容量
            if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                ToastUtils.showShort(R.string.msg_reach_max_person_count);
                break;
            }
            if (!Machine.getInstance().isAllowRetest) {
                // When retests are disallowed, a stored score for the same student number and
                // project excludes the student; unique() expects at most one match.
                Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                        .where(ScoreDao.Properties.StuNum.eq(student.getStuNum()),
                                ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)
                        ).unique();
                if (score != null) {
                    ToastUtils.showShort("该学生已经测试完毕");
                    refresh(student.stuNum + ",该学生已经测试完毕");
                    continue;
                }
            }
            // 该学生已经录入
            if (enteringStuNumSet.contains(student.stuNum)) {
                refresh(student.stuNum + "学号已录入");
                continue;
            }

            if (TextUtils.isEmpty(student.serialNum2)) {
                XLog.i("studentId:" + student.stuNum + " runNum is empty");
                refresh("跑道不能为空，学号:" + student.stuNum + "未配置");
                continue;
            }
            // Lane values that are not digits are skipped without a message.
            if (!MyRegexUtils.checkIsDigit(student.serialNum2)) {
                continue;
            }
            int rumNum = Integer.parseInt(student.serialNum2);
            // useIDSet is updated below, so two students in the same batch cannot take the same
            // lane.
            if (useIDSet.contains(rumNum)) {
                refresh("跑道号已分配:" + rumNum);
                XLog.i("rumNum:" + rumNum + " is allocation");
                continue;
            }
            // 判断是否在可用的ID集合
            int id;
            // Both lanes of a pair map to slot 2*serialNum-1, so lanes 3 and 4 both give 5. Slot 5
            // exists only if client 3 is a connected target and lane 3 was free when runSet was
            // built.
            if (rumNum % 2 == 0) {
                id = 2 * rumNum - 3;
            } else {
                id = 2 * rumNum - 1;
            }
            if (!runSet.contains(id)) {
                continue;
            }

            // serialNum is the odd lane of the pair, the same rule resetStudentSerialNum applies.
            student.serialNum = rumNum % 2 == 1 ? rumNum : rumNum - 1;
            useIDSet.add(rumNum);
            // Both clients of the pair are marked as used, for example 3 and 4 for lane 3 or 4.
            Machine.getInstance().hashSetClientIds.add(String.valueOf(student.serialNum));
            Machine.getInstance().hashSetClientIds.add(String.valueOf(student.serialNum + 1));

            Machine.testStudents.add(student);
            sb.append(student.name);
            sb.append(",");
            sb.append(rumNum);
            sb.append("号,");
            SpeakUtils.broadcastHint(sb.toString());
            sb.delete(0, sb.length());
        }

        boolean flag = false;
        // 去除末尾未分配跑道的学生
        for (int i = Machine.testStudents.size() - 1; i >= 0; i--) {
            // Students added in this call always have serialNum2 set, so only earlier list entries
            // without a lane can be pruned.
            if (Machine.testStudents.get(i).serialNum2 == null) {
                Machine.testStudents.remove(i);
                flag = true;
            } else {
                break;
            }
        }
        if (flag) {
            // 提示人数过多，请减少人数
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }

        // Sorting by serialNum2 keeps the displayed order by lane after the new students are
        // appended.
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);

        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        if (Machine.testStudents.size() > 0) {
            tvTipEntering.setVisibility(View.GONE);
        } else {
            tvTipEntering.setVisibility(View.VISIBLE);
        }
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));

        Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
        Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);

        // This is the no-op override, so no connection check runs after syncing.
        checkClientConnect();
    }


}
