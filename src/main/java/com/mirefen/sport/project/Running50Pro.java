/*
 * Times a 50 m sprint for up to two lanes served by one device, one student per lane. While
 * testing, sendCommend sends a score request stamped with the current wall-clock time. dealData
 * reads back a frame whose first and second four bytes are the lane times, converting each into
 * seconds after startTime minus a stored calibration. A foul-check mode, entered through
 * startCheckFoul, compares later lane times with the first ones and reports a foul instead of
 * scoring. The test ends when both lanes have finished; when there is no second student, the first
 * lane alone is enough.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.blankj.utilcode.util.SPUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 50米测试
 */

public class Running50Pro extends Prostate {
    /**
     * Seconds with three decimals, so 8.38 becomes 8.380.
     */
    static final DecimalFormat decimalFormat =  new DecimalFormat("0.000");//格式化设置
    protected boolean finishFlag1, finishFlag2;
    /**
     * When true, score frames are used only for foul detection and are never recorded.
     */
    boolean isCheckFoulPro = false;
    long startTime;
    /**
     * Baseline lane times for foul checking; -1 means no baseline has been taken yet.
     */
    long t1 = -1, t2 = -1;
    /**
     * Milliseconds a lane time may move past its baseline before it counts as a foul.
     */
    private static final long DEVIATION = 50;
    long jiaozhun;

    public Running50Pro() {
        // Calibration is read from preferences under 50MI as seconds and kept in milliseconds, so
        // 0.12 becomes 120; a non-numeric value throws here.
        jiaozhun = (long) (Double.parseDouble(SPUtils.getInstance().getString("50MI", "0")) * 1000);
    }

    @Override
    public void prepare() {
        // Marks the device ready at once, so TESTING polls request scores without a sync step.
        isReady = true;
    }

    @Override
    public void startTest() {
        startTest(0);
    }

    @Override
    public void startTest(long timeFlag) {
        super.startTest(timeFlag);
        startTime = timeFlag;
        // startSystemClockTime is the reference for the 5-second guard in checkFinish.
        startSystemClockTime = SystemClock.elapsedRealtime();
        finishFlag1 = false;
        finishFlag2 = false;
        isCheckFoulPro = false;
    }

    @Override
    public void dealData(Command cmd) {
        if (cmd.getCmd() == CMD.Data_Run_50m_Score) {
            if (isFinish || viewIml == null) {
                return;
            }
            // Acknowledged straight away, including frames in foul-check mode and in states other
            // than TESTING.
            ackCount.incrementAndGet();
            sendCommend();
            if (isCheckFoulPro) {
                boolean isFoul = false;
                // The first frame after startCheckFoul records the baselines. A later frame whose
                // lane time exceeds its baseline by more than DEVIATION marks a foul; for example,
                // a baseline of 1000 ms and a reading of 1060 ms is a foul.
                if (t1 < 0) {
                    t1 = getTime(Arrays.copyOf(cmd.getData(), 4));
                } else {
                    long t = getTime(Arrays.copyOf(cmd.getData(), 4));
                    isFoul = t - t1 > DEVIATION;
                }

                if (t2 < 0) {
                    t2 = getTime(Arrays.copyOfRange(cmd.getData(), 4, 8));
                } else {
                    long t = getTime(Arrays.copyOfRange(cmd.getData(), 4, 8));
                    isFoul = isFoul || t - t2 > DEVIATION;
                }

                if (isFoul && viewIml != null) {
                    viewIml.checkHasFoul();
                    // A foul ends the check by returning to FREE; without one, checking continues.
                    state = Status.FREE;
                }
                return;
            }

            if (student != null) {
                if (!finishFlag1) {
                    // Lane 1 is decoded and its finish decided; with no second student, lane 2
                    // counts as finished too.
                    String score = hex2Time(Arrays.copyOf(cmd.getData(), 4), startTime);
                    student.testScore.res = score;
                    finishFlag1 = checkFinish(score);
                    student.isFinish = finishFlag1;

                    if (student2 == null) {
                        finishFlag2 = true;
                    }
                    viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, finishFlag1 ? 0 : 1);
                }
            }
            if (student2 != null && !finishFlag2) {
                String score = hex2Time(Arrays.copyOfRange(cmd.getData(), 4, 8), startTime);
                student2.testScore.res = score;
                finishFlag2 = checkFinish(score);
                viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, finishFlag2 ? 0 : 1);
            }

