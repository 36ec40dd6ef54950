/*
 * Shows a live elapsed time in the result text of chosen rows and refreshes them about every 25
 * ms. addTimerId stores a start time per adapter position in map. The timer task hops to the UI
 * thread and calls notifyItemChanged for each tracked position. onBindViewHolder then formats now
 * minus start, and untracked rows fall back to the parent binding. Ticks begin only after
 * startTimer, and closeTimer stops them and drops all start times.
 */
package com.mirefen.sport.adapter;

import android.os.SystemClock;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.DateTimeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MultiTestOneMultiTimerRecyclerViewAdapter extends MultiTestOneRecyclerViewAdapter {
    protected Timer timer ;
    protected Map<Integer, Long> map = new HashMap<>();

    public MultiTestOneMultiTimerRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    public void startTimer() {
        if(timer == null) {
            timer = new Timer();
        } else {
            // While rows are still being timed the running timer is kept, so a second call doesn't
            // add another ticking task.
            if(map.size() > 0) {
                return;
            } else {
                timer.cancel();
                timer = null;
                timer = new Timer();
            }
        }
        timer.schedule(getTimerTask(), 0, 25);
    }

    public void closeTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        map.clear();
    }

    public void addTimerId(int index) {
        // A repeated index keeps its first start time.
        if (map.containsKey(index)) {
            return;
        }
        map.put(index, SystemClock.elapsedRealtime());
    }

    public void removeTimerId(int index) {
        map.remove(index);
    }

    public TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because closeTimer may null the timer
                        // after this tick was already posted.
                        if(timer != null) {
                            for(int index : map.keySet()) {
                                notifyItemChanged(index);
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= list.size()) {
            return;
        }
        if(map.containsKey(position)) {
            // Elapsed is now minus start, for example 12345 - 10000 = 2345 ms, wrapped in a Date
            // for msssdf to format.
            holder.tvRes.setText(DateTimeUtils.msssdf.format(new Date(SystemClock.elapsedRealtime() - map.get(position))));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
