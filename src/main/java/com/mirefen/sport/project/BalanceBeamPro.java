/*
 * Runs a balance-beam timing test. sendCommend sends at most one packet per call, giving queued
 * acknowledgements priority, and otherwise either repeats the start command or polls for scores,
 * depending on state. dealData turns start-point and end-point score packets into timer, UI and
 * state changes. The captured start time is held in a static field, so every instance of this
 * class shares it.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;

public class BalanceBeamPro extends Prostate {
    /**
     * Two-byte start time from the start point; null until one arrives, and reset after a final
     * result.
     */
    static byte[] start_time;
    byte[] empty = {0, 0};

    @Override
    public void sendCommend() {
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        switch (state) {
            case Status.START:
                // The start command is resent until waitTime has passed since sendCmdStartTime,
                // and then the state moves to polling.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime <= Machine.getInstance().waitTime) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());

                } else {
                    state = Status.TESTING;
                }

                break;
            case Status.TESTING:

                // Once a start time exists, the score request targets id 1 and carries it; before
                // that, id 41 (which dealData treats as the start point) is polled with two zero
                // bytes.
                if (start_time != null) {
                    scoreCommand.updataTargectId((byte) 1, start_time);
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                } else {
                    scoreCommand.updataTargectId((byte) 41, empty);
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                }
                break;
            default:
                super.sendCommend();
                break;
        }

    }

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case CMD.Data_Normal_Score:
                if (isFinish || viewIml == null) return;
                byte[] score = cmd.getData();
                if (cmd.getSource_id() == 41) {  // start
                    // Big-endian 16-bit value: bytes 0x01, 0x2C give 300, and only a value above
                    // zero counts as a start.
                    int temp = (score[0] & 0xff) << 8 | (score[1] & 0xff);
                    if (temp > 0) {
                        flagTimerStart = true;
                        changeTime = SystemClock.elapsedRealtime();
                        start_time = Arrays.copyOf(score, 2);
                        if (cmd.getData() != null && cmd.getData().length > 0) {
                            viewIml.startTimer(student);
                            SoundManager.getSoundPool().pushCard();
                        }
                        if (flagTimerStart && state == Status.TESTING)
                            state = Status.WAIT_FOR_TIMER;
                    }
                } else {  // end point
                    // The end-point time is in tenths of a second: bytes 0x00, 0x7B give 123 and
                    // the result "12.3".
                    int end_time = (score[2] & 0xff) << 8 | (score[3] & 0xff);
                    String res = String.format("%.01f", (float) end_time / 10);
                    if (viewIml != null)
                        viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[4]);
                    // Byte 4 is passed to the UI, and only zero closes the attempt, clearing the
                    // start time and advancing currentCount.
                    if (score[4] == 0) {
                        start_time = null;
                        SoundManager.getSoundPool().pushCard();
                        isFinish = checkFinish(res);
                        if (isFinish)
                            state = Status.END;
                        else state = Status.NEXT_START;
                        currentCount++;
                    }
                    // Every end-point packet is acknowledged, whether final or not.
                    ackCount.incrementAndGet();
                }
                break;
            default:
                super.dealData(cmd);
                break;
        }
    }
}
