/*
 * Sends start and stop to the broadcast address; results come from the devices.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;

/**
 * 只发送开始和结束广播命令的项目：开始、结束都发往广播地址 0xFB，测试中不查询成绩，由设备主动上报。
 */
public class OnlySendStartEndBroadcastCmdPro extends Prostate {

    @Override
    public void init() {
        super.init();
        // Replaces the stop command set by super.init with one addressed to 0xFB.
        stopCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) 0xFB, new byte[]{0});
    }

    @Override
    public void sendCommend() {
        if (state == ProIml.Status.TESTING && ackCount.get() == 0) {
            return;
        }
        super.sendCommend();
    }
}
