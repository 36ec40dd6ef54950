/*
 * Handles count reports of timed counting tests, sit-ups and pull-ups alike, and passes other
 * commands to TimeTypePro.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SpeakUtils;

/**
 * 一分钟仰卧起坐：限时计数，设备上报当前个数，数据第3字节为0表示本次结束。
 * Counts sent as pull-up scores are taken the same way, for HorizontalBarsPro.
 */
public class OneMinuteSitUpPro extends TimeTypePro {

    @Override
    public void dealData(Command cmd) {
        if (cmd.getCmd() == CMD.Data_Situp_Score || cmd.getCmd() == CMD.Data_PullUp_Score) {
            // Reports arriving outside TESTING are dropped, so late packets cannot change a
            // finished result.
            if (isFinish || viewIml == null || state != ProIml.Status.TESTING) {
                return;
            }
            byte[] score = cmd.getData();
            // Big-endian count from the first two bytes: 0x01, 0x2C gives 300.
            String res = String.valueOf((score[0] & 0xFF) << 8 | (score[1] & 0xFF));
            // Only a changed count is spoken, so repeated reports stay silent.
            if (!temp.equals(res)) {
                temp = res;
                SpeakUtils.broadcastScore(res + "个");
            }
            viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);
            // Third byte 0 closes this attempt: checkFinish chooses END or the next attempt, and
            // the attempt counter advances.
            if (score[2] == 0) {
                isFinish = checkFinish(res);
                state = isFinish ? ProIml.Status.END : ProIml.Status.NEXT_START;
                currentCount++;
            }
            ackCount.incrementAndGet();
        } else {
            super.dealData(cmd);
        }
    }
}
