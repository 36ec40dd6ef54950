/*
 * Handles pull-up score frames for one device. Each accepted frame decodes a 16-bit count, speaks
 * it when it changes and pushes it to the view. Once the device flags the attempt as over, the
 * state moves to END or NEXT_START. Other commands go to the parent class.
 */
package com.mirefen.sport.project;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SpeakUtils;

/**
 * 引体向上
 */

public class PullUpPro extends Prostate {
    String lastRes;

    public PullUpPro() {
    }

    @Override
    public void dealData(Command cmd) {
        if (cmd.getCmd() == CMD.Data_PullUp_Score) {
            // Frames are dropped without queuing an acknowledgement if they arrive after
            // finishing, with no bound view, or outside TESTING.
            if (isFinish || viewIml == null || state != Status.TESTING) {
                return;
            }
            byte[] score = cmd.getData();
            // Bytes 0 and 1 form a big-endian unsigned count; for example, 0x00 and 0x0C give 12.
            String res = String.valueOf((score[0] & 0xFF) << 8 | (score[1] & 0xFF));
            if (!temp.equals(res)) {
                temp = res;
                SpeakUtils.broadcastScore(res + "个");
            }
            viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);
            if (score[2] == 0) {
                isFinish = checkFinish(res);
                if (isFinish) {
                    state = Status.END;
                } else {
                    state = Status.NEXT_START;
                }
                XLog.i("------test finish state:" + state);
                currentCount++;
            }
            ackCount.incrementAndGet();
        } else {
            super.dealData(cmd);
        }
    }

}
