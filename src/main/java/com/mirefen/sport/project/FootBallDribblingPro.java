/*
 * Scores a football dribbling run from timestamps a timing point reports: data bytes 0–3 carry the
 * first runner's pass time and bytes 4–7 the second's. startTest resets the per-run state.
 * dealData turns each reported time into a score through getTime and checkFinish, and sendCommend
 * answers with queued acks or polls for scores while testing. When start/end checking is on, an
 * even-numbered point forwards its packet to the controller of the odd point before it, whose
 * dealGoBackPointCommand scores the time between the two passes.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;
import java.util.Calendar;

public class FootBallDribblingPro extends Prostate {//足球运球，点位项目

    /**
     * Set once the first runner (student) has a score in two-person mode; together with
     * finishFlag2 it decides when currentCount moves on.
     */
    protected boolean    finishFlag1;
    protected boolean    finishFlag2;
    /**
     * Reference time passed to getTime when a 4-byte slot is turned into elapsed milliseconds.
     */
    long startTime;
    /**
     * Smallest gap in milliseconds between the first pass and the go-back pass that counts as a
     * result; shorter gaps are ignored.
     */
    final long minSplitTime = 2000;
    /**
     * Elapsed times from slot 1 and slot 2, where 0 means that runner has not passed yet; in
     * single mode without start/end checking, firstPointTime also marks the attempt as scored.
     */
    long firstPointTime = 0,secondPointTime=0;

    @Override
    public void prepare() {
        // No setup is needed before a run, so the point reports ready at once.
        isReady = true;
    }

    @Override
    public void startTest() {
        // Starts with a reference time of 0.
        startTest(0);
    }

    @Override
    public void startTest(long startTime) {
        super.startTest(startTime);
        this.startTime = startTime;
        startSystemClockTime = SystemClock.elapsedRealtime();
        // Both pass times and both finish flags are cleared so that values from a previous run
        // cannot satisfy the already-passed checks in dealData.
        firstPointTime = 0;secondPointTime=0;
        finishFlag2 = false;
        finishFlag1 = false;
        isFinish = false;
        // currentQs is zeroed for each runner present; student2 stays null in single mode.
        if (student != null)
            student.currentQs = 0;
        if (student2 != null)
            student2.currentQs = 0;
    }


    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            // Timing data from a point. Each packet is acknowledged: ackCount grows here, and
            // sendCommend sends one ack per call while the count is positive.
            case -64:
                if (isFinish) return;
                ackCount.incrementAndGet();
                sendCommend();
                if (Machine.getInstance().isCheckStartAndEnd) {//启用拐杖
                    // In start/end mode an even targetId is the go-back point, and its data goes
                    // to the point numbered one lower, e.g. point 4 hands off to point 3, which
                    // holds the pass times.
                    if (targetId % 2 == 0) {//偶数为折返点位，交给前一个点位处理
                        ProIml proIml = ProjectUtil.getControler().get(targetId - 1);
                        if (proIml != null)
                            proIml.dealGoBackPointCommand(this, cmd);
                        return;
                    } else if (viewIml == null) return;

                    // Only the first positive time in each slot is kept, so later packets cannot
                    // move a pass time; in single mode the UI timer starts on the first pass.
                    if (firstPointTime == 0) {//第一个点路过
                        byte[] time = Arrays.copyOf(cmd.getData(), 4);
                        if (time.length == 4) {
                            long left = getTime(time, startTime);
                            if (left > 0) {
                                firstPointTime = left;
                                if (student2 == null)//不是双人模式则启动计时
                                    viewIml.startTimer();
                                SoundManager.getSoundPool().pushCard();
                            }
                        }
                    }
                    if (secondPointTime == 0) {//第二个点路过
                        byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                        if (time.length == 4) {
                            long left = getTime(time, startTime);
                            if (left > 0) {
                                secondPointTime = left;
                                SoundManager.getSoundPool().pushCard();
                            }
                        }
                    }


                    // Pass times alone produce no score here; the score comes later from
                    // dealGoBackPointCommand.
                    return;
                }

                // Without start/end checking this point is the finish line, and the first positive
                // time in either slot ends the attempt.
                if (student2 == null) {//单人
                    // Duplicate packets arriving after a result are dropped because firstPointTime
                    // is already set.
                    if (firstPointTime > 0) return;
                    if (isFinish || viewIml == null) return;
                    byte[] time = Arrays.copyOf(cmd.getData(), 4);
                    if (time.length == 4) {
                        long left = getTime(time, startTime);
                        if (left > 0) {
                            firstPointTime = left;
                            // The score is in seconds with the milliseconds kept, e.g. left =
                            // 12345 gives "12.345".
                            String score = String.valueOf(left / 1000d);
                            XLog.i("end point score:" + score);
                            viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, 0);
                            SoundManager.getSoundPool().pushCard();//播放声音
                            // checkFinish decides whether the attempts are used up: END stops the
                            // test, and otherwise NEXT_START waits for another attempt.
                            isFinish = checkFinish(score);
                            if (isFinish) state = Status.END;
                            else
                                state = Status.NEXT_START;
                            currentCount++;
                            return;
                        } else
                            viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{"0.000"}, 1);
                    }


                    // When slot 1 held no positive time, "0.000" was shown with flag 1, and slot 2
                    // is tried as a fallback for the single runner.
                    byte[] time2 = Arrays.copyOfRange(cmd.getData(), 4, 8);
                    if (time2.length == 4) {
                        long left = getTime(time2, startTime);
                        if (left > 0) {
                            firstPointTime = left;
                            String score = String.valueOf(left / 1000d);
                            XLog.i("end point score:" + score);
                            viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, 0);
                            SoundManager.getSoundPool().pushCard();//播放声音
                            isFinish = checkFinish(score);
                            if (isFinish) state = Status.END;
                            else state = Status.NEXT_START;
                            currentCount++;
                            return;
                        } else
                            viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{"0.000"}, 1);
                    }
                    return;
                } else {//双人

                    // In two-person mode slot 1 belongs to student and slot 2 to student2, and
                    // each is scored once per attempt through its own finish flag.
                    if (viewIml == null) return;
                    if (!finishFlag1) {
                        byte[] time = Arrays.copyOf(cmd.getData(), 4);
                        if (time.length == 4) {
                            long left = getTime(time, startTime);
                            if (left > 0) {
                                firstPointTime = left;
                                String score = String.valueOf(left / 1000d);
                                XLog.i("end point score:" + score);
                                SoundManager.getSoundPool().pushCard();//播放声音
                                finishFlag1 = true;
                                // currentCount advances only when the second of the pair finishes,
                                // and both results go to the same attempt index: with currentCount
                                // 0, the first finisher is shown at 0, while the second raises the
                                // count to 1 and is also shown at 0.
                                if (finishFlag2) {//第二个已经到了
                                    currentCount++;
                                    viewIml.updateUI(targetId, currentCount - 1, student.testIndex, new String[]{score}, 0);
                                } else
                                    viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, 0);


                                // Only the runner's own isFinish is set; the point's isFinish
                                // stays false in two-person mode, so later packets are still
                                // handled.
                                student.isFinish = checkFinish(score);
                            } else
                                viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{"0.000"}, 1);
                        }
                    }

                    if (!finishFlag2) {
                        byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                        if (time.length == 4) {
                            long left = getTime(time, startTime);
                            if (left > 0) {
                                secondPointTime = left;
                                String score = String.valueOf(left / 1000d);
                                XLog.i("end point score:" + score);
                                SoundManager.getSoundPool().pushCard();//播放声音
                                finishFlag2 = true;
                                if (finishFlag1) {//第一个已经到了
                                    currentCount++;
                                    viewIml.updateUI(targetId, currentCount - 1, student2.testIndex, new String[]{score}, 0);
                                } else
                                    viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, 0);

                                student2.isFinish = checkFinish(score);
                            } else {
                                viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{"0.000"}, 1);
                            }
                        }
                    }
                    Log.e("xx56", targetId+"    "+currentCount+"，"+finishFlag1 + "," + finishFlag2);
                }
                return;
            // An ACK from the point marks it as connected and passes its power level to the
            // listener.
            case CMD.ACK:
                flagAck = true;
                if (mConnectListener != null)
                    mConnectListener.onConnect(targetId, powerLevel);
                return;
        }
        // Any other command falls back to the base handling.
        super.dealData(cmd);
    }

    /**
     * Called by the go-back point's controller with that point's packet; the score is the gap
     * between its time and this point's pass time in the same slot.
     */
    @Override
    public void dealGoBackPointCommand(ProIml goBackPointProIml,Command cmd) {
        if(isFinish) return;
        if(goBackPointProIml!=null){
            if(student2==null){
                // Nothing is scored until the runner has passed this point in dealData.
                if(firstPointTime==0)
                    return;
                byte[] time = Arrays.copyOf(cmd.getData(), 4);
                if (time.length == 4) {
                    long left = getTime(time, startTime);
                    if(left>0){
                        // For example, a first pass at 3000 ms and a go-back at 15500 ms give
                        // dtime 12500, shown as "12.5"; a gap under minSplitTime returns without
                        // scoring.
                        long dtime = left- firstPointTime;
                        if(dtime>=minSplitTime ){
                            String score = String.valueOf(dtime / 1000d);
                            XLog.i("end point 1 score:" + score);
                            viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, 0);
                            SoundManager.getSoundPool().pushCard();//播放声音
                            isFinish = checkFinish(score);
                            // The go-back point's controller is kept in step: it is marked
                            // finished when the test ends, and otherwise set to NEXT_START along
                            // with this one.
                            if (isFinish){
                                state = Status.END;
                                goBackPointProIml.setFinished(true);
                            }
                            else{
                                state = Status.NEXT_START;
                                goBackPointProIml.setTestState(Status.NEXT_START);
                            }
                            currentCount++;
                        }
                        return;
                    }
                }
            }else{
                // Each runner needs its own pass time and an unset finish flag; currentCount
                // follows the same pair rule as in dealData.
                if (firstPointTime!=0 && !finishFlag1) {
                    byte[] time = Arrays.copyOf(cmd.getData(), 4);
                    if (time.length == 4) {
                        long left = getTime(time, startTime);
                        if (left > 0) {
                            long dtime = left- firstPointTime;
                            if(dtime>=minSplitTime ){
                                String score = String.valueOf(dtime/ 1000d);
                                XLog.i("end point 1 score:" + score);
                                SoundManager.getSoundPool().pushCard();//播放声音
                                finishFlag1 = true;
                                if (finishFlag2) {//第二个已经到了
                                    currentCount++;
                                    viewIml.updateUI(targetId, currentCount - 1, student.testIndex, new String[]{score}, 0);
                                } else
                                    viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, 0);

                                student.isFinish = checkFinish(score);
                            }
                        }
                    }
                }

                if (secondPointTime!=0 && !finishFlag2) {
                    byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
                    if (time.length == 4) {
                        long left = getTime(time, startTime);
                        if (left > 0) {
                            long dtime = left- secondPointTime;
                            if(dtime>=minSplitTime ){
                                String score = String.valueOf(dtime/ 1000d);
                                XLog.i("end point 2 score:" + score);
                                SoundManager.getSoundPool().pushCard();//播放声音
                                finishFlag2 = true;
                                if (finishFlag1) {//第一个已经到了
                                    currentCount++;
                                    viewIml.updateUI(targetId, currentCount - 1, student2.testIndex, new String[]{score}, 0);
                                } else
                                    viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, 0);

                                student2.isFinish = checkFinish(score);
                            }
                        }
                    }
                }




            }
        }



    }

    @Override
    public void setStudent2(Student student2) {
        // student2 is stored only when both students are present and their student numbers differ,
        // so one person cannot fill both slots; a null student2 is ignored rather than cleared.
        if(student2 !=null&& student!=null) {
            if(student2.getStuNum().equals(student.getStuNum())) return;
            super.setStudent2(student2);
        }

    }

    @Override
    public void sendCommend() {
        // Pending acks take priority, and each call sends one and lowers the count.
        int ack = ackCount.get();

        if (ack > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
        }else if(state==Status.TESTING){
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            int milliSecond = c.get(Calendar.MILLISECOND);
            scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{(byte) hour, (byte) minute, (byte) second, (byte) (milliSecond / 4)});
            ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
            // Records when the score request was sent.
            sendCmdStartTime = SystemClock.elapsedRealtime();
        }else{
            // Any other state uses the base class's command.
            super.sendCommend();
        }
    }
}
