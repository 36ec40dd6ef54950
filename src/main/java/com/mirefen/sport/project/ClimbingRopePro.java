/*
 * Handles score packets for a timed rope-climbing test. While the test is TESTING and not
 * finished, it reads a big-endian 32-bit count from the first four bytes, converts it to seconds
 * and shows it. A zero fifth byte ends the test. Other commands go to the parent handler.
 */
package com.mirefen.sport.project;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SoundManager;

public class ClimbingRopePro extends TimeTypePro {

    @Override
    public void dealData(Command command) {
        if (command.getCmd() == CMD.Data_Normal_Score) {
            if (isFinish || viewIml == null)
                return;
            if (state != Status.TESTING)
                return;
            byte[] data = command.getData();
            if (data.length < 5) {
                XLog.i("data error");
                ToastUtils.showShort("data error,length:" + data.length);
                return;
            }
            int temp1 = (data[0] & 0xFF) << 24;
            int temp2 = (data[1] & 0xFF) << 16;
            int temp3 = (data[2] & 0xFF) << 8;
            int temp4 = (data[3] & 0xFF);
            int result = (temp1 + temp2 + temp3 + temp4);
            // The count is scaled by 4 and divided by 1000 as float. For example, raw 2500 gives
            // 2500*4 = 10000, then 10000/1000f = "10.0".
            String score = result * 4 / 1000f + "";
            viewIml.updateUI(command.getSource_id(), currentCount, studentIndex, new String[]{score}, data[4]);
            // The final packet sets isFinish, which drops later packets, and returns state
            // straight to FREE rather than END.
            if (data[4] == 0) {
                SoundManager.getSoundPool().pushCard();
                state = Status.FREE;
                isFinish = true;
            }
            // Every accepted packet, final or not, queues one acknowledgement.
            ackCount.incrementAndGet();
        } else
            super.dealData(command);
    }
}
