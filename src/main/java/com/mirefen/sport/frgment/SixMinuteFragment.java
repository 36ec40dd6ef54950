/*
 * Lets scores for a multi-student test be typed in by hand. Machine.testStudents is shown in a
 * list, and double-clicking a student opens an input dialog that saves a score and can step on to
 * the next student. The test flow comes from MultiTestOneFragment, the title is set by device
 * type, and updateUI is left empty, so updates passed through it do not change the list.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.adapter.SixMinuteRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.InputDialog;
import com.mirefen.sport.view.Headlayout;

import java.util.HashMap;
import java.util.Map;

public class SixMinuteFragment extends MultiTestOneFragment implements SixMinuteRecyclerViewAdapter.OnItemDoubleClickListener {
    String startTag = "";

    Map<String, Integer> cardAndNumMap = new HashMap<>();
    /**
     * Cleared by reset and set again when the delayed start finishes.
     */
    boolean isStart = true;

    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new SixMinuteRecyclerViewAdapter(Machine.testStudents);
        ((SixMinuteRecyclerViewAdapter) recyclerViewAdapter).setOnItemDoubleClickListener(this);
        recyclerView.setAdapter(recyclerViewAdapter);

        //  取消刷新闪烁动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // Only these two device types get a title here; any other keeps what the parent set.
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.SixMinuteWalkPro:
                headlayout.setTitle("六分钟走");
                break;
            case Constant.DeviceType.XWCPro:
                headlayout.setTitle("30秒1米斜卧撑");
                break;
        }
    }

    @Override
    public void onChannelClickListener() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden, the parent's handling runs; when shown, only showFinalSave is called and
        // the parent's show handling is skipped.
        if (hidden) {
            super.onHiddenChanged(hidden);
        } else {
            headlayout.showFinalSave();
        }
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

    @Override
    public void updateUI(int path, int currentCount, int studentIndex, String[] datas, int state) {

    }

    @Override
    public void onItemDoubleClick(Student student) {
        new InputDialog(mContext)
                .show(student, new InputDialog.Callback() {
                    @Override
                    public void save(Student s) {
                        // Matches by student number, so the dialog's student need not be the same
                        // object as the list entry; only the first match is updated and marked
                        // finished.
                        for (int i = 0; i < Machine.testStudents.size(); i++) {
                            if (Machine.testStudents.get(i).getStuNum().equals(s.getStuNum())) {
                                Machine.testStudents.get(i).setScore(s.getScore());
                                Machine.testStudents.get(i).isFinish = true;
                                break;
                            }
                        }
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void next(Student s) {
                        // position becomes the index after the match: with three students and a
                        // match at index 2 it is 3, equal to the size, so a toast says this is the
                        // last one. With no match it stays 0 and the first student opens.
                        int position = 0;
                        for (int i = 0; i < Machine.testStudents.size(); i++) {
                            if (Machine.testStudents.get(i).getStuNum().equals(s.getStuNum())) {
                                position = i + 1;
                                break;
                            }
                        }
                        if (position == Machine.testStudents.size()) {
                            ToastUtils.showShort("已经是最后一名");
                        } else {
                            // Opens a fresh dialog for the next student by calling this method
                            // again.
                            onItemDoubleClick(Machine.testStudents.get(position));
                        }
                    }
                });
    }
}
