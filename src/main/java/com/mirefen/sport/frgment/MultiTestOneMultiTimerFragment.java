/*
 * Extends the single-attempt screen with a per-row timer kept by
 * MultiTestOneMultiTimerRecyclerViewAdapter. startTimer registers a student's testIndex as a timer
 * id and starts the timer. In updateUI, a state-0 update removes that index, and all timers close
 * once every controller from ProjectUtil.getControler() reports finished. Timers are also closed
 * on reset, resetAll, when the control toggle is unchecked and when save is toggled; the parent
 * logic runs after this timer work in each case.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;
import android.widget.CompoundButton;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.MultiTestOneMultiTimerRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheMonitorUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;

public class MultiTestOneMultiTimerFragment extends MultiTestOneFragment {


    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new MultiTestOneMultiTimerRecyclerViewAdapter(Machine.testStudents);
        ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).setOnItemClickListener(this);
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void startTimer(Student student) {
        // Nothing happens if the adapter has not been created yet or no student is given.
        if (recyclerViewAdapter != null && student != null) {
            ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).addTimerId(student.testIndex);
            ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).startTimer();
        }
    }

    @Override
    protected void reset() {
        // Timers are closed before the parent resets the screen state.
        if (recyclerViewAdapter != null)
            ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).closeTimer();
        super.reset();
    }

    @Override
    public void resetAll() {
        if (recyclerViewAdapter != null)
            ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).closeTimer();
        super.resetAll();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_multi_control:
                // Unchecking the control toggle ends the test, so timers close. For the two listed
                // platform names, monitoring of the test students is stopped as well.
                if (!isChecked) {
                    if (recyclerViewAdapter != null)
                        ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).closeTimer();
                    switch (Machine.getInstance().platform) {
                        case "健康快车":
                        case "健康快车演示":
                            JianKangKuaiCheMonitorUtils.stopMonitor(Machine.testStudents);
                            break;
                    }
                }
                break;
            case R.id.cb_multi_save:
                if (recyclerViewAdapter != null)
                    ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).closeTimer();
                break;

        }
        // The parent's toggle handling runs after the timer cleanup, whichever button changed.
        super.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    public void updateUI(int who, int times, int index, String[] data, final int state) {
        // state 0 means the student at index has finished, so that row's timer id is removed.
        if (state == 0 && recyclerViewAdapter != null) {
            ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).removeTimerId(index);
            int sum = 0;
            // Finished controllers are counted and compared with the student count. For example,
            // with 3 students and 3 finished controllers, all timers are closed.
            for (ProIml proIml : ProjectUtil.getControler().values()) {
                if (proIml.isFinished())
                    sum++;
            }
            if (sum == Machine.testStudents.size()) {
                ((MultiTestOneMultiTimerRecyclerViewAdapter) recyclerViewAdapter).closeTimer();
            }
        }
        // Timer bookkeeping is done before the parent stores the result and refreshes the row.
        super.updateUI(who, times, index, data, state);
    }
}
