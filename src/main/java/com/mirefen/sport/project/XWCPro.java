/*
 * Builds the start command for a test, with a fixed 30 packed into two bytes plus the machine's
 * test time, and turns live result frames into UI updates. Frames with command code -88 are
 * handled only while testing and not finished; every other command goes to the parent class.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SoundManager;

public class XWCPro extends Prostate {
    @Override
    public void startTestStudent(Student student, int currentCount, int totalCount) {
        super.startTestStudent(student,currentCount,totalCount);
        int time = Machine.getInstance().testTime;
        // intToBytes(30) yields {0x00, 0x1E}; testTime is cast to a byte, so only its low 8 bits
        // are sent.
        byte[] times_byte = intToBytes(30);
        startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5,
                new byte[]{(byte) 1, times_byte[0], times_byte[1], (byte) time});
    }

    /**
     * Big-endian over the low 16 bits only: 300 gives {0x01, 0x2C}, and any higher bits are
     * dropped.
     */
    public final byte[] intToBytes(int a) {
        byte[] targets = new byte[2];

        targets[1] = (byte) (a & 0xff);
        targets[0] = (byte) ((a >> 8) & 0xff);
        return targets;
    }

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            default:
                super.dealData(cmd);
                break;
            case -88:
                if (isFinish || viewIml == null) return;
                if (state != Status.TESTING) return;
                byte[] value = cmd.getData();
                // Bytes 0 and 1 form an unsigned big-endian count, so {0x01, 0x02} gives 258; byte
                // 2 is 0 when the round is over.
                String content = "" + (((value[0] & 0xff) << 8) + (value[1] & 0xff));
                // 实时显示
                if (!temp.equals(content)) {
                    temp = content;
                    SoundManager.getSoundPool().pushCard();
                }
                viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{content}, value[2]);
                // A round ends here: checkFinish decides between ending the test and starting the
                // next round, and currentCount advances either way.
                if (value[2] == 0) {
                    isFinish = checkFinish(content);
                    if (isFinish) {
                        state = Status.END;
                    } else {
                        state = Status.NEXT_START;
                    }
                    currentCount++;
                }
                ackCount.incrementAndGet();
                break;

        }
    }

}
