/*
 * Times a stand-on-one-foot test from two big-endian 16-bit counters in each score packet. The
 * first packet with a nonzero first counter and a zero second counter starts the on-screen timer
 * and moves state to WAIT_FOR_TIMER. A later packet whose fifth byte is zero carries the held time
 * in tenths of a second. That time is shown and scored, and state moves to END or NEXT_START.
 * sendCommend sends pending acks first, then start or score requests by state, and leaves other
 * states to the parent.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

public class CloseEyesSingleFootPro extends Prostate {
    /**
     * t1 holds the start counter once timing has begun, and zero means not started. t2 holds the
     * final reading. Both are cleared after each scored attempt.
     */
    int t1, t2;

    @Override
    public void dealData(Command command) {
        if (command.getCmd() != CMD.Data_Normal_Score) {
            super.dealData(command);
            return;
        }
        if (isFinish || viewIml == null)
            return;
        // 计时，停止计时
        byte[] data = command.getData();
        if (data == null || data.length < 4)
            return;
        // Each pair of bytes forms an unsigned 16-bit value. For example, 0x01,0x2C gives 256+44 =
        // 300.
        int temp1 = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);
        int temp2 = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
        // t1 == 0 lets only the first start packet of an attempt start the timer. Repeats are
        // ignored until t1 is cleared.
        if (temp1 > 0 && temp2 == 0 && t1 == 0 && !isFinish) {
            t1 = temp1;
            flagTimerStart = true;
            changeTime = SystemClock.elapsedRealtime();
            if (command.getData() != null && command.getData().length > 0) {
                viewIml.startTimer(student);
                SoundManager.getSoundPool().pushCard();
            }
            // flagTimerStart was just set, so this only checks that state is TESTING before
            // pausing requests via WAIT_FOR_TIMER.
            if (flagTimerStart && state == Status.TESTING)
                state = Status.WAIT_FOR_TIMER;
        } else if (data.length > 4 && data[4] == 0 && !isFinish) {
            t2 = temp2;
            // t2 is in tenths of a second, so 123 becomes "12.3".
            String score = String.format("%.01f", t2 / 10f);
            if (viewIml != null) {
                viewIml.updateUI(command.getSource_id(), currentCount, studentIndex, new String[]{score}, data[4]);
            }
            SoundManager.getSoundPool().pushCard();
            isFinish = checkFinish(score);
            // Clearing t1 lets the next attempt's start packet trigger the timer again.
            t1 = 0;
            t2 = 0;
            if (isFinish) {
                state = Status.END;
            } else {
                state = Status.NEXT_START;
            }
            currentCount++;
            ackCount.incrementAndGet();
        }
    }

    @Override
    public void sendCommend() {
        // Acks take priority. While any are pending, each call sends exactly one ack and no other
        // command.
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
        } else
            switch (state) {
                case Status.START:// 发送start
                    long dTime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                    // The start command is resent on each call until waitTime has passed since
                    // sendCmdStartTime; after that the code switches to requesting scores.
                    if (dTime > Machine.getInstance().waitTime)
                        state = Status.TESTING;// 超时则发送testing命令
                    else
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                    break;
                case Status.TESTING:// 发送testing
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                    // The timestamp is reset after each score request, so later timeouts count
                    // from the last request.
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                    break;
                default:
                    super.sendCommend();
                    break;
            }
    }

}
