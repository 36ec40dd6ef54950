/*
 * Counts repetitions streamed by the device. The first reading of each attempt sets a baseline,
 * later readings are shown relative to it, and only increases trigger a sound and a view update;
 * the first increase also starts the view's timer. It reuses the parent's command set but
 * overrides the ACK, score and tick handling. checkFinish always returns false, so readings never
 * end the attempt, and state changes come from setTestState and the NEXT_START timing. Score
 * broadcasting is switched off on the start ACK and restored on the end ACK.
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

import java.util.concurrent.atomic.AtomicBoolean;

import org.simple.eventbus.EventBus;

/**
 * 排球垫球
 */

public class VolleyballMatBallPro extends StandingLongJumpPro {
    protected boolean flagFirst = true;//是否是第一个包
    /**
     * Reset to 0 in START and END, so it only grows within one attempt.
     */
    protected int value;//锁定次数，只增不减
    /**
     * Stored one below the first reading, so that reading counts as 1.
     */
    int lastValue = 0;//第一个包得到的基准值
    AtomicBoolean flagFirstReceive = new AtomicBoolean(false);//是否是第一次接受到
    boolean broadcastScore;//测试前的成绩播报设置，测试结束后恢复
    @Override
    public void init() {
        isFinish = false;
        flagAck = false;
        startSystemClockTime = SystemClock.elapsedRealtime();
        sendCmdStartTime = SystemClock.elapsedRealtime();
        startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0x01});
        stopCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0x00});
        powerCommand = Command.creatOrder(CMD.Cmd_Request_Battery_level, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        ackCommand = Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        waitTime = 1000;
        flagFirstReceive.set(false);
        // Saved before the start ACK turns broadcasting off, so the END ACK can restore it.
        broadcastScore= Machine.getInstance().isBroadcastScore;
    }

    @Override
    public boolean checkFinish(String score) {
        // Always false, so no reading counts as finishing the student.
        return false;
    }

    @Override
    public void setTestState(int status) {
        XLog.i("setTestState:" + status);
        // Sets the state directly from outside and drops any pending ACK flag.
        state = status;
        flagAck = false;
    }

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case -46: // score
                if (isFinish || viewIml == null || state != Status.TESTING) { // 如果该学生测试完毕或者该项目结束
                    return;
                }
                byte[] score = cmd.getData();
                if (Machine.getInstance().isShowLog && score.length == 5) {
                    int num = ((score[3] & 0xff) << 8) + (score[4] & 0xff);
                    EventBus.getDefault().post(num + "", "tag_led_index_num");
                }

                // Only status 0 packets carry a count; packets with other statuses are only
                // flagged for ACK.
                if (score[2] == 0) {
                    int value1 = ((score[0] & 0xff) << 8) + (score[1] & 0xff);
                    //第一个包的值大于3时，以它作为基准计算差值
                    if (flagFirst) {
                        if (value1 > 3) {
                            lastValue = value1 - 1;
                        } else {
                            lastValue = 0;
                        }
                        flagFirst = false;
                    }

                    if (lastValue > 0 && value1 > lastValue) {
                        value1 -= lastValue;
                    }

                    // Only a count higher than any seen this attempt is shown; repeated or lower
                    // readings are silent.
                    if (value1 > value) {
                        value = value1;
                        SoundManager.getSoundPool().pushCard();
                        viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{value + ""}, 1);
                        // The timer starts and startSystemClockTime is restamped on the first
                        // increase of each attempt; START clears the flag again.
                        if (!flagFirstReceive.get()) {
                            flagFirstReceive.set(true);
                            viewIml.startTimer();
                            startSystemClockTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
                flagAck = true;
                break;
            case CMD.ACK: // ack
                // Only START and END ACKs act here; an ACK in any other state is ignored.
                switch (state) {
                    case Status.START:
                        XLog.i("----receive start ack, mode to testing");
                        // flagFirst is re-armed so that the first score after each start ACK sets
                        // a new baseline.
                        flagFirst = true;
                        state = Status.TESTING;
                        Machine.getInstance().isBroadcastScore=false;
                        break;
                    case Status.END:
                        //恢复成绩播报设置
                        Machine.getInstance().isBroadcastScore=broadcastScore;
                        state = Status.FREE;
                        XLog.i("----receive end ack, mode to free");
                        break;
                }
                break;
        }
    }

    @Override
    public void sendCommend() {
        switch (state) {
            case Status.START: // start
                // START resets the count and the first-increase flag on every tick, then sends
                // start. After 2000 ms without an ACK it reports a communication failure and
                // restarts the 2000 ms window, so start keeps being sent.
                value = 0;
                flagFirstReceive.set(false);
                if (SystemClock.elapsedRealtime() - startSystemClockTime > 2000) {
                    if (viewIml != null) {
                        viewIml.communicationFailure(targetId, currentCount, studentIndex, null, 0);
                    }
                    startSystemClockTime = SystemClock.elapsedRealtime();
                }
                ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                break;
            case Status.TESTING: // testing
                // No polling happens while TESTING. Restamping sendCmdStartTime makes the
                // NEXT_START schedule count from when testing ended.
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case Status.NEXT_START: // next start
                // With Machine waitTime 1000, stop is sent on each tick for the first 2000 ms, and
                // nothing happens until 4000 ms. Then currentCount advances, the timers restart
                // and the listener is asked for the next attempt. The state is not changed here,
                // so unless something else changes it, the cycle repeats from the new timestamp.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime < Machine.getInstance().waitTime * 2L) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    return;
                }
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime * 2L + 2000L) {
                    currentCount++;
                    flagAck = false;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                    startSystemClockTime = SystemClock.elapsedRealtime();
                    if (projectFinishListener != null) {
                        projectFinishListener.onAutoNextStart(currentCount);
                    }
                }
                break;
            case Status.END: // end
                // END sends stop on every tick until the END ACK moves the state to FREE.
                ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                value = 0;
                break;
            default:
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }
}