            if (finishFlag1 && finishFlag2) {
                isFinish = true;
                state = Status.END;
                XLog.i("---------finish targetId:" + targetId);
            }


        } else {
            // An acknowledgement from the device also triggers the connect listener with the
            // current power level.
            if (cmd.getCmd() == CMD.ACK) {
                flagAck = true;
                if (mConnectListener != null) {
                    mConnectListener.onConnect(targetId, powerLevel);
                }
            } else {
                super.dealData(cmd);
            }
        }
    }

    @Override
    public void bindView(int targetId, ViewIml pro) {
        this.targetId = targetId;
        this.viewIml = pro;
    }

    /**
     * The bytes are hour, minute, second and a count of 4 ms units. For example, 0, 0, 8, 125
     * gives 8500 ms; with start 0 and calibration 120, that is 8380 ms, formatted as 8.380. A
     * negative difference returns 00.000, and an array whose length is not 4 returns an empty
     * string.
     */
    public String hex2Time(byte[] time, long start) {
        if (time.length == 4) {
            int hour = time[0], min = time[1], second = time[2];
            int ms = (time[3] & 0xFF) * 4;
            long left = (hour * 60 + min) * 60 * 1000 + second * 1000 + ms - start - jiaozhun;
            if (left < 0) {
                return "00.000";
            }
            return decimalFormat.format(left / 1000.0f);
        }
        return "";
    }

    /**
     * Decodes like hex2Time but returns raw milliseconds, or 0 for an array whose length is not 4.
     */
    public long getTime(byte[] time) {
        if (time.length == 4) {
            int hour = time[0], min = time[1], second = time[2];
            int ms = (time[3] & 0xFF) * 4;
            return (hour * 60 + min) * 60 * 1000 + second * 1000 + ms;
        }
        return 0;
    }

    @Override
    public boolean checkFinish(String score) {
        if (isFinish) {
            return isFinish;
        }
        // A zero time is not a finish, and no reading within 5 seconds of startTest counts; an
        // accepted finish plays a sound.
        if (score.matches("00.000")) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - startSystemClockTime < 5000) {
            return false;
        }
        SoundManager.getSoundPool().pushCard();
        return true;
    }

    @Override
    public void startCheckFoul() {
        startTest(0);
        t1 = -1;
        t2 = -1;
        isCheckFoulPro = true;
        state = Status.TESTING;
        XLog.i("set foul targetId " + targetId);
    }

    @Override
    public void setStudent2(Student student2) {
        // student2 is accepted only when both students are set and their numbers differ; a null
        // argument is ignored, so this method cannot clear the second lane.
        if (student2 != null && student != null) {
            if (student2.getStuNum().equals(student.getStuNum()))
                return;
        } else {
            return;
        }
        super.setStudent2(student2);
    }

    @Override
    public void sendCommend() {
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        if (state == Status.TESTING) {
            Calendar c = Calendar.getInstance();
            // The request carries the current wall-clock time in the format hex2Time reads, with
            // milliseconds divided by 4 so that 999 fits in a byte as 249.
            int hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE), second = c.get(Calendar.SECOND);
            int ms = c.get(Calendar.MILLISECOND);
            scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{(byte)hour, (byte) minute, (byte) second, (byte) (ms / 4)});
            ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
            sendCmdStartTime = SystemClock.elapsedRealtime();
        } else {
            super.sendCommend();
        }

    }
}
