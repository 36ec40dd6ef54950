/*
 * Runs a reaction-time test in which each result is the average of defaultCount attempts reported
 * by the device. dealData stores each attempt by its 1-based index and shows progress. On the last
 * index it shows the average, moves to END or NEXT_START and resets changeTime. sendCommend sends
 * no score polls while testing. Instead, it acknowledges each flagged frame once through flagAck
 * and uses windows measured from changeTime or sendCmdStartTime to send stop and start commands
 * around each round.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SpeakUtils;

/**
 * 反应时
 */

public class ReactionTimePro extends OnlySendStartEndBroadcastCmdPro {
    /**
     * Number of attempts averaged per result.
     */
    final int defaultCount = 5;
    /**
     * One slot per attempt, indexed by the device's attempt number minus one; it is allocated in
     * init, so init must run before the first score frame.
     */
    int[] scores;

    @Override
    public void init() {
        super.init();
        scores = new int[defaultCount];
    }

    @Override
    public void sendCommend() {
        // flagAck is a one-shot request set by dealData, cleared here so that one acknowledgement
        // goes out per flagged frame.
        if (flagAck) {
            flagAck = false;
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            return;
        }
        switch (state) {
            case Status.START:
                // START first sends stop for Machine.waitTime, then start until twice that, then
                // listens. With 500 ms, for example: stop for 0 to 500 ms, start for 500 to 1000
                // ms, and TESTING after 1000 ms.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime) {
                    if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime * 2L) {
                        state = Status.TESTING;
                    } else {
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                    }
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            // While testing, only acknowledgements are sent; results arrive as frames handled by
            // dealData.
            case Status.TESTING:
                break;
            case Status.END:
                // END waits waitTime after the last result before notifying the listener once,
                // then sends stop until Machine.waitTime more has passed, and then goes to FREE.
                dtime = SystemClock.elapsedRealtime() - changeTime;
                if (dtime <= waitTime) {
                    flagAck = false;
                    return;
                }
                if (projectFinishListener != null) {
                    projectFinishListener.projectFinish(targetId);
                    projectFinishListener = null;
                }

                if (dtime > waitTime + Machine.getInstance().waitTime) {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            case Status.NEXT_START:
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                    dtime = SystemClock.elapsedRealtime() - changeTime;

                    // In automatic single-test mode, the first 2000 ms after the result are idle.
                    // After that, while still within waitTime plus Machine.waitTime, the round
                    // restarts in START and the attempt number is spoken from a format string.
                    if (dtime <= 2000) {
                        flagAck = false;
                        return;
                    }

                    if (dtime <= waitTime + Machine.getInstance().waitTime) {
                        flagAck = false;
                        state = Status.START;
                        sendCmdStartTime = SystemClock.elapsedRealtime();
                        String fm = MyApplication.getContext().getString(R.string.msg_fm_test_index);
                        SpeakUtils.broadcastHint(String.format(fm, currentCount));
                    }
                } else {
                    // Without automatic single-test mode, an unfinished round is moved to END.
                    state = Status.END;
                }
                break;
            case Status.MANUAL_EXIT:
                if (SystemClock.elapsedRealtime() - changeTime > Machine.getInstance().waitTime) {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            default:
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }


    @Override
    public void dealData(Command cmd) {
        if (cmd.getCmd() == CMD.Data_Normal_Score) {
            if (isFinish || viewIml == null || state != Status.TESTING) {
                return;
            }
            // Frames within 2000 ms of the last state change are acknowledged but discarded.
            if (SystemClock.elapsedRealtime() - changeTime <= 2000) {
                flagAck = true;
                return;
            }
            byte[] score = cmd.getData();
            // Bytes 0 and 1 are a big-endian value, capped at 2000 below.
            int res = (score[0] & 0xFF) << 8 | (score[1] & 0xFF);
            if (res > 2000) {
                res = 2000;
            }
            ToastUtils.showShort(String.valueOf(res));
            int index = score[2];
            // Byte 2 is the 1-based attempt number; values outside 1 to defaultCount are not
            // stored but are still acknowledged.
            if (index > 0 && index <= defaultCount) {
                scores[index - 1] = res;
                if (index == defaultCount) {
                    int sum = 0;
                    for (int score1 : scores) {
                        sum += score1;
                    }
                    // Integer division truncates: attempts of 300, 320, 310, 290 and 305 sum to
                    // 1525 and average 305, and a sum of 1526 would also give 305.
                    int average = sum / defaultCount;

                    viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{String.valueOf(average)}, 0);
                    // The test ends when currentCount, before its increment below, has reached
                    // testCount.
                    isFinish = currentCount >= testCount;
                    if (isFinish) {
                        state = Status.END;
                    } else {
                        state = Status.NEXT_START;
                    }
                    currentCount++;
                    // Resetting changeTime starts the END and NEXT_START windows in sendCommend
                    // and the 2000 ms discard window above.
                    changeTime = SystemClock.elapsedRealtime();
                } else {
                    viewIml.updateUIOnProgress(res);
                }
            }
            flagAck = true;
        } else {
            super.dealData(cmd);
        }
    }
}
