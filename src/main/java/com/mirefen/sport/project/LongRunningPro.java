/*
 * Counts laps of a long run for the bound student. Tag reads, card reads and the manual button all
 * go through the synchronized lap. Reader laps closer than MIN_LAP_MS to the previous lap are
 * dropped. Each accepted lap updates the elapsed time, the lap count and the finish state,
 * refreshes the view and plays a sound.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.woqi.SmartCard;

/**
 * 中长跑：每读到一次学生的卡（或手动计圈）记一圈，跑满男生/女生圈数即完成，成绩为从开始到最后一圈的用时。
 * The card readers push reads on their own, so nothing is polled.
 */
public class LongRunningPro extends Prostate {
    /** Reads of one card closer than this are the same pass by the reader. */
    static final long MIN_LAP_MS = 10 * 1000;
    long lastLapTime;

    @Override
    public void startTest(long time) {
        super.startTest(time);
        // Starting the debounce clock at the start time means a card read within the first ten
        // seconds is ignored.
        lastLapTime = startSystemClockTime;
    }

    @Override
    public void sendCommend() {
    }

    @Override
    public void dealData(BiaoQian biaoQian) {
        lap(false);
    }

    @Override
    public void dealData(SmartCard.Card card) {
        lap(false);
    }

    @Override
    public String manualAddCycles() {
        return lap(true);
    }

    /**
     * Counts one lap for the bound student; returns a line describing it, or null when ignored.
     */
    synchronized String lap(boolean manual) {
        if (isFinish || student == null || viewIml == null) {
            return null;
        }
        // elapsedRealtime is monotonic, so changing the wall clock does not skew lap times.
        long now = SystemClock.elapsedRealtime();
        // Manual laps skip the debounce but still reset its clock for the next card read.
        if (!manual && now - lastLapTime < MIN_LAP_MS) {
            return null;
        }
        lastLapTime = now;
        long t = now - startSystemClockTime;
        // Example: t = 754321 ms gives 12:34.321; minutes are not capped, so runs over 99 minutes
        // print three digits.
        String score = String.format("%02d:%02d.%03d", t / 60000, t / 1000 % 60, t % 1000);
        student.currentQs++;
        if (student.testScore != null) {
            student.testScore.res = score;
        }
        int cycles = student.isBoy() ? Machine.getInstance().boyCycles : Machine.getInstance().girlCycles;
        // With girlCycles 3 a girl finishes on her third lap; later reads then return null at the
        // first check.
        isFinish = student.currentQs >= cycles;
        if (isFinish) {
            state = ProIml.Status.END;
            student.isFinish = true;
        }
        XLog.i("lap targetId:" + targetId + ",stu num:" + student.stuNum + ",currentQs:" + student.currentQs + "/" + cycles + ",score:" + score);
        // Last argument is 0 once finished, 1 while laps remain.
        viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, isFinish ? 0 : 1);
        SoundManager.getSoundPool().pushCard();
        return student.getName() + " " + student.currentQs + "/" + cycles + " " + score;
    }
}
