/*
 * Scores a two-lane shuttle run from timing packets: bytes 0–3 of each score packet carry lane
 * one's trigger time and bytes 4–7 lane two's. With a turn-back detection point, units pair up: an
 * even targetId is the turn-back unit, takes the students of start unit targetId-1 in startTest
 * and forwards its packets to that unit's dealGoBackPointCommand, while the odd unit scores its
 * own packets in dealData. Per lane, flagStartChange and flagEndChange make counted triggers
 * alternate turn-back, start, turn-back, each adding one to currentQs. Without that point, one
 * unit counts two per debounced trigger.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;
import java.util.Calendar;

/**
 *  项目：多人折返跑。
 * */
public class Running50RoundPro extends Prostate {

    protected boolean finishFlag1; //第一个学生完成标志。
    protected boolean finishFlag2; //第二个学生完成标志。
    protected ProIml mGoBackPointProIml; //回身点进行控制。
    /**
     * Reference time passed to getTime with each four-byte trigger value; it comes from
     * startTest's argument and is 0 when the no-argument overload is used.
     */
    long startTime;
    final long minSplitTime = 5000; //两次有效触发的最小间隔（毫秒）。
    /**
     * Last counted start-point value per lane; a new start trigger must differ from it, and in
     * single-unit mode must also come at least minSplitTime after it.
     */
    long tStart1=0L,tStart2=0L;
    /**
     * Last counted turn-back value per lane; a start trigger counts only at least minSplitTime
     * after it.
     */
    long tEnd1=0L,tEnd2=0L;

    boolean flagStartChange1 = false,flagStartChange2 = false; //起点与终点交替触发的同步状态。
    /**
     * True while a lane's next counted trigger must come from the start point; it is set after a
     * turn-back trigger counts and cleared after a start trigger counts, always the inverse of
     * flagStartChange once counting begins.
     */
    boolean flagEndChange1 = false,flagEndChange2 = false;

    @Override
    public void prepare() {
        // Ready at once, without waiting for an ACK.
        isReady = true;
    }

    @Override
    public void startTest() {
        // Zero becomes the reference time passed to getTime.
        startTest(0);
    }

    @Override
    public void startTest(long time) {
        super.startTest(time);
        this.startTime = time;
        XLog.i("startTest targetId:" + targetId + ",startTime:" + startTime+",hasPullBackDetectPoint:"+Machine.getInstance().hasPullBackDetectPoint+",pro:"+toString());

        startSystemClockTime = SystemClock.elapsedRealtime();
        // Both lanes begin expecting the turn-back trigger, so in turn-back mode only
        // dealGoBackPointCommand can count until it flips these flags.
        flagStartChange1 = true;
        flagStartChange2 = true;
        flagEndChange1 = false;
        flagEndChange2 = false;
        finishFlag1 = false;
        finishFlag2 = false;

        // Zeroing the last trigger values lets the first trigger of a run pass the minSplitTime
        // check whenever its value is at least 5000.
        tEnd1=0L;
        tEnd2=0L;

        tStart1=0L;
        tStart2=0L;

        //回身点机器与前一个起点机器共用学生
        if (Machine.getInstance().hasPullBackDetectPoint && targetId % 2 == 0) {
            // The turn-back unit takes the students bound to start unit targetId-1; if that unit
            // is absent, the students already bound here stay.
            ProIml proIml = ProjectUtil.getControler().get(targetId - 1);
            if (proIml != null) {
                student = proIml.getStudent(); //根据序号绑定
                student2 = proIml.getStudent2();
            }
        }
        // 当次次数置为0，便于统计计算
        if (student != null) {
            // Reset so that counting against gobackCount starts from zero for this run.
            student.currentQs = 0; //当前次数
        }
        if (student2 != null) {
            student2.currentQs = 0;
        }

    }

