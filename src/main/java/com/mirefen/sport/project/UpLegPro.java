/*
 * Handles command -88 packets that carry a 16-bit count and a status byte, and passes every other
 * command to the parent.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SoundManager;

public class UpLegPro extends TimeTypePro {

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case -88:
                if (isFinish || viewIml == null || state != Status.TESTING) { // 如果该学生测试完毕或者该项目结束
                    return;
                }
                // Bytes 0 and 1 form the count big-endian. A click sound plays only when the count
                // differs from the last text kept in temp.
                byte[] score = cmd.getData();
                String res = "" + (((score[0] & 0xff) << 8) + (score[1] & 0xff));
                if (!temp.equals(res)) {
                    temp = res;
                    SoundManager.getSoundPool().pushCard();
                }

                viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);

                // Status 0 marks the final count: the result is checked, the state moves on and
                // currentCount advances. Other statuses only update the view.
                if (score[2] == 0) {
                    isFinish = checkFinish(res);
                    if (isFinish) {
                        state = Status.END;
                    } else {
                        state = Status.NEXT_START;
                    }
                    currentCount++;
                }
                // ackCount is bumped for every processed packet, including running ones.
                ackCount.incrementAndGet(); // 原子+1
                break;
            default:
                super.dealData(cmd);
        }
    }
}
