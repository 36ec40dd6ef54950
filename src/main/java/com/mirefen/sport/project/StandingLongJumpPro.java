/*
 * Runs one device through repeated attempts as a state machine. sendCommend moves it forward on
 * each tick, and dealData moves it forward on each received packet. START keeps sending the start
 * command until an ACK moves it to TESTING, where the score is polled. Score packets carry a
 * status byte that arms the attempt, reports a foul or leaving the foul area, gives a running or
 * final value, or reports a module error. A final value goes to the view and through checkFinish,
 * then the state moves to NEXT_START or END, and stop commands plus ACKs bring it back to FREE.
 * dealData only sets flagAck; the ACK itself is sent on the next sendCommend call, before any
 * other command.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SpeakUtils;

import org.simple.eventbus.EventBus;

public class StandingLongJumpPro extends Prostate {
    /**
     * Localized texts are read once from the application context when the object is built. They
     * are used both for logging and as the text passed to onFoul and exitFoul.
     */
    protected String foul = MyApplication.getContext().getString(R.string.already_foul);
    protected String exit_foul_area = MyApplication.getContext().getString(R.string.exit_foul_area);
    /**
     * Set when a status 1, -2 or -3 packet arrives for the current attempt. A final (status 0) or
     * zero (status -1) result is only accepted while it is true, and it is cleared after each
     * accepted result.
     */
    protected boolean isGet=false;
    /**
     * Elapsed-realtime stamp of the last score packet handled while TESTING.
     */
    protected long receiveScoreTime;
    /**
     * Builds every command for targetId (start carries data 0x01, stop 0x00) and stamps both
     * timers, so the 2000 ms start timeout and the power-poll interval count from here. waitTime
     * of 1000 ms is the delay END waits before sending stop.
     */
    @Override
    public void init() {
        isFinish = false;
        flagAck = false;
        startSystemClockTime = SystemClock.elapsedRealtime();
        sendCmdStartTime = SystemClock.elapsedRealtime();
        startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0x01});
        stopCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0x00});
        powerCommand = Command.creatOrder(CMD.Cmd_Request_Battery_level, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        ackCommand = Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        waitTime = 1000;
    }

    @Override
    public void dealData(Command cmd) {
        switch (cmd.getCmd()) {
            case CMD.ACK: // ack
                switch (state) {
                    case Status.START: // start
                        XLog.i("----receive start ack, state to testing");
                        state = Status.TESTING;
                        break;
                    case Status.END: // end
                        state = Status.FREE;
                        XLog.i("----receive end ack, state to free");
                        break;
                    case Status.NEXT_START: // next start
                        // In auto single-test mode, an ACK arriving within 2000 ms of the result
                        // (changeTime) is dropped. A later one restarts the timers and moves
                        // straight to START with a spoken attempt hint, which can happen before
                        // sendCommend's own 3000 ms NEXT_START schedule completes. Outside that
                        // mode the ACK ends the cycle in FREE.
                        if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                            if (SystemClock.elapsedRealtime() - changeTime < 2000) {
                                return;
                            }
                            flagAck = false;
                            startSystemClockTime = SystemClock.elapsedRealtime();
                            sendCmdStartTime = SystemClock.elapsedRealtime();
                            state = Status.START;
                            String fm = MyApplication.getContext().getString(R.string.msg_fm_test_index);
                            SpeakUtils.broadcastHint(String.format(fm, currentCount));
                            XLog.i("----auto next start send end ok, state to start");
                        } else {
                            state = Status.FREE;
                            return;
                        }
                        break;
                }
                break;
            case CMD.Data_Jump_long_Score: // score
                // xmsg only names the current state for the log line below and does not affect
                // handling.
                String xmsg = "";
                switch (state) {
                    case Status.START:
                        xmsg = "Status.START";
                        break;
                    case Status.TESTING:
                        xmsg = "Status.TESTING";
                        break;
                    case Status.NEXT_START:
                        xmsg = "Status.NEXT_START";
                        break;
                    case Status.END:
                        xmsg = "Status.END";
                        break;
                    case Status.FREE:
                        xmsg = "Status.FREE";
                        break;
                    case Status.TEST_FINISHING:
                        xmsg = "Status.TEST_FINISHING";
                        break;
                }
                // Score packets are only processed in TESTING, for an unfinished student with a
                // view attached. Anything else returns before flagAck is set, so such packets are
                // not acknowledged.
                if (isFinish || viewIml == null || state != Status.TESTING) {
                    XLog.i("----return isFinish:" + isFinish);
                    return;
                }
                XLog.i("-----currentCount:" + currentCount + ",Student:" + student.stuNum + ",isFinish:" + isFinish + ",status:" + state + ":" + xmsg+"isGet:"+isGet);
                receiveScoreTime = SystemClock.elapsedRealtime();
                // Layout used below: bytes 0 and 1 form a big-endian 16-bit value and byte 2 is a
                // signed status.
                byte[] score = cmd.getData();
                int res;
                XLog.i("-------score[2]:" + score[2]);
                // With logging on, a 5-byte packet's bytes 3 and 4 form a second 16-bit number
                // posted as text on the event bus; for example 0x01, 0x02 gives 258.
                if (Machine.getInstance().isShowLog && score.length == 5) {
                    int num = ((score[3] & 0xff) << 8) + (score[4] & 0xff);
                    EventBus.getDefault().post(num + "", "tag_led_index_num");
                }
                // score[2] is a signed Java byte, so a status sent as 0xFF compares equal to -1
                // and 0xFD to -3.
                switch (score[2]) {
                    case 1:
                        XLog.i("----isGet:"+isGet);
                        // Status 1 arms the attempt so that a following final or zero packet is
                        // accepted. Nothing is shown, and the packet is still acknowledged.
                        isGet=true;
                        break;
                    case -1:
                        // A zero result without an arming packet restarts the attempt: the timers
                        // are reset and the state returns to START, so the start command is sent
                        // again. The early return means no ACK is queued.
                        if(!isGet){
                            flagAck = false;
                            isGet=false;
                            startSystemClockTime = SystemClock.elapsedRealtime();
                            sendCmdStartTime = SystemClock.elapsedRealtime();
                            state = Status.START;
                            return;
                        }
                        // Status -1 records 0 as the attempt's final score (flag 0), advances
                        // currentCount and picks END or NEXT_START like a normal result.
                        // changeTime anchors the NEXT_START delays.
                        res=0;
                        viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res + ""}, 0);
                        isFinish = checkFinish(res + "");
                        currentCount++;
                        if (isFinish) {
                            XLog.i("---test finish state to FREE");
                            state = Status.END;
                        } else {
                            XLog.i("---test finish state to NEXT_START");
                            changeTime = SystemClock.elapsedRealtime();
                            state = Status.NEXT_START;
                        }
                        isGet=false;
                        break;
                    case 0:
                        // Example: bytes 0x00, 0xC8 give 200. Values of 350 and above are dropped
                        // without an ACK and leave the state in TESTING, so polling continues.
                        res = ((score[0] & 0xff) << 8) + (score[1] & 0xff);
                        if(res>=350){
                            return;
                        }
                        // Same re-arm rule as for status -1.
                        if(!isGet){
                            flagAck = false;
                            isGet=false;
                            startSystemClockTime = SystemClock.elapsedRealtime();
                            sendCmdStartTime = SystemClock.elapsedRealtime();
                            state = Status.START;
                            return;
                        }
                        String res1=res+"";
                        XLog.i("------final result:"+res1);
                        // Flag 0 passes the value as final; the default branch below uses flag 1
                        // for values shown while the attempt is still running.
                        viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res + ""}, 0);
                        isFinish = checkFinish(res + "");
                        currentCount++;
                        if (isFinish) {
                            XLog.i("---test finish state to END");
                            state = Status.END;
                        } else {
                            XLog.i("---test finish state to NEXT_START");
                            changeTime = SystemClock.elapsedRealtime();
                            state = Status.NEXT_START;
                        }
                        // Cleared after a final score or zero result so the next attempt needs its
                        // own status 1 or foul packet.
                        isGet=false;
                        break;
                    case -3://已犯规
                        XLog.i(foul);
                        // A foul or foul-area packet also arms the attempt, so the later final
                        // packet is accepted; the state stays TESTING.
                        isGet=true;
                        viewIml.onFoul(cmd.getSource_id(), currentCount, studentIndex, new String[]{foul}, 0);

                        break;
                    case -2://离开犯规区域
                        XLog.i(exit_foul_area);
                        isGet=true;
                        viewIml.exitFoul(cmd.getSource_id(), currentCount, studentIndex, new String[]{exit_foul_area}, 0);

                        break;
                    default:
                        // Status bytes 0x71 to 0x7A give receive-module codes 1 to 10; for example
                        // 0x73 - 0x70 = 3. Bytes 0x81 to 0x8A arrive as -127 to -118, and adding
                        // 0x80 maps them to send-module codes 1 to 10. Errors are logged, toasted
                        // and spoken, and are still acknowledged.
                        int errorCode = score[2] - 0x70;
                        int sendErrorCode = score[2] + 0x80;
                        if (errorCode >= 1 && errorCode <= 10) {
                            String fm = MyApplication.getContext().getString(R.string.fm_receive_module_error);
                            String msg = String.format(fm, errorCode);
                            XLog.i(msg);
                            ToastUtils.showShort(msg);
                            SpeakUtils.broadcastHint(msg);
                            break;
                        } else if (sendErrorCode >= 1 && sendErrorCode <= 10) {
                            String fm = MyApplication.getContext().getString(R.string.fm_send_module_error);
                            String msg = String.format(fm, sendErrorCode);
                            XLog.i(msg);
                            ToastUtils.showShort(msg);
                            SpeakUtils.broadcastHint(msg);
                            break;
                        } else {
                            // Any other status is treated as a running reading: the 16-bit value
                            // is shown with flag 1, and no result is recorded and the state does
                            // not change.
                            res = ((score[0] & 0xff) << 8) + (score[1] & 0xff);
                        }
                        XLog.i("----count:" + currentCount + ",res" + res);
                        viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res + ""}, 1);
                        break;
                }
                // Every score packet that reaches here is acknowledged on the next sendCommend
                // call.
                flagAck = true;
                break;
        }
    }

    @Override
    public void sendCommend() {
        // A pending ACK takes the whole tick: it is sent alone, and the state's own command waits
        // for the next call.
        if (flagAck) {
            flagAck = false;
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            return;
        }
        switch (state) {
            case Status.START: // start
                // If START has lasted more than 2000 ms since startSystemClockTime without an ACK,
                // the view is told communication failed and the attempt drops to FREE.
                if (SystemClock.elapsedRealtime() - startSystemClockTime > 2000) {
                    if (viewIml != null) {
                        viewIml.communicationFailure(targetId, currentCount, studentIndex, null, 0);
                    }
                    XLog.i("------communicationFailure currentCount:" + currentCount + ",state to free");
                    state = Status.FREE;
                    return;
                }
                // With appType 2 the start command carries a second byte, the start-jump delay
                // divided by 10; for example 250 gives 25, and the cast keeps only the low 8 bits.
                // The command is rebuilt on each tick, so it always uses the current setting.
                if (Machine.getInstance().appType == 2) {
                    //获取起跳延时
                    int count = Machine.getInstance().getStartJump();
                    startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0x01, (byte) (count / 10)});
                    Log.e("开始", ConvertUtils.bytes2HexString(startCommand.getBytes()));
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                } else {
                    startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0x01});
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                }
                break;
            case Status.TESTING: // testing
                // TESTING polls the score on every tick. Refreshing sendCmdStartTime makes END's
                // waitTime delay and the power interval count from the last poll.
                ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case Status.NEXT_START: // next start
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                    // Auto single-test schedule, timed from changeTime: nothing is sent for 3000
                    // ms, then stop is sent on each tick until 3000 + Machine waitTime + 500 ms
                    // (4500 ms with waitTime 1000), and then the next attempt begins.
                    if (SystemClock.elapsedRealtime() - changeTime < 3000) {
                        flagAck = false;
                        return;
                    }
                    if (SystemClock.elapsedRealtime() - changeTime < 3000 + Machine.getInstance().waitTime + 500) {//往模块发送end命令，并且等待模块ack
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                        return;
                    }
                    // With a finish listener, the next attempt is handed to it and this object
                    // goes to FREE; otherwise it restarts itself at START with a spoken hint.
                    if (projectFinishListener != null) {
                        flagAck = false;
                        projectFinishListener.onAutoNextStart(currentCount);
                        state = Status.FREE;
                    } else {
                        flagAck = false;
                        startSystemClockTime = SystemClock.elapsedRealtime();
                        sendCmdStartTime = SystemClock.elapsedRealtime();
                        state = Status.START;
                        String fm = MyApplication.getContext().getString(R.string.msg_fm_test_index);
                        SpeakUtils.broadcastHint(String.format(fm, currentCount));
                    }
                } else {
                    // Outside auto single-test mode, stop is resent on every tick until an ACK
                    // moves the state to FREE.
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            case Status.END: // end
                // END waits waitTime (1000 ms from init) after the last poll, then calls
                // projectFinish once, because the listener is cleared afterwards. It then keeps
                // sending stop until the ACK moves the state to FREE.
                dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                if (dtime <= waitTime) {
                    flagAck = false;
                    return;
                } else {
                    if (projectFinishListener != null) {
                        projectFinishListener.projectFinish(targetId);
                        projectFinishListener= null;
                    }
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                }
                break;
            default:
                // In FREE and any other state, the battery level is requested at most once per
                // sendPowerCmdInterval.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }
}
