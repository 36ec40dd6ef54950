/*
 * Shows step counts that the device pushes by itself, since sendCommend sends nothing. When the
 * test is finished, it turns the up to three stored counts into one final value. init and both
 * startTest variants clear the counts and go straight to TESTING with no start handshake.
 */
package com.mirefen.sport.project;

import android.util.Log;

import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.step.StepUtil;

public class StepPro extends Prostate {
    /**
     * Counts for attempts 1 to 3, indexed by currentCount - 1 and summed in setFinished.
     */
    int step[] = new int[3];
    boolean hasScore = false;

    @Override
    public void init() {
        super.init();
        powerLevel = 0;
        step = new int[3];
        currentCount = 0;
        hasScore = false;
        state = Status.TESTING;
    }

    @Override
    public void startTest() {
        super.startTest();
        step = new int[3];
        currentCount = 0;
        hasScore = false;
        state = Status.TESTING;
    }

    @Override
    public void startTest(long finishTime) {
        super.startTest(finishTime);
        step = new int[3];
        currentCount = 0;
        hasScore = false;
        state = Status.TESTING;
    }

    @Override
    public void sendCommend() {

    }

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case CMD.Cmd_Step_Score:
                // The connect listener is told about every step packet, including ones ignored
                // below.
                if (mConnectListener != null) {
                    mConnectListener.onConnect(targetId, powerLevel);
                }
                if (isFinish || viewIml == null || state != Status.TESTING) {
                    return;
                }
                int s = cmd.getData()[0] & 0xff;
                // A value is stored only while currentCount is 1, 2 or 3. A zero count is stored
                // but not displayed.
                switch (currentCount) {
                    case 1:
                    case 2:
                    case 3:
                        step[currentCount - 1] = s;
                        if (s == 0) {
                            return;
                        } else {
                            Log.i("xxx567", "-------currentCount:" + currentCount + ",s:" + s);
                        }
                        break;
                }
                hasScore = true;
                String res;
                // The value is shown as 0 unless StepUtil.isStart is set.
                if (StepUtil.isStart) {
                    res = String.valueOf(s);
                } else {
                    res = "0";
                }
                if (viewIml != null) {
                    Log.e("台阶", "刷新");
                    viewIml.updateUI(cmd.getSource_id(), 1, studentIndex, new String[]{res}, 1);
                }
                break;
        }


    }

    @Override
    public void setFinished(boolean isFinished) {
        super.setFinished(isFinished);
        if (isFinished) {
            int sum = step[0] + step[1] + step[2];
            int res;
            // Example: counts 50, 55 and 45 sum to 150, giving 18000 / 150 = 120 by integer
            // division. A zero sum shows 0 instead of dividing by zero.
            if (sum == 0) {
                res = 0;
            } else {
                res = 18000 / sum;
            }
            if (viewIml != null) {
                viewIml.updateUI(targetId, 1, studentIndex, new String[]{String.valueOf(res)}, 0);
            }
        }
    }
}
