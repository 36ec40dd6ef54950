/*
 * Turns score packets into a one-decimal value for the view, records final results and queues an
 * ACK. Other commands go to the parent.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;

public class VerticalJumpPro extends Prostate {
    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case CMD.Data_Normal_Score:
                if (isFinish || viewIml == null || state != Status.TESTING) { // 如果该学生测试完毕或者该项目结束
                    return;
                }
                byte[] score = cmd.getData();
                // The 16-bit big-endian value is in tenths: bytes 0x01, 0xF4 give 500, shown as
                // 50.0.
                String res = String.format("%.01f", (float) (((score[0] & 0xff) << 8) + (score[1] & 0xff)) / (float) 10.0);
                if (viewIml != null) {
                    viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);
                }

                // A status byte of 0 makes the value final; changeTime stamps when the state moved
                // on.
                if (score[2] == 0) {
                    isFinish = checkFinish(res);

                    if (isFinish) {
                        state = Status.END;
                    } else {
                        state = Status.NEXT_START;
                    }
                    currentCount++;
                    changeTime = SystemClock.elapsedRealtime();
                }
                flagAck = true;
                break;
            default:
                super.dealData(cmd);
        }
    }
}
