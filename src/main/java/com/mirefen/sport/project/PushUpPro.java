/*
 * Drives a push-up device. dealData turns score frames into counted reps, with a sound on each new
 * value, and sendCommend is a per-tick state machine that picks which command, if any, goes to the
 * device. The two share state, currentCount, sendCmdStartTime and an acknowledgement counter.
 * dealData moves the state to END or NEXT_START, and sendCommend then spends timed windows,
 * measured from the last score poll, sending stop commands before returning to FREE. Pending
 * acknowledgements go out before the state's own command.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

/**
 * 俯卧撑
 */

public class PushUpPro extends TimeTypePro {

    public PushUpPro() {
    }

    @Override
    public void dealData(Command cmd) {
        if (cmd.getCmd() == CMD.Data_PushUp_Score) {
            if (isFinish || viewIml == null || state != Status.TESTING) {
                return;
            }
            byte[] score = cmd.getData();
            String res = String.valueOf((score[0] & 0xFF) << 8 | (score[1] & 0xFF));
            // temp holds the last count seen, so the sound plays only when the count changes, not
            // on every repeated frame.
            if (!temp.equals(res)) {
                temp = res;
                SoundManager.getSoundPool().pushCard();
            }
            viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);

            // Byte 2 equal to 0 means the device ended the attempt; any other value is a progress
            // update.
            if (score[2] == 0) {
                isFinish = checkFinish(res);
                if (isFinish) {
                    state = Status.END;
                } else {
                    state = Status.NEXT_START;
                }
                currentCount++;
            }
            // The acknowledgement is queued only for frames that passed the checks above.
            ackCount.incrementAndGet();
        } else {
            super.dealData(cmd);
        }
    }

    @Override
    public void sendCommend() {
        // Only one acknowledgement is sent per tick; the state's own command waits for a later
        // tick.
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        switch (state) {
            case Status.WAIT_FOR_TIMER:
                // Waits 500 ms after the state change before polling starts.
                if (SystemClock.elapsedRealtime() - changeTime > 500)
                    state = Status.TESTING;
                break;
            case Status.START:
                // Repeats the start command every tick until Machine.waitTime has passed since
                // sendCmdStartTime, then switches to polling.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime) {
                    state = Status.TESTING;
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                }
                break;
            case Status.TESTING:
                // Until isReady is set, the poll is a time-sync command instead of a score
                // request. Each poll restamps sendCmdStartTime, so the END and NEXT_START windows
                // count from the last poll.
                if (!isReady) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(getSyncTimeCommand().getBytes());
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                }
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case Status.END:
                dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                // The listener is cleared after the call, so the finish callback fires once even
                // though END runs for several ticks.
                if (projectFinishListener != null) {
                    projectFinishListener.projectFinish(targetId);
                    projectFinishListener = null;
                }

                // Stop is resent every tick for Machine.waitTime after the last poll, and then the
                // state goes to FREE.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime) {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                } else {
                    XLog.i("state end, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            case Status.NEXT_START:
                // In automatic single-test mode, the time since the last poll is split into
                // windows. For example, with waitTime 1000 and Machine.waitTime 500, nothing is
                // sent for 0 to 1000 ms and stop is sent for 1000 to 1500 ms. After 1500 ms, the
                // next attempt is requested once getBroadcastScoreTime has also elapsed.
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                    dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;

                    if (dtime <= waitTime) {
                        flagAck = false;
                        return;
                    }

                    if (dtime > waitTime + Machine.getInstance().waitTime) {
                        if (SystemClock.elapsedRealtime() - sendCmdStartTime >= getBroadcastScoreTime()) {
                            XLog.i("------------is auto next start");
                            if (projectFinishListener != null) {
                                projectFinishListener.onAutoNextStart(currentCount);
                            }
                            state = Status.FREE;
                        }
                    } else {
                        XLog.i("auto next, send end cmd");
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    }
                } else {
                    // Outside automatic single-test mode, NEXT_START sends stop for
                    // Machine.waitTime and then goes to FREE, without the finish callback.
                    if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime) {
                        state = Status.FREE;
                    } else {
                        XLog.i("state end, send end cmd");
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    }
                }
                break;
            case Status.MANUAL_EXIT:
                // Manual exit times its stop window from changeTime rather than from the last
                // poll.
                if (SystemClock.elapsedRealtime() - changeTime > Machine.getInstance().waitTime) {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                } else {
                    XLog.i("manual exit, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            default:
                // In FREE and any unlisted state, a power command is sent at most once per
                // sendPowerCmdInterval, and only if one is set.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }
}
