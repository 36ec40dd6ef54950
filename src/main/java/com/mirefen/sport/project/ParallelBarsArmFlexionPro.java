/*
 * Runs a timed test device by handling its score reports and choosing the next command to send.
 * dealData turns command -80 into a UI update and a sound, and may change state. Repeated
 * sendCommend calls then send one command per call according to state. The two share the inherited
 * state, ackCount, temp, currentCount and sendCmdStartTime. Each accepted report queues an
 * acknowledgement, which the next sendCommend call sends before anything else. An end-of-attempt
 * report moves state to END or NEXT_START, which sendCommend turns into stop commands and listener
 * callbacks. Other command codes go to the parent's dealData.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

/*
 * 双杠曲臂悬垂。
 * */
public class ParallelBarsArmFlexionPro extends TimeTypePro {

    @Override
    public void dealData(Command command) {
        switch (command.getCmd()) {
            case -80: {
                // Reports are ignored once the test is finished, before a view is bound, or
                // outside TESTING, so packets that arrive after END cannot move the state again.
                if (isFinish || viewIml == null || state != ProIml.Status.TESTING) {
                    return;
                }
                byte[] data = command.getData();
                // The first two data bytes form an unsigned big-endian count: bytes 0x01, 0x2C
                // give 256 + 44 = 300, shown as "300".
                String score = "" + (((data[0] & 0xff) << 8) + (data[1] & 0xff));
                // temp holds the last score text and starts empty, so the first report always
                // plays the sound, and repeats of the same value stay silent.
                if (!temp.equals(score)) {
                    temp = score;
                    SoundManager.getSoundPool().pushCard();
                }
                // data[2] is passed to the view unchanged; below, a zero there marks the end of
                // the attempt.
                viewIml.updateUI(command.getSource_id(), currentCount, studentIndex, new String[]{score}, data[2]);
                if (data[2] == 0) {
                    // checkFinish runs before currentCount is incremented, so it sees the number
                    // of the attempt that just ended.
                    isFinish = checkFinish(score);
                    if (isFinish) {
                        state = ProIml.Status.END;
                    } else {
                        state = ProIml.Status.NEXT_START;
                    }
                    XLog.i("------test finish state:" + state);
                    currentCount++;
                }
                // Every accepted report, final or not, queues one acknowledgement for sendCommend
                // to send.
                ackCount.incrementAndGet();
            }
            break;
            default:
                super.dealData(command);
                break;
        }
    }

    @Override
    public void sendCommend() {
        // Queued acknowledgements take priority: one is sent per call, and no state work happens
        // on that call.
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        switch (state) {
            case ProIml.Status.START:
                // The start command is resent on each call until Machine's waitTime has passed
                // since sendCmdStartTime; after that, score polling begins.
                if ((SystemClock.elapsedRealtime() - sendCmdStartTime) <= Machine.getInstance().waitTime) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());

                } else {
                    state = ProIml.Status.TESTING;
                }
                break;
            case ProIml.Status.TESTING:
                // Until isReady is true, a clock-sync command is sent instead of a score request.
                if (!isReady) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(getSyncTimeCommand().getBytes());
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());

                }
                // sendCmdStartTime is reset on every poll, so the END and NEXT_START windows below
                // are measured from the last TESTING poll.
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case ProIml.Status.WAIT_FOR_TIMER:

                // changeTime is set by setTestState, so this waits 500 ms after the switch into
                // WAIT_FOR_TIMER.
                if (SystemClock.elapsedRealtime() - changeTime > 500) {

                    state = ProIml.Status.TESTING;
                }
                break;
            case ProIml.Status.END:
                dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                // Clearing the listener makes projectFinish fire only once, even though END is
                // handled over several calls.
                if (projectFinishListener != null) {
                    projectFinishListener.projectFinish(targetId);
                    projectFinishListener = null;
                }
                if ((SystemClock.elapsedRealtime() - sendCmdStartTime) <= Machine.getInstance().waitTime) {

                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else {
                    state = ProIml.Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
            case ProIml.Status.NEXT_START:
                // Example with waitTime 1500, Machine waitTime 1000 and broadcast time 3000:
                // nothing is sent for 1.5 s after the last poll, and stop commands go out until
                // 2.5 s. Nothing is sent until 3 s, then onAutoNextStart fires once as state
                // becomes FREE.
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                    dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                    if (dtime <= waitTime) {
                        flagAck = false;
                        break;
                    }
                    if (dtime <= waitTime + Machine.getInstance().waitTime) {
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    } else if ((SystemClock.elapsedRealtime() - sendCmdStartTime) >= getBroadcastScoreTime()) {
                        XLog.i("------------is auto next start");
                        if (projectFinishListener != null) {
                            projectFinishListener.onAutoNextStart(currentCount);
                        }
                        state = ProIml.Status.FREE;
                    }
                } else {
                    // Outside single auto testing, this state sends no stop command here and goes
                    // straight to FREE.
                    state = ProIml.Status.FREE;
                }
                break;
            case ProIml.Status.MANUAL_EXIT:
                // Manual exit is timed from changeTime rather than sendCmdStartTime.
                if ((SystemClock.elapsedRealtime() - changeTime) <= Machine.getInstance().waitTime) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else {
                    state = ProIml.Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                // In FREE and other unlisted states only the battery level is polled, at most once
                // per sendPowerCmdInterval, and only once powerCommand exists.
                if ((SystemClock.elapsedRealtime() - sendCmdStartTime) > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }
}
