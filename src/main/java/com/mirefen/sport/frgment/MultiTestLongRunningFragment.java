/*
 * Runs a multi-person long-distance test whose results come from card events. The serialNum2 of
 * each student is mapped to that student's serialNum whenever the hidden state changes. Each event
 * from either card source whose card number is in that map is passed, with the mapped id, to
 * ProjectUtil.dealData, but only while isStart is true. reset clears isStart and
 * onDelayStartFinish sets it again, so card data between those two calls is dropped. updateUI
 * re-sorts the list on every result and calls testOnFinished once final results reach the student
 * count, and a double-click on a row adds a lap by hand.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.MultiTestLongRunningRecyclerViewAdapter;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.view.Headlayout;
import com.mirefen.sport.woqi.SmartCard;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 多人长跑
 */
public class MultiTestLongRunningFragment extends MultiTestOneFragment implements MultiTestLongRunningRecyclerViewAdapter.OnItemDoubleClickListener {
    /**
     * A card whose number equals startTag triggers delayStart instead of being counted.
     */
    String startTag = "";
    /**
     * Keys are serialNum2 values and values are the serialNum used to find a controller; a later
     * student with the same serialNum2 overwrites an earlier one.
     */
    Map<String, Integer> cardAndNumMap = new HashMap<>();
    /**
     * True until the first reset, then false from each reset until onDelayStartFinish; card data
     * is ignored while it is false.
     */
    boolean isStart = true;

    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new MultiTestLongRunningRecyclerViewAdapter(Machine.testStudents);
        ((MultiTestLongRunningRecyclerViewAdapter) recyclerViewAdapter).setOnItemDoubleClickListener(this);
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // Set after the parent's setup has run, so this title is the one left on the header.
        headlayout.setTitle(MyApplication.getContext().getString(R.string.ui_long_running));
    }

    @Override
    public void onChannelClickListener() {
        // 重写掉，不需要设置通道
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilt from scratch each time, so only students currently in Machine.testStudents match
        // card reads after the fragment is hidden or shown.
        cardAndNumMap.clear();
        for (Student s : Machine.testStudents) {
            cardAndNumMap.put(s.serialNum2, s.serialNum);
        }
    }

    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_start_gun")
    public void onEventGun(String s) {
        // Only the "RunStart" message starts the title timer; s must be non-null, since equals is
        // called on it.
        if (s.equals("RunStart"))
            titleTimerPresenter.startTimer();
    }

    @Override
    protected void reset() {
        super.reset();
        isStart = false;
    }

    @Override
    protected void onDelayStartFinish() {
        super.onDelayStartFinish();
        isStart = true;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_long_running_card")
    public void onEventUpData(BiaoQian biaoQian) {
        // The start-tag check comes first and ignores isStart, so the start card works even while
        // card data is being dropped.
        if (biaoQian.getCardNum().equals(startTag)) {
            delayStart();
        } else if (isStart && cardAndNumMap.containsKey(biaoQian.getCardNum()))
            ProjectUtil.dealData(biaoQian, cardAndNumMap.get(biaoQian.getCardNum()));
    }

    // 智能卡的接收事件
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventUpData(SmartCard.Card item) {
        // Same map lookup and isStart gate as the tag event, but with no start-tag check.
        if (isStart && cardAndNumMap.containsKey(item.getCardNum()))
            ProjectUtil.dealData(item, cardAndNumMap.get(item.getCardNum()));
    }


    @Override
    public void updateUI(int path, int currentCount, int studentIndex, String[] datas, int state) {
        // The whole list is re-sorted in long-running order on every update, which is why the full
        // data set is notified below rather than one row.
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.LONGRUNNING, true);
        // State 0 counts as a final result: with 3 students, the third such call raises
        // testFinishSum to 3, which equals the list size, so testOnFinished runs.
        if (state == 0) {
            headlayout.showFinalSave();
            if (++testFinishSum == Machine.testStudents.size())
                testOnFinished();
        }
        recyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemDoubleClick(Student student) {
        // 手动计圈
        if (headlayout.btnSaveIsShow() || cbControl.isChecked()) {
            ProIml proIml = ProjectUtil.getControler().get(student.serialNum);
            if (proIml != null) {
                // A null or empty result message is neither logged nor shown, since
                // TextUtils.isEmpty covers both.
                String msg = proIml.manualAddCycles();
                if (!TextUtils.isEmpty(msg)) {
                    XLog.i("add cycles, result:" + msg);
                    ToastUtils.showShort(msg);
                }
            }
        } else {
            ToastUtils.showShort(R.string.msg_is_not_start);
        }
    }

}
