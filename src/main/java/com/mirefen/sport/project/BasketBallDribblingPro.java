/*
 * Times a basketball dribbling test in two modes. In single mode, the first four bytes of each
 * score packet give a start crossing and then a finish crossing. The score is their difference
 * plus any foul penalty. With a pull-back detect point, even-numbered targets forward their
 * packets to the odd partner, which must see a pull-back before it accepts the finish. In dual
 * mode, bytes 0-3 and 4-7 time two students independently, and each lane takes one start and one
 * finish. sendCommend gives acknowledgements priority and otherwise polls with the current
 * wall-clock time; startTest must run before each test to reset the timing state.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.FoulUtils;
import com.mirefen.sport.utils.SoundManager;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

public class BasketBallDribblingPro extends Prostate {
    /**
     * Set when a lane's student has a finish result; a finished lane ignores further packets.
     */
    protected boolean finishFlag1, finishFlag2;
    long startTime1, startTime2, startTime;
    /**
     * timeArr1 holds the raw start bytes in single mode, so that repeats of the same packet can be
     * recognised.
     */
    byte[] timeArr1, timeArr2;
    long tStart1 = 0, tStart2 = 0, tEnd1 = 0, tEnd2 = 0;
    /**
     * True while a lane is still waiting for its start crossing.
     */
    boolean flagStartChange1 = false, flagStartChange2 = false;

    @Override
    public void prepare() {
        isReady = true;
    }

    @Override
    public void startTest() {
        // Starts with a reference time of 0.
        startTest(0);
    }

    @Override
    public void startTest(long time) {
        super.startTest(time);
        startSystemClockTime = SystemClock.elapsedRealtime();
        flagStartChange1 = true;
        flagStartChange2 = true;
        finishFlag1 = false;
        finishFlag2 = false;

        tEnd2 = 0;
        tEnd1 = 0;
        tStart2 = 0;
        tStart1 = 0;
        startTime1 = 0;
        startTime2 = 0;
        // currentQs counts finishes per student, and one finish ends a lane.
        if (student != null) student.currentQs = 0;
        if (student2 != null) {
            student2.currentQs = 0;
            // When two students are tested and either already has a first result, the attempt
            // counter jumps to 2.
            if (!StringUtils.isEmpty(student.testScore.res1) || !StringUtils.isEmpty(student2.testScore.res1)) {
                currentCount = 2;
            }
        }
        // Reference time: passed to getTime in single mode, and compared against getLongTime for
        // start crossings in dual mode.
        startTime = time;
        timeArr1 = null;
        timeArr2 = null;
        t1 = 0;
        t2 = 0;
        t3 = 0;
        flagPullBack = false;
    }

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case CMD.ACK:
                flagAck = true;
                if (mConnectListener != null)
                    mConnectListener.onConnect(targetId, powerLevel);
                break;
            case -64:
                if (isFinish || viewIml == null) return;
                // Each packet is acknowledged straight away; sendCommend sends the queued ack
                // before any poll.
                ackCount.incrementAndGet();
                sendCommend();
                if (student2 == null) {  // 单机录入
                    // With a pull-back detect point, an even-numbered target hands its packet to
                    // the controller of target targetId - 1 and handles nothing itself.
                    if (Machine.getInstance().hasPullBackDetectPoint && targetId % 2 == 0) {
                        ProIml proIml = ProjectUtil.getControler().get(targetId - 1);
                        if (proIml != null)
                            proIml.dealGoBackPointCommand(this, cmd);
                        return;
                    }
                    // Only the first four bytes are used in single mode.
                    byte[] time = Arrays.copyOf(cmd.getData(), 4);
                    if (time.length == 4 && timeArr2 == null) {
                        boolean flag = false;
                        if (timeArr1 != null) {
                            // With a pull-back point, no finish is accepted until
                            // dealGoBackPointCommand has seen the pull-back.
                            if (Machine.getInstance().hasPullBackDetectPoint && !flagPullBack)
                                return;
                            // A packet whose bytes equal the stored start is a repeat and is
                            // dropped; any difference marks it as the finish crossing.
                            for (int i = 0; i < timeArr1.length; i++) {
                                if (timeArr1[i] != time[i]) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) return;
                        }
                        long l = getTime(time, startTime);
                        if (flag) {
                            if (Machine.getInstance().hasPullBackDetectPoint) {
                                // The finish must not come before the recorded pull-back time t3.
                                if (l < t3) return;
                            }
                            long l1 = l - t1;
                            // Splits under minSplitTime (2000 ms) are ignored. For example, t1 =
                            // 1500 and l = 13750 give l1 = 12250, shown as "12.25".
                            if (l > 0 && l1 >= minSplitTime) {
                                int foulCount = FoulUtils.getInstance().getFoulCount(student, currentCount);
                                String score;
                                if (foulCount > 0) {
                                    // Each foul adds foulDeduct seconds: with l1 = 12250, two
                                    // fouls and a deduction of 0.5, the score is "13.250".
                                    score = String.format("%.3f", l1 / 1000.0 + (foulCount * Machine.getInstance().foulDeduct));
                                    XLog.i("currentCount:" + currentCount + ",foulCount:" + foulCount);
                                } else
                                    score = String.valueOf(l1 / 1000.0);
                                XLog.i("time arr1 of 2:" + score);
                                viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, 0);
                                SoundManager.getSoundPool().pushCard();
                                isFinish = checkFinish(score);
                                if (isFinish)
                                    state = Status.END;
                                else state = Status.NEXT_START;
                                currentCount++;
                            }
                        } else if (l > 0) {
                            // The first positive time is the start crossing; it is stored in t1
                            // and timeArr1, and it starts the timer.
                            t1 = l;
                            timeArr1 = time;
                            viewIml.startTimer();
                            SoundManager.getSoundPool().pushCard();
                            XLog.i("time arr1 of 1:" + String.valueOf(t1 / 1000.0));
                        }
                    }
                    return;
                }

                // 双机

                if (isFinish) return;
                Log.e("xx56", "---" + currentCount);
                testCount = currentCount;
                if (student != null) {
                    if (flagStartChange1 && !finishFlag1) {
                        byte[] time = Arrays.copyOf(cmd.getData(), 4);
                        // A lane starts on its first packet that has a nonzero leading byte and a
                        // time later than the test's reference.
                        if (startTime1 == 0 && (time[0]) != 0) {
                            if (getLongTime(time) > startTime) {
                                SoundManager.getSoundPool().pushCard();
                                Log.e("起点触发1", "" + startTime1);
                                startTime1 = getLongTime(time);
                                flagStartChange1 = false;
                                if (student2 == null)
                                    viewIml.startTimer();

                            }
                        }
                    } else if (!finishFlag1) {
                        student.testStatusId = R.drawable.ic_multi_stop;
                        byte[] time = Arrays.copyOf(cmd.getData(), 4);
                        if (time.length == 4 && startTime1 > 0) {
                            long l = getTime(time, startTime1);
                            // A finish must differ from the last one recorded and lie at least
                            // minSplitTime after tStart1, which startTest zeroes.
                            if (tEnd1 != l && l - tStart1 >= minSplitTime) {
                                String score = getScoreByTime(l);
                                tEnd1 = l;
                                student.testScore.res = score;
                                student.currentQs++;
                                // One finish closes the lane, and startTime1 is cleared so that no
                                // new timing begins.
                                if (student.currentQs == 1) {
                                    finishFlag1 = true;
                                    startTime1 = 0;
                                }
                                XLog.i("----end point1 num:" + student.serialNum2 + ",targetId:" + targetId
                                        + ",stu num:" + student.stuNum + ",currentQs:" + student.currentQs +
                                        ",score:" + score);
                                // The last argument is 1 while the lane is still running and 0
                                // once it has finished.
                                viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
                                flagStartChange1 = false;
                                SoundManager.getSoundPool().pushCard();
                            } else
                                viewIml.updateUI(student);

                        }
                    }
                }
                if (student2 != null) {
                    if (flagStartChange2 && !finishFlag2) {
                        // The second student's time is in bytes 4-7 of the same packet.
                        byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                        if (startTime2 == 0 && (time[0]) != 0) {
                            if (getLongTime(time) > startTime) {
                                SoundManager.getSoundPool().pushCard();
                                Log.e("起点触发2", "" + startTime2);
                                startTime2 = getLongTime(time);
                                flagStartChange2 = false;
                            }
                        }
                    } else if (!finishFlag2) {
                        student2.testStatusId = R.drawable.ic_multi_stop;
                        byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                        if (time.length == 4 && startTime2 > 0) {
                            long l = getTime(time, startTime2);
                            // A finish is accepted when it lies at least minSplitTime after
                            // tStart2.
                            if (l - tStart2 >= minSplitTime) {
                                String score = getScoreByTime(l);
                                tEnd2 = l;
                                student2.testScore.res = score;
                                student2.currentQs++;
                                if (student2.currentQs == 1) {
                                    finishFlag2 = true;
                                    startTime2 = 0;
                                }
                                XLog.i("----end point2 num:" + student2.serialNum2 + ",targetId:" + targetId
                                        + ",stu num:" + student2.stuNum + ",currentQs:" + student2.currentQs +
                                        ",score:" + score);
                                viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, !finishFlag2 ? 1 : 0);
                                flagStartChange2 = false;
                                SoundManager.getSoundPool().pushCard();
                            } else
                                viewIml.updateUI(student2);

                        }
                    }
                }

                if (student2 == null && finishFlag1) {
                    isFinish = true;
                    state = Status.END;
                }
                break;
            default:
                super.dealData(cmd);
                break;
        }
    }

    @Override
    public void setStudent2(Student student2) {
        // Ignored when either student is missing or both have the same student number, so this
        // method does not put one student in both lanes.
        if (student2 == null || student == null) return;
        if (student2.getStuNum().equals(student.getStuNum())) return;
        super.setStudent2(student2);
    }

    @Override
    public void sendCommend() {
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        if (state == Status.TESTING) {
            // The poll carries the current wall-clock time as hour, minute, second, and
            // milliseconds divided by 4 to fit a byte. For example, 14:05:30.998 sends {14, 5, 30,
            // 249}.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            int ms = c.get(Calendar.MILLISECOND);
            scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId,
                    new byte[]{(byte) hour, (byte) minute, (byte) second, (byte) (ms / 4)});
            ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
            sendCmdStartTime = SystemClock.elapsedRealtime();
        } else super.sendCommend();
    }

    /**
     * Minimum gap in milliseconds between a start and a finish, and between a start and a
     * pull-back.
     */
    final long minSplitTime = 2000;
    /**
     * t1 is the single-mode start time; startTest zeroes both t1 and t2.
     */
    long t1 = 0, t2 = 0;
    boolean flagPullBack = false;
    /**
     * Time of the accepted pull-back, which a later finish must not precede.
     */
    long t3 = 0;

    @Override
    public void dealGoBackPointCommand(ProIml goBackPointProIml, Command cmd) {
        if (isFinish || viewIml == null) return;
        // Called on the odd partner by the even target. Nothing is taken before a start has been
        // recorded, and only the first pull-back counts.
        if (t1 == 0 && t2 == 0) return;
        if (flagPullBack) return;
        // The pull-back must come at least minSplitTime after the start, so a start at 1500 needs
        // l of at least 3500.
        long t = Math.max(t1, t2);
        byte[] time = Arrays.copyOf(cmd.getData(), 4);
        if (time.length == 4) {
            long l = getTime(time, startTime);
            if (l > 0 && l - t >= minSplitTime) {
                flagPullBack = true;
                t3 = l;
                SoundManager.getSoundPool().pushCard();
            }
        }
        // The forwarded packet is acknowledged here once it gets past the early checks.
        ackCount.incrementAndGet();
        sendCommend();
    }

    DecimalFormat df = new DecimalFormat("0.000");

    public final String getScoreByTime(long l) {
        // Formats milliseconds as mm:ss.mmm: 83456 splits into 1, 23 and 456, giving the text
        // "01:23.456".
        int m = (int) (l / (1000 * 60));
        int s = (int) ((l % (1000 * 60)) / (1000));
        int mss = (int) (l % 1000);
        return String.format("%02d:%02d.%03d", m, s, mss);
    }
}
