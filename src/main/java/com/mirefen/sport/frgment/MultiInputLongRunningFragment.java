/*
 * Long-running multi-person entry screen where students are matched to in-use vests held by
 * LongRunningPresenter rather than to fixed lanes. Card reads arrive as EventBus events on a
 * background thread and are passed to the presenter, which calls back onDataChange. That callback
 * refreshes Machine.hashSetClientIds and targedIds from the vest list through resetTargetIds, then
 * gives free vest numbers to students with resetStudentSerialNum. Students can be added by card or
 * by multi-select only when the presenter is in auto-check mode, and capacity is limited by the
 * vest list and the configured person count.
 */
package com.mirefen.sport.frgment;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.LongRunningMultiInteringStudentRecyclerViewAdapter;
import com.mirefen.sport.adapter.MultiInteringStudentRecyclerViewAdapter;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.entities.VestInfo;
import com.mirefen.sport.dialog.LongRunningConnectStatusDialog;
import com.mirefen.sport.dialog.LongRunningSelectMultiTestClientIDDialog;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.GunUtil;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.view.Headlayout;
import com.mirefen.sport.woqi.SmartCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class MultiInputLongRunningFragment extends MultiInputFragment implements LongRunningPresenter.IDataChange {


    @Override
    public void init() {
        super.init();
        // The result is discarded; the call only obtains the instance.
        GunUtil.getInstence();
        // Registers this fragment so that the presenter's data changes reach onDataChange.
        LongRunningPresenter.getInstance().registerObserver(this);
        buttonEntering.setText(R.string.ui_check_myself);
        // 修改头
        headlayout.setTitle(String.format("%s[%s]", MyApplication.getContext().getString(R.string.ui_long_running), mContext.getString(R.string.ui_select_vest_num)));
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        // Stores the head and its context so that later title and channel updates use them.
        mContext = head.getContext();
        headlayout = head;
        headlayout.setTitle(String.format("%s[%s]", MyApplication.getContext().getString(R.string.ui_long_running), mContext.getString(R.string.ui_select_vest_num)));
    }

    @Override
    public MultiInteringStudentRecyclerViewAdapter getRecyclerViewAdapter() {
        return new LongRunningMultiInteringStudentRecyclerViewAdapter(Machine.testStudents);
    }

    @Override
    public void addStudent(Student student) {
        // The card sound plays even when the student is then turned away.
        SoundManager.getSoundPool().pushCard();
        if (checkIsAutoCheck()) {
            // Capacity here is the number of vest records, not testPersonCount.
            if (Machine.testStudents.size() >= LongRunningPresenter.getInstance().getVestInfos().size()) {
                ToastUtils.showShort(R.string.msg_reach_max_person_count);
                return;
            }
            super.addStudent(student);
        }
    }

    @Subscriber(tag = "tag_long_running_card", mode = ThreadMode.ASYNC)
    public void onEventUpData(BiaoQian biaoQian) {
        // Runs on a background thread, so the channel icon is switched on the UI thread, and only
        // when it is not already showing.
        if (headlayout != null && headlayout.mChannelResId != R.mipmap.ic_channel) { // 刷卡就更新通道信息
            MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headlayout.setChannelImg(R.mipmap.ic_channel);
                }
            });
        }

        // Handling of the read itself is left to the presenter.
        LongRunningPresenter.getInstance().onBackgroundAdd(biaoQian);

    }

    /**
     * Same handling as the tagged event above, for smart-card reads.
     */
    @Subscriber(mode = ThreadMode.ASYNC)
    public void onEventUpdata(SmartCard.Card item) {
        if (headlayout != null && headlayout.mChannelResId != R.mipmap.ic_channel) { // 刷卡就更新通道信息
            MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headlayout.setChannelImg(R.mipmap.ic_channel);
                }
            });
        }

        LongRunningPresenter.getInstance().onBackgroundAdd(item);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the target ids each time the fragment becomes visible, which picks up vest
        // changes made while it was hidden.
        if (hidden == false)
            resetTargetIds();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After the dialog closes, targedIds is taken from the saved set and sorted, and numbers
        // are reassigned before the test mode changes.
        targedIds.clear();
        for (String id : Machine.getInstance().getHashSetClientIds())
            targedIds.add(Integer.parseInt(id));
        Collections.sort(targedIds);

        resetStudentSerialNum();

        ProjectUtil.getChangeTestMode().changeLongRunningMultiTest(this);
    }

    @Override
    public void onMultiSelectCallBack(List<Student> list) {
        //判断是否已进行自动录入
        if (!checkIsAutoCheck())
            return;
        // 检查是否已经录入过的学生
        Set<String> set = new HashSet<>();
        // Student numbers already entered, so a repeated selection is ignored rather than added
        // twice.
        for (Student s : Machine.testStudents)
            set.add(s.stuNum);

        ArrayList<Student> newList = new ArrayList<>();

        for (Student s : list) {
            if (!set.contains(s.getStuNum())) {
                // 检查是否跑道超长
                if (Machine.testStudents.size() < Machine.getInstance().testPersonCount && Machine.testStudents.size() < Machine.getInstance().hashSetClientIds.size()) {
                    // The clone, not the passed object, is added and marked; serialNum -1 flags it
                    // as waiting for a number.
                    Student student = s.clone();
                    student.setSelectFlag(true);
                    student.serialNum = -1; // 给-1,后面先寻空闲的号，再分配
                    student.serialNum2 = null;
                    Machine.testStudents.add(student);
                    newList.add(student);
                } else
                    s.setSelectFlag(false);
            }
        }
        resetStudentSerialNum();

        // Announcements run after reassignment so that they speak the assigned number.
        for (Student student : newList) {
            StringBuffer sb = new StringBuffer();
            sb.append(student.name);
            sb.append(",");
            sb.append(student.serialNum);
            sb.append("号");
            SpeakUtils.broadcastHint(sb.toString());
        }
    }

    @Override
    protected void onEnteringClick() {
        showFragmentById(R.id.button_long_running_auto_check);
    }

    private boolean checkIsAutoCheck() {
        if (!LongRunningPresenter.getInstance().isAutoCheck()) {
            ToastUtils.showShort(R.string.msg_auto_check);
            return false;
        }
        return true;
    }

    @Override
    public boolean resetStudentSerialNum() {
        // Returns true without any change when the list view is not set up or no students are
        // entered.
        if (multiInteringStudentRecyclerViewAdapter == null || Machine.testStudents.size() == 0)
            return true;

        // 已经分配好的编号
        Set<Integer> useIDSet = new HashSet<>();
        // Only positive serialNum values count as used, so new students marked -1 stay out.
        for (Student student : Machine.testStudents)
            if (student.serialNum > 0)
                useIDSet.add(student.serialNum);

        List<Integer> newIDlist = new ArrayList<>();
        //没有目标id，重新获取
        if (targedIds.size() == 0)
            resetTargetIds();

        for (int id : targedIds)
            if (!useIDSet.contains(id))
                newIDlist.add(id);

        // 把空闲的编号依次分配给未分配的学生
        for (int i = 0, j = 0; i < newIDlist.size(); i++)
            for (; j < Machine.testStudents.size(); j++) {
                Student student = Machine.testStudents.get(j);
                if (student.serialNum < 0) {
                    int num = newIDlist.get(i);
                    student.serialNum = num;
                    // serialNum2 holds the presenter's card or number for that vest.
                    student.serialNum2 = LongRunningPresenter.getInstance().getCardOrNum(String.valueOf(num));
                    break;
                }
            }
        boolean flag = false;
        // Removes every student whose index is at or beyond the number of targets, before sorting,
        // so the most recently added go first: 3 targets and 5 students removes indices 4 and 3.
        for (int k = Machine.testStudents.size() - 1; k >= targedIds.size(); k--) {
            Machine.testStudents.remove(k);
            flag = true;
            continue;
        }
        // The remaining students are then ordered by their assigned number.
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM, true);
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();

        // 多人录入学生
        if (Machine.testStudents.size() > 0)
            tvTipEntering.setVisibility(View.GONE);
        else
            tvTipEntering.setVisibility(View.VISIBLE);
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
        Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
        Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);
        // true means some students were removed because there were too few targets.
        return flag;
    }


    @Override
    public void onTitleClick() {
        new LongRunningSelectMultiTestClientIDDialog(mContext).show(this);
    }

    @Override
    public void onChannelClickListener() {
        new LongRunningConnectStatusDialog(mHomeActivity).show();
    }

    @Override
    public void onConnectChange(int id, boolean isConnect) {
    }


    /**
     * 重置可连接的target 客户端id ,修改映射
     */
    @Override
    public void resetTargetIds() {
        try {
            List<Integer> ids = new ArrayList<>();
            Set<String> clientIds = new HashSet<>();

            // Only vests marked in use count: their vest numbers become targedIds and their num
            // fields become the client ids.
            for (VestInfo item : LongRunningPresenter.getInstance().getVestInfos())
                if(item.isUse) {
                    ids.add(Integer.valueOf(item.getVestNum()));
                    clientIds.add(String.valueOf(item.num));
                }
            Collections.sort(ids);
            // Shared state is replaced only after the whole list is read, so a failure while
            // reading, such as a non-numeric vest number, leaves both collections unchanged.
            Machine.getInstance().hashSetClientIds.clear();
            Machine.getInstance().hashSetClientIds.addAll(clientIds);
            targedIds.clear();
            targedIds.addAll(ids);
            ProjectUtil.getChangeTestMode().changeLongRunningMultiTest(this);
        } catch (Throwable e) {
            // Any failure is reported as a busy message rather than passed on to the caller.
            ToastUtils.showShort("正在处理数据，暂时不能重置，请稍候再重置");
        }
    }

    @Override
    public void onDataChange() {
        try {
            // Client ids are first set from the presenter's in-use vest numbers, then replaced by
            // resetTargetIds, and after that numbers are reassigned.
            Machine.getInstance().setHashSetClientIds(LongRunningPresenter.getInstance().getUseVestNums());
            resetTargetIds();
            resetStudentSerialNum();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueChange(String key) {
        // 客户端id的变化不需要重新检查
        if (!key.endsWith("key_multi_test_client_ids"))
            super.onValueChange(key);
    }
}
