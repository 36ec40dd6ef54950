/*
 * Handles dynamometer score packets while TESTING. Bytes 0 and 1 give the whole and fractional
 * parts, and byte 2 flags whether more packets follow. Each accepted packet queues an ack. The
 * final packet is scored, moving state to END or NEXT_START.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;

public class DynamometerPro extends Prostate {

    @Override
    public void dealData(Command command) {
        if (command.getCmd() != CMD.Data_Dynamometer_Score) {
            super.dealData(command);
            return;
        }
        if (isFinish || viewIml == null || state != Status.TESTING)
            return;
        byte[] data = command.getData();
        // Signed bytes are joined as text. 45 and 3 give "45.3", and 45 and 12 give "45.12".
        String score = (int) data[0] + "." + (int) data[1];
        viewIml.updateUI(command.getSource_id(), currentCount, studentIndex, new String[]{score}, data[2]);
        ackCount.incrementAndGet();
        if (data[2] == 0) {
            isFinish = checkFinish(score);
            if (isFinish) {
                state = Status.END;
            } else
                state = Status.NEXT_START;
            // The attempt counter advances only on the final packet.
            currentCount++;
        }
    }

    @Override
    public long getBroadcastScoreTime() {
        // Fixed 5000 ms in place of the inherited score broadcast time.
        return 5000;
    }
}
