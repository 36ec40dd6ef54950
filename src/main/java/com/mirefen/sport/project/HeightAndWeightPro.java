/*
 * Turns a height-and-weight score packet into display strings and ends the test on the first
 * nonzero reading taken at least 3000 ms after startSystemClockTime. Every handled packet is
 * counted in ackCount, and all other commands go to the base class.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.MyRegexUtils;

public class HeightAndWeightPro extends Prostate {
    private byte[] scoreBytes;

    @Override
    public void dealData(Command cmd) {
        byte c = cmd.getCmd();
        if (c == CMD.Data_Height_weight_Score) {
            if (isFinish || viewIml == null) return;
            if (state != Status.TESTING) return;
            byte[] score = cmd.getData();
            scoreBytes = score;
            // Each value is an integer byte and a fraction byte, both read unsigned, e.g. 170 and
            // 5 give "170.5".
            String heightData = (score[0] & 0xFF) + "." + (score[1] & 0xFF);
            String weightData = (score[2] & 0xFF) + "." + (score[3] & 0xFF);
            String scoreStr = heightData + "cm" + "  " + weightData + "kg";
            // A zero reading is shown with flag 1, and testing continues.
            if (MyRegexUtils.checkIsZero(heightData) || MyRegexUtils.checkIsZero(weightData)) {
                viewIml.updateUI(cmd.getSource_id(), currentCount,studentIndex, new String[]{scoreStr, heightData, weightData}, 1);
            } else {
                // A nonzero reading within the first 3000 ms is counted for an ack but not
                // accepted.
                if(SystemClock.elapsedRealtime()-startSystemClockTime<3000){
                    ackCount.incrementAndGet();
                    return;
                }
                state = Status.END;
                isFinish = true;
                viewIml.updateUI(cmd.getSource_id(), currentCount,studentIndex, new String[]{scoreStr, heightData, weightData}, 0);
            }
            ackCount.incrementAndGet();

        } else
            super.dealData(cmd);
    }

    @Override
    public long getBroadcastScoreTime() {
        return 20000;
    }

    /**
     * Raw payload of the last score packet handled while testing; it is null before one arrives.
     */
    public byte[] getScoreBytes() {
        return scoreBytes;
    }
}
