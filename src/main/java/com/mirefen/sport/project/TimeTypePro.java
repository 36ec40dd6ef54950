/*
 * Rebuilds the start command for each student so that it carries Machine's test time after the
 * start byte.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;

/**
 * 限时测试通用对象
 */

public class TimeTypePro extends Prostate {
    /**
     * Big-endian low 16 bits: 300 gives {0x01, 0x2C}, and values above 65535 lose their higher
     * bits.
     */
    public final byte[] intToBytes(int value) {
        byte[] targets = new byte[2];
        targets[1] = (byte) (value & 0xFF);
        targets[0] = (byte) ((value >> 8) & 0xFF);
        return targets;
    }

    /**
     * 发送开始命令
     */
    @Override
    public void startTestStudent(Student student, int currentCount, int totalCount) {
        super.startTestStudent(student, currentCount, totalCount);
        byte[] tb = intToBytes(Machine.getInstance().testTime);
        // Built after super, so it replaces any start command set there. The target is the fixed
        // byte -5 rather than targetId.
        startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x01, tb[0], tb[1]});
    }
}
