/*
 * Drives one solid-ball throwing device through a polling state machine. init builds the command
 * frames, and sendCommend, called repeatedly, sends at most one frame per call, chosen by state
 * and timers; dealData moves state forward from the device's replies. The two paths share the
 * fields state, flagAck, isGet and the timestamps, and a handled score frame sets flagAck so the
 * next sendCommend call acknowledges it before anything else. A test goes from START to TESTING on
 * the device ACK, then to NEXT_START or END after a result, and then back to START or FREE. When
 * the saved start-throw distance changes, onValueChange rebuilds the start frame.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SpeakUtils;

import java.text.DecimalFormat;

import org.simple.eventbus.EventBus;

public class SolidBallPro extends Prostate implements Machine.OnSaveValueChangeListener{
    /**
     * Gives every result exactly two decimals, so a raw 300 read as 30.0 is shown as "30.00".
     */
    DecimalFormat df=new DecimalFormat("0.00");
    /**
     * Localized texts read once, when the object is built; they are logged and passed to the view
     * for foul frames.
     */
    protected String foul= MyApplication.getContext().getString(R.string.already_foul);
    protected String exit_foul_area= MyApplication.getContext().getString(R.string.exit_foul_area);
    /**
     * Set by a frame whose status byte is 1, -2 or -3. A final result with status 0 is accepted
     * only while this is true, and it is cleared after each accepted result or zero result.
     */
    protected boolean isGet=false;
    /**
     * elapsedRealtime of the last score frame that passed the state checks.
     */
    protected long receiveScoreTime;
    /**
     * Must run before sendCommend, because every command frame stays null until it is built here;
     * it also clears the finish and pending-ack flags and resets both timers.
     */
    @Override
    public void init() {
        isFinish=false;
        flagAck=false;
        startSystemClockTime=SystemClock.elapsedRealtime();
        sendCmdStartTime=SystemClock.elapsedRealtime();
        // The start frame carries mode 1 and the saved start-throw distance cast to a byte, so
        // only its low 8 bits reach the device; onValueChange rebuilds it with the same layout.
        startCommand= Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId,new byte[]{(byte) 1,(byte) Machine.getInstance().startThrow});
        stopCommand=Command.creatOrder(CMD.Cmd_Measure_State,CMD.DEFAULT_SOURCE_ID,(byte)targetId,new byte[]{(byte) 0});
        powerCommand=Command.creatOrder(CMD.Cmd_Request_Battery_level,CMD.DEFAULT_SOURCE_ID,(byte)targetId,null);
        scoreCommand=Command.creatOrder(CMD.Cmd_Request_Score,CMD.DEFAULT_SOURCE_ID,(byte)targetId,null);
        ackCommand=Command.creatOrder(CMD.ACK,CMD.DEFAULT_SOURCE_ID,(byte)targetId,null);
        // Minimum delay in milliseconds after the last score request before END starts sending the
        // stop frame.
        waitTime=1000;
        //监听开始投掷距离变化
        Machine.getInstance().addOnSaveValueChangeListener("key_start_throw_distance",getClass().getSimpleName(),this);
    }

    /**
     * Handles score frames and ACKs and ignores every other command byte; a score frame is
     * processed only while TESTING, with a view bound and the test unfinished.
     */
    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()){
            case (byte) 0xd2:
                String xmsg="";
                // The status name is used only in the log line below.
                switch (state){
                    case Status.FREE:
                        xmsg="Status.FREE";
                        break;
                    case Status.START:
                        xmsg="Status.START";
                        break;
                    case Status.TESTING:
                        xmsg="Status.TESTING";
                        break;
                    case Status.NEXT_START:
                        xmsg="Status.NEXT_START";
                        break;
                    case Status.END:
                        xmsg="Status.END";
                        break;
                    case Status.TEST_FINISHING:
                        xmsg="Status.TEST_FINISHING";
                        break;
                }
                // This early return also skips setting flagAck, so a dropped score frame is never
                // acknowledged.
                if (isFinish||viewIml==null||state!=Status.TESTING) {
                    XLog.i("----return isFinish:"+isFinish);
                    return;
                }
                XLog.i("-----currentCount:"+currentCount+",Student:"+student.stuNum
                        +",isFinish:"+isFinish+",status:"+state+":"+xmsg);
                //记录接收时间
                receiveScoreTime=SystemClock.elapsedRealtime();
                // Assumes at least three data bytes: bytes 0 and 1 hold the value, and byte 2
                // holds the status, read as a signed byte.
                byte[] score = cmd.getData();
                XLog.i("-------score[2]:"+score[2]);
                if (Machine.getInstance().isShowLog){
                    if (score.length==5){
                        // With log display on and a five-byte frame, bytes 3 and 4 form a
                        // big-endian number that is posted on the event bus under
                        // "tag_led_index_num"; for example 0x01, 0x02 gives 258.
                        int res=(score[3]&0xff)*256+(score[4]&0xff);
                        EventBus.getDefault().post(String.valueOf(res),"tag_led_index_num");
                    }
                }
                String res="";
                // The status is a signed byte widened to int, so byte values above 127 arrive as
                // negatives, which is how the -1, -2 and -3 cases match.
                switch ((int)score[2]){
                    case 0:
                        // The value is big-endian tenths: bytes 0x01 and 0x2C give 300, which is
                        // shown as "30.00".
                        int value = (score[0] & 0xff) * 256 + (score[1] & 0xff);
                        float f=value/10.0f;
                        res=df.format(f);
                        // A final result with no status 1, -2 or -3 frame before it is thrown
                        // away: reStart returns to START, and the early return skips the ACK.
                        if (!isGet){
                            reStart();
                            return;
                        }
                        XLog.i("------final result:"+res);
                        viewIml.updateUI(cmd.getSource_id(),currentCount, studentIndex,new String[]{res},0);
                        //判断当前测试是否完毕
                        isFinish=checkFinish(res);
                            // currentCount goes up after the view has received the old attempt
                            // index, whether or not the test is finished.
                            currentCount++;
                        if (isFinish){
                            //结束
                            XLog.i("---test finish state to END");
                            state=Status.END;
                        }else {
                            //下一次
                            XLog.i("---test finish state to NEXT_START");
                            state=Status.NEXT_START;
                            // changeTime is the starting point for the NEXT_START delays measured
                            // in sendCommend.
                            changeTime=SystemClock.elapsedRealtime();
                        }
                        isGet=false;
                        break;
                    // Status 1 only sets isGet; nothing is shown, but the frame is still
                    // acknowledged.
                    case 1:
                        isGet=true;
                        break;
                    // Foul statuses show their message and also set isGet, so a later final result
                    // is accepted.
                    case -2:
                        XLog.i(exit_foul_area);
                        viewIml.exitFoul(cmd.getSource_id(),currentCount,studentIndex,new String[]{exit_foul_area},0);
                        isGet=true;
                        break;
                    case -3:
                        XLog.i(foul);
                        viewIml.onFoul(cmd.getSource_id(),currentCount,studentIndex,new String[]{foul},0);
                        isGet=true;
                        break;
                    // Status -1 is recorded as a result of 0 and ends the attempt like a final
                    // result, without needing isGet.
                    case -1:
                        //成绩记为0
                        res=String.valueOf(0);
                        viewIml.updateUI(cmd.getSource_id(),currentCount, studentIndex,new String[]{res},0);
                        //判断是否完毕
                        isFinish=checkFinish(res);
                        currentCount++;
                        if (isFinish){
                            //结束
                            XLog.i("---test finish state to FREE");
                            state=Status.END;
                        }else {
                            //下一次
                            XLog.i("---test finish state to NEXT_START");
                            state=Status.NEXT_START;
                            changeTime=SystemClock.elapsedRealtime();
                        }
                        isGet=false;
                        break;
                    default:
                        // For a signed byte, 113..122 (0x71..0x7A) give receive-module numbers 1..10 after
                        // subtracting 112. The values -127..-118 give send-module numbers 1..10
                        // after adding 128.
                        int r=score[2]-112;
                        int t=score[2]+128;
                        if (r>=1&&r<=10){
                            String fm=MyApplication.getContext().getString(R.string.fm_receive_module_error);
                            String msg = String.format(fm, r);
                            XLog.i(msg);
                            ToastUtils.showShort(msg);
                            SpeakUtils.broadcastHint(msg);
                            // A module error is reported by toast and speech and then leaves the
                            // switch, so the frame is still acknowledged but state does not
                            // change.
                            break;
                        }
                        if (t>=1&&t<=10){
                            String fm=MyApplication.getContext().getString(R.string.fm_send_module_error);
                            String msg = String.format(fm, t);
                            XLog.i(msg);
                            ToastUtils.showShort(msg);
                            SpeakUtils.broadcastHint(msg);
                            break;
                        }

                        //处理环形成绩
                        int value1 = (score[0] & 0xff) * 256 + (score[1] & 0xff);
                        // Any other status is an intermediate reading: it is shown with type 1 and
                        // leaves state, currentCount and isGet as they are.
                        float r1=value1/10.0f;
                        res=df.format(r1);
                        XLog.i("----count:"+currentCount+",res:"+res);
                        //显示每环成绩
                        viewIml.updateUI(cmd.getSource_id(),currentCount, studentIndex, new String[]{res},1);
                        break;
                }
                // Every score frame that reaches this point is acknowledged on the next
                // sendCommend call.
                flagAck=true;
                break;
            case CMD.ACK:
                switch (state){
                    case Status.START:
                        //收到开始ack，状态为testing
                        XLog.i("----receive start ack, state to testing");
                        state=Status.TESTING;
                        break;
                    case Status.NEXT_START:
                        // In automatic single-test mode, an ACK received during NEXT_START starts
                        // the next attempt at once and resets both timers, so the START timeout
                        // counts from now; in any other mode the device goes idle.
                        if (Machine.getInstance().isAutoTest()&&Machine.getInstance().isSingleTest()){
                            flagAck=false;
                            startSystemClockTime=SystemClock.elapsedRealtime();
                            sendCmdStartTime=SystemClock.elapsedRealtime();
                            state=Status.START;
                            String fm= MyApplication.getContext().getString(R.string.msg_fm_test_index);
                            SpeakUtils.broadcastHint(String.format(fm,currentCount));
                            XLog.i("----auto next start send end ok, state to start");
                        }else {
                            state=Status.FREE;
                        }
                        break;
                    case Status.END:
                        //收到结束ack，状态为free
                        state=Status.FREE;
                        XLog.i("----receive end ack, state to free");
                        break;
                }
                break;

        }

    }

    /**
     * Machine calls this when the value under "key_start_throw_distance" changes; the next start
     * frame sent uses the new distance.
     */
    @Override
    public void onValueChange(String key) {
        Log.e("起投距离","onValueChange"+Machine.getInstance().startThrow);
        startCommand= Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId,new byte[]{(byte) 1,(byte) Machine.getInstance().startThrow});
    }

    /**
     * Each call sends at most one frame, and a pending ACK takes priority over the frame for the
     * current state.
     */
    @Override
    public void sendCommend() {
        if (flagAck){
            flagAck=false;
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
        }else {
            switch (state){
                case Status.START:
                    // START resends the start frame on every call until the device ACK moves state
                    // to TESTING; once 2000 ms have passed since startSystemClockTime, it reports
                    // a communication failure and goes FREE.
                    if (SystemClock.elapsedRealtime()-startSystemClockTime>2000){
                        if (viewIml!=null)
                        viewIml.communicationFailure(targetId,currentCount, studentIndex,null,0);
                        XLog.i("------communicationFailure currentCount:"+currentCount+",state to free");
                        state=Status.FREE;
                    }else {
                        //发开始
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                    }
                    break;
                case Status.END:
                    // sendCmdStartTime was last refreshed by the TESTING score poll, so the stop
                    // frame waits until waitTime has passed since that poll.
                    dtime=SystemClock.elapsedRealtime()-sendCmdStartTime;
                    if (dtime<=waitTime){
                        flagAck=false;
                        break;
                    }
                    // The finish listener is notified once and then cleared, so later END calls
                    // only resend the stop frame until its ACK moves state to FREE.
                    if (projectFinishListener!=null){
                        projectFinishListener.projectFinish(targetId);
                        projectFinishListener =null;
                    }
                    //发结束
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    break;
                case Status.TESTING:
                    //发成绩
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                    // Each poll refreshes sendCmdStartTime, which both the END delay and the
                    // heartbeat interval measure from.
                    sendCmdStartTime=SystemClock.elapsedRealtime();
                    break;
                case Status.NEXT_START:
                    if (Machine.getInstance().isAutoTest()&&Machine.getInstance().isSingleTest()){
                        // Timeline from changeTime, with a Machine waitTime of 2000: nothing is
                        // sent before 3000 ms, and stop frames are sent from 3000 to 5500 ms.
                        // After that, either the listener is asked to start the next attempt and
                        // state goes FREE, or the object restarts itself in START and speaks the
                        // attempt number.
                        long curT=SystemClock.elapsedRealtime()-changeTime;
                        if (curT<3000){
                            flagAck=false;
                            break;
                        }
                        if (SystemClock.elapsedRealtime()-changeTime<3000+Machine.getInstance().waitTime+500){
                            //发结束
                            ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                        }else if (projectFinishListener!=null){
                            flagAck=false;
                            projectFinishListener.onAutoNextStart(currentCount);
                            state=Status.FREE;
                        }else {
                            flagAck=false;
                            startSystemClockTime=SystemClock.elapsedRealtime();
                            sendCmdStartTime=SystemClock.elapsedRealtime();
                            state=Status.START;
                            String fm= MyApplication.getContext().getString(R.string.msg_fm_test_index);
                            SpeakUtils.broadcastHint(String.format(fm,currentCount));
                        }
                    }else {
                        //发结束
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    }
                    break;
                // In FREE and any other unlisted state, a battery request serves as the heartbeat,
                // sent at most once per sendPowerCmdInterval.
                default:
                    //发心跳包
                    if (SystemClock.elapsedRealtime() - sendCmdStartTime > sendPowerCmdInterval) {
                        if (powerCommand != null) {
                            ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                            sendCmdStartTime = SystemClock.elapsedRealtime();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns to START as if a new attempt had begun, with both timers reset so the 2000 ms START
     * timeout counts again.
     */
    private void reStart() {
        flagAck=false;
        isGet=false;
        startSystemClockTime=SystemClock.elapsedRealtime();
        sendCmdStartTime=SystemClock.elapsedRealtime();
        state=Status.START;

    }

}
