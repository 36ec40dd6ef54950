/*
 * Chooses one command per call of sendCommend for a pull-up test. Pending acks go first. Otherwise
 * the state decides. START resends start until waitTime. TESTING sends a time-sync command until
 * isReady, then score requests. NEXT_START, END and MANUAL_EXIT send stop commands for a window
 * and then return to FREE. Idle states send a power command at intervals. The inherited timestamps
 * sendCmdStartTime and changeTime anchor every timeout.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.usb.ServerFactory;

public class DoubleProbePullUpPro extends ParallelBarsArmFlexionPro {

    @Override
    public void sendCommend() {
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
        } else
        switch (state) {
            case Status.START:// start
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime)
                    state = Status.TESTING;// 超时则发送testing命令
                else
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                break;
            case Status.TESTING:// testing
                // 未同步时间时先发送同步命令
                if (!isReady)
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(getSyncTimeCommand().getBytes());
                else
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                // This is reset after both the sync and the score request, so the NEXT_START and
                // END windows count from the last request sent.
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case Status.NEXT_START:
                // In auto single-test mode, elapsed time dtime falls into three phases. Up to
                // waitTime, nothing is sent and flagAck is cleared. Up to waitTime plus Machine
                // waitTime, stop commands go out. After getBroadcastScoreTime, the listener is
                // told to start the next attempt. For example, with 1000 and 2000 ms: 0–1000
                // quiet, 1000–3000 stop.
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                    dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                    if (dtime <= waitTime) {
                        flagAck = false;
                        return;
                    }
                    if (dtime <= waitTime + Machine.getInstance().waitTime) {
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                        break;
                    }
                    // If the broadcast time is shorter than the stop window, this fires on the
                    // first call after that window.
                    if (SystemClock.elapsedRealtime() - sendCmdStartTime >= getBroadcastScoreTime()) {
                        XLog.i("------------is auto next start");
                        if (projectFinishListener != null)
                            projectFinishListener.onAutoNextStart(currentCount);
                        state = Status.FREE;
                    }
                    break;
                }
                // Outside auto single-test mode, NEXT_START goes to FREE at once without sending a
                // stop command.
                state = Status.FREE;
                return;
            case Status.END:// end
                dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                if (projectFinishListener != null) {
                    // The listener is cleared after one call, so repeated END ticks notify only
                    // once.
                    projectFinishListener.projectFinish(targetId);
                    projectFinishListener = null;
                }
                // Stop commands repeat until Machine waitTime has passed. Then state goes FREE and
                // the timestamp is reset, so the power interval counts from here.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime <= Machine.getInstance().waitTime) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    break;
                }
                state = Status.FREE;
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case Status.WAIT_FOR_TIMER:
                // Score requests pause for 500 ms after changeTime before TESTING resumes.
                if (SystemClock.elapsedRealtime() - changeTime > 500)
                    state = Status.TESTING;
                break;
            case Status.MANUAL_EXIT:
                // MANUAL_EXIT measures its stop window from changeTime, not from sendCmdStartTime.
                if (SystemClock.elapsedRealtime() - changeTime <= Machine.getInstance().waitTime) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                // Power is sent only when powerCommand is set and sendPowerCmdInterval has
                // elapsed.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }

    }
}