    @Override
    public void dealData(Command cmd) {

        switch (cmd.getCmd()) {
            case CMD.ACK: //连接确认
                // Connection confirmed; reports this unit's id and powerLevel to the listener if
                // one is set.
                flagAck = true;
                if (mConnectListener != null) {
                    mConnectListener.onConnect(targetId, powerLevel);
                }
                break;
            case CMD.Data_Run_50m_Score: //成绩数据
                // Queues an acknowledgement that sendCommend sends at once while decrementing the
                // counter, so the device is answered for every score packet, even one whose data
                // is then ignored.
                ackCount.incrementAndGet(); //大于0的时候需要进行发送数据
                sendCommend();

                if (Machine.getInstance().hasPullBackDetectPoint) { //具有回身检测点的机器，按照分成两个机器进行考试。
                    // Even targetIds are turn-back units: they do no scoring themselves and hand
                    // the packet to start unit targetId-1, passing themselves as the turn-back
                    // reference.
                    if (targetId % 2 == 0) {
                        ProIml proIml = ProjectUtil.getControler().get(targetId - 1);
                        if (proIml != null) {
                            proIml.dealGoBackPointCommand(this, cmd);
                        }
                    } else {                                                                                //开始点处理
                        //处于完成状态，不进行数据处理。
                        if (isFinish || viewIml == null) {
                            return;
                        }
                        //第一个学生
                        if (student != null) {
                            // A start trigger counts only after the lane's turn-back trigger has
                            // counted and while the lane is unfinished.
                            if (flagEndChange1&&!finishFlag1) {
                                byte[] time = Arrays.copyOf(cmd.getData(), 4);
                                if (time.length == 4) {
                                    student.testStatusId = R.drawable.ic_multi_stop;
                                    long left = getTime(time,startTime);
                                    // 新的触发且与上次终点触发间隔足够。
                                    if (tStart1 != left&&left - tEnd1 >= minSplitTime) {
                                        tStart1 = left;
                                        String score = getScoreByTime(left);
                                        student.testScore.res = score;
                                        student.currentQs++;
                                        XLog.i("----start point1 num:"+student.serialNum2 + ",targetId:"+targetId+",stu num:"+student.stuNum+",currentQs:"+student.currentQs+",score:"+score);
                                        // Equality works because each counted trigger adds exactly
                                        // one; with gobackCount 4 the lane finishes on its second
                                        // start trigger (turn-back 1, start 2, turn-back 3, start
                                        // 4).
                                        if (student.currentQs == Machine.getInstance().gobackCount) {
                                            finishFlag1 = true;
                                        }
                                        viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
                                        // Hands the lane back to the turn-back point for the next
                                        // leg.
                                        flagStartChange1 = true;
                                        flagEndChange1 = false;
                                        SoundManager.getSoundPool().pushCard();
                                    } else { //不是需要的数据，仅刷新界面。
                                        viewIml.updateUI(student);
                                    }
                                }
                            }
                        }

                        //第二个学生
                        if (student2 != null) {
                            if (flagEndChange2&&!finishFlag2) {
                                byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                                if (time.length == 4) {
                                    student2.testStatusId = R.drawable.ic_multi_stop;
                                    long left = getTime(time,startTime);
                                    // 新的触发且与上次终点触发间隔足够。
                                    if (tStart2 != left&&left - tEnd2 >= minSplitTime) {
                                        tStart2 = left;
                                        String score = getScoreByTime(left);
                                        student2.testScore.res = score;
                                        student2.currentQs++;
                                        XLog.i("----start point2 num:" + student2.serialNum2 + ",targetId:"+targetId+",stu num:"+student2.stuNum+",currentQs:"+student2.currentQs+",score:"+score);
                                        if (student2.currentQs == Machine.getInstance().gobackCount) {
                                            finishFlag2 = true;
                                        }
                                        viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, !finishFlag2 ? 1 : 0);
                                        flagStartChange2 = true;
                                        flagEndChange2 = false;
                                        SoundManager.getSoundPool().pushCard();
                                    } else { //不是需要的数据，仅刷新界面。
                                        viewIml.updateUI(student2);
                                    }
                                }
                            }
                        }
                        // Only the start unit runs the finish check here; the turn-back unit's
                        // packets reach it through dealGoBackPointCommand.
                        checkBothFinished();
                    }
                } else {
                    //处于完成状态，不进行数据处理。
                    if (isFinish || viewIml == null) {
                        return;
                    }
                    //第一个学生
                    if (student != null) {
                        if (!finishFlag1) {
                            student.testStatusId = R.drawable.ic_multi_stop;
                            byte[] time = Arrays.copyOf(cmd.getData(), 4);
                            if (time.length == 4) {
                                long left = getTime(time,startTime);
                                // Single-unit mode debounces against the last start value itself:
                                // with tStart1=3000, a trigger at 7000 is ignored and one at 8000
                                // counts.
                                if (tStart1 != left&& left - tStart1 >= minSplitTime) {  //间隔内重复触发了，忽略。
                                    tStart1 = left;
                                    String score = getScoreByTime(left);
                                    student.testScore.res = score;
                                    //双路传感器
                                    student.currentQs += 2;
                                    XLog.i("----start point1 num:"+student.serialNum2 + ",targetId:"+targetId+",stu num:"+student.stuNum+",currentQs:"+student.currentQs+",score:"+score);
                                    // Each counted trigger adds two, so the check uses >=; with
                                    // gobackCount 3 the count goes 2 then 4 and the lane finishes
                                    // on the second trigger.
                                    if (student.currentQs >= Machine.getInstance().gobackCount) {
                                        finishFlag1 = true;
                                    }

                                    viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
                                    flagStartChange1 = true;
                                    flagEndChange1 = false;
                                    SoundManager.getSoundPool().pushCard();
                                } else { //不是需要的数据，仅刷新界面。
                                    viewIml.updateUI(student);
                                }
                            }
                        }
                    }
                    //第二个学生
                    if (student2 != null) {
                        if (!finishFlag2) {
                            student2.testStatusId = R.drawable.ic_multi_stop;
                            byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                            if (time.length == 4) {
                                long left = getTime(time,startTime);
                                if (tStart2 != left&& left - tStart2 >= minSplitTime) {  //间隔内重复触发了，忽略。
                                    tStart2 = left;
                                    String score = getScoreByTime(left);
                                    student2.testScore.res = score;
                                    student2.currentQs +=2;
                                    XLog.i("----start point2 num:"+student2.serialNum2 + ",targetId:"+targetId+",stu num:"+student2.stuNum+",currentQs:"+student2.currentQs+",score:"+score);
                                    if (student2.currentQs >= Machine.getInstance().gobackCount) {
                                        finishFlag2 = true;
                                    }
                                    viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, !finishFlag2 ? 1 : 0);
                                    flagStartChange2 = true;
                                    flagEndChange2 = false;
                                    SoundManager.getSoundPool().pushCard();
                                } else { //不是需要的数据，仅刷新界面。
                                    viewIml.updateUI(student2);
                                }
                            }
                        }
                    }
                    //两个都完成了。
                    if (finishFlag1 && finishFlag2) {
                        // Unlike checkBothFinished, this mode has no turn-back unit to update.
                        isFinish = true;
                        state = Status.END;
                        XLog.i("---------finish targetId:"+targetId);
                    }
                }
                break;
            default:
                // ACK and score packets are handled above; every other command goes to the base
                // class.
                super.dealData(cmd);
                break;
        }
    }

    @Override
    public void dealGoBackPointCommand(ProIml goBackPointProIml, Command cmd) {
        // Remembers the turn-back unit so that checkBothFinished can mark it finished too.
        mGoBackPointProIml = goBackPointProIml;
        // A turn-back trigger counts only while the lane expects one, is unfinished and has a
        // student.
        if (flagStartChange1&&!finishFlag1&&student!=null) {
            student.testStatusId = R.drawable.ic_multi_stop;
            byte[] time = Arrays.copyOf(cmd.getData(), 4);
            if (time.length == 4) {
                long left = getTime(time,startTime);
                // 新的触发且与上次起点触发间隔足够。
                if (tEnd1 != left&&left - tStart1 >= minSplitTime) {
                    String score = getScoreByTime(left);
                    tEnd1 = left;
                    student.testScore.res = score;
                    student.currentQs++;
                    if (student.currentQs == Machine.getInstance().gobackCount) {
                        finishFlag1 = true;
                    }
                    XLog.i("----end point1 num:"+student.serialNum2 + ",targetId:"+targetId+",stu num:"+student.stuNum+",currentQs:"+student.currentQs+",score:"+score);
                    viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
                    // The lane's next counted trigger must now come from the start point.
                    flagStartChange1 = false;
                    flagEndChange1 = true;
                    SoundManager.getSoundPool().pushCard();
                } else { //若数据不是需要的。
                    viewIml.updateUI(student);
                }
            }
        }
        if (flagStartChange2&&!finishFlag2&&student2!=null) {
            student2.testStatusId = R.drawable.ic_multi_stop;
            byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
            if (time.length == 4) {
                long left = getTime(time,startTime);
                // 与上次起点触发间隔足够。
                if (left - tStart2 >= minSplitTime) {
                    String score = getScoreByTime(left);
                    tEnd2 = left;
                    student2.testScore.res = score;
                    student2.currentQs++;
                    if (student2.currentQs == Machine.getInstance().gobackCount) {
                        finishFlag2 = true;
                    }
                    XLog.i("----end point2 num:" + student2.serialNum2 + ",targetId:"+targetId+",stu num:"+student2.stuNum+",currentQs:"+student2.currentQs+",score:"+score);
                    viewIml.updateUI(targetId, currentCount, student2.testIndex,new String[]{score}, !finishFlag2 ? 1 : 0);
                    flagStartChange2 = false;
                    flagEndChange2 = true;
                    SoundManager.getSoundPool().pushCard();
                } else { //若数据不是需要的。
                    viewIml.updateUI(student2);
                }
            }
        }
        // Lets a finishing turn-back trigger complete the test without waiting for another
        // start-point packet.
        checkBothFinished();
    }

    /** Once both lanes are done the test is complete (state 4), on the turn-back unit too. */
    private void checkBothFinished() {
        //两个都完成了。
        if (finishFlag1 && finishFlag2) {
            // Mirrors the END state onto the paired turn-back unit when one has forwarded data.
            isFinish = true;
            state = Status.END;
            if (mGoBackPointProIml != null) {
                mGoBackPointProIml.setFinished(true);
                mGoBackPointProIml.setTestState(state);
            }
            XLog.i("---------finish targetId:"+targetId);
        }
    }

    @Override
    public void bindView(int targetId, ViewIml viewIml) {
        this.targetId = targetId;
        this.viewIml = viewIml;
    }

    /**
     * Formats milliseconds as mm:ss.mmm; for example, 65432 gives m=1, s=5432/1000=5 and mss=432,
     * so the result is "01:05.432". Minutes are not capped, so 100 minutes prints three digits.
     */
    public final String getScoreByTime(long t) {
        //时间转换
        int m = (int) (t / 1000 / 60);
        int s = (int) ((t % 60000) / 1000);
        int mss = (int) (t % 1000);
        return String.format("%02d:%02d.%03d",m, s, mss);
    }

    @Override
    public void setStudent2(Student student2) {
        // Student 1 must be bound first; a null student2 or a missing student1 leaves the second
        // student unchanged.
        if (student2 == null || student == null) {
            return;
        }
        // Compares stuNum so the same person cannot take both lanes.
        if (student2.getStuNum().equals(student.getStuNum())) { //若和学生1的是同一个人， 返回。
            return;
        }
        super.setStudent2(student2);
    }

    @Override
    public void sendCommend() {

        // Pending acknowledgements take priority over time requests, and each call sends at most
        // one packet.
        if (ackCount.get() > 0) { //大于0的时候需要进行发送数据
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
        } else if (state == Status.TESTING) {
            //时间发送。
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            // The time of day goes out in four bytes; milliseconds are divided by 4 so that 0–999
            // maps to 0–249 and fits one unsigned byte, for example 999 becomes 249.
            int ms = c.get(Calendar.MILLISECOND);

            //发送时间
            scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{(byte) hour, (byte) minute, (byte) second, (byte) (ms/4)});
            ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
            sendCmdStartTime = SystemClock.elapsedRealtime();
        } else {
            // Outside testing, with nothing to acknowledge, the base class decides what to send.
            super.sendCommend();
        }
    }
}
