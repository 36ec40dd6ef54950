/*
 * Handles lung-capacity score frames. Each frame is acknowledged at once. Then, if a test is
 * running, its 16-bit value is shown, and the device's completion flag decides between END and
 * NEXT_START. sendCommend sends pending acknowledgements before any other command.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;

/**
 * 肺活量测试
 */

public class PulmonaryCapacityPro extends Prostate {


    public PulmonaryCapacityPro() {
    }

    @Override
    public void dealData(Command cmd) {
        if (cmd.getCmd() == CMD.Data_Pulmonary_Score) {
            // The acknowledgement is queued and sent before the state check, so frames that are
            // otherwise ignored still get answered.
            ackCount.incrementAndGet();
            sendCommend();
            if (isFinish || viewIml == null || state != Status.TESTING) {
                return;
            }
            byte[] score = cmd.getData();
            String res = String.valueOf((score[0] & 0xFF) << 8 | (score[1] & 0xFF));
            if (viewIml != null)
                viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);
            // Byte 2 of the frame is the device's progress flag; only 0 closes the attempt and
            // advances currentCount.
            if (score[2] == 0) {
                isFinish = checkFinish(res);
                if (isFinish) {
                    state = Status.END;
                } else {
                    state = Status.NEXT_START;
                }
                currentCount++;
            }
        } else {
            super.dealData(cmd);
        }
    }

    @Override
    public void sendCommend() {
        // Each call sends at most one pending acknowledgement and returns, so the parent's command
        // waits until the counter reaches zero.
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        super.sendCommend();
    }
}
