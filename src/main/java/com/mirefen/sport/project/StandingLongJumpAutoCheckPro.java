/*
 * Runs a self-check and LED control session for a long-jump measuring device. init builds the
 * frames, and sendCommend, called repeatedly, sends one frame per call: queued ACKs first, then
 * the self-check start frame until Machine waitTime has passed, or else the pending LED frame
 * until it is acknowledged. dealData stores the receive and send self-test reports as bit lists in
 * resultMap, collects module error texts in errorSet, and queues one ACK through ackCount for each
 * report or other non-ACK frame. setLedCommand switches state to LED_CONTROL, and the device ACK
 * returns it to TESTING and reports success through ControlCallBack.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class StandingLongJumpAutoCheckPro extends Prostate {
    public Command ledCommand;
    ControlCallBack mControlCallBack;
    /**
     * Keyed by the report text, which is the localized prefix plus the module number, so a new
     * report for the same module replaces the old one.
     */
    private HashMap<String, CheckResult> resultMap=new HashMap<>();
    /**
     * A sorted set, so a repeated error text is stored only once and getOldBoardErrorInfo lists
     * the texts in string order.
     */
    private TreeSet<String> errorSet=new TreeSet<>();
    String sendSuccess=MyApplication.getContext().getString(R.string.send_success);
    String sendFailed=MyApplication.getContext().getString(R.string.send_failed);
    String receive_cr=MyApplication.getContext().getString(R.string.receive_cr);
    String send_cr=MyApplication.getContext().getString(R.string.send_cr);
    String close=MyApplication.getContext().getString(R.string.close);
    String open=MyApplication.getContext().getString(R.string.open);
    /**
     * The last time the send-failed hint was given; setLedCommand resets it, so the first warning
     * comes 3000 ms after a request.
     */
    long ledCmdHintTime=SystemClock.elapsedRealtime();
    /**
     * The LED number and on/off value of the pending request, or -1 when there is none; an ACK
     * resets both, so the same request can be sent again later.
     */
    int currLedNum=-1;
    int control=-1;

    public HashMap<String, CheckResult> getResultMap() {
        return resultMap;
    }

    public CheckResult getCheckResult(String id) {
        return resultMap.get(id);
    }

    /**
     * Joins the error texts, each followed by CRLF, and returns an empty string when none have
     * been collected.
     */
    public String getOldBoardErrorInfo() {
        if (errorSet.size()==0)
            return "";
        StringBuffer sb=new StringBuffer();
        for (String s:errorSet){
            sb.append(s).append("\r\n");
        }
        return sb.toString();
    }

    public ControlCallBack getControlCallBack() {
        return mControlCallBack;
    }

    public void setControlCallBack(ControlCallBack controlCallBack) {
        mControlCallBack = controlCallBack;
    }

    @Override
    public void init() {
        isFinish=false;
        flagAck=false;
        startSystemClockTime=SystemClock.elapsedRealtime();
        sendCmdStartTime=SystemClock.elapsedRealtime();
        // The self-check start and stop frames go to the fixed address -5 rather than to targetId,
        // with mode 3 and mode 0.
        startCommand=Command.creatOrder(CMD.Cmd_Measure_State,CMD.DEFAULT_SOURCE_ID,(byte) -5,new byte[]{(byte) 3});
        stopCommand=Command.creatOrder(CMD.Cmd_Measure_State,CMD.DEFAULT_SOURCE_ID,(byte) -5,new byte[]{(byte) 0});
        scoreCommand=Command.creatOrder(CMD.Cmd_Request_Score,CMD.DEFAULT_SOURCE_ID,(byte)targetId,null);
        ackCommand=Command.creatOrder(CMD.ACK,CMD.DEFAULT_SOURCE_ID,(byte)targetId,null);
        // A setup frame carrying the saved pole count cast to a byte.
        lastCommend=Command.creatOrder(CMD.Cmd_Jump_long_Setup,CMD.DEFAULT_SOURCE_ID,(byte)targetId
                ,new byte[]{(byte) Machine.getInstance().poleNum});
    }
    @Override
    public void sendCommend() {
        // ackCount counts frames still waiting to be acknowledged, and each call sends one ACK, so
        // three reports take three calls before the state's own frame is sent again.
        if (ackCount.get()>0){
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
        }else {
            switch (state){
                case Status.START:
                    // The start frame repeats until waitTime ms after init's timestamp, and then
                    // state moves to TESTING, where this method sends nothing but ACKs.
                    if (SystemClock.elapsedRealtime()-sendCmdStartTime<=Machine.getInstance().waitTime) {
                        //发自检
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                    }else {
                        state=Status.TESTING;
                    }
                    break;
                case Status.LED_CONTROL:
                    if (ledCommand!=null){
                        // The LED frame is resent on every call until an ACK arrives; for every
                        // 3000 ms without one, a send-failed toast and spoken hint are given.
                        if (SystemClock.elapsedRealtime()-ledCmdHintTime>3000){
                            ledCmdHintTime=SystemClock.elapsedRealtime();
                            ToastUtils.showShort(sendFailed);
                            SpeakUtils.broadcastHint(sendFailed);
                        }
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(ledCommand.getBytes());
                    }
                    break;
            }
        }
    }

    /**
     * Ignores every frame until bindView has set a view.
     */
    @Override
    public void dealData(Command cmd) {
        if (viewIml==null)
            return;
        XLog.i("dealData cmd");
        switch (cmd.getCmd()){
            case CMD.Data_Jump_long_RXSelftest_Report:
                // The result key is the localized prefix followed by data byte 0, so module 2 is
                // stored under the prefix followed by 2.
                parserResult(cmd,receive_cr+cmd.getData()[0]);
                break;
            case CMD.Data_Jump_long_TXSelftest_Report:
                parserResult(cmd,send_cr+cmd.getData()[0]);
                break;
            case CMD.ACK:
                // ACKs that arrive in any other state change nothing.
                if (state==Status.LED_CONTROL){
                    state=Status.TESTING;
                    ledCommand=null;
                    String msg=String.format("%s%d success",control==0?close:open,currLedNum);
                    if (mControlCallBack!=null)
                        mControlCallBack.onSuccess(msg);
                    XLog.i(msg);
                    control=-1;
                    currLedNum=-1;
                    SoundManager.getSoundPool().pushCard();
                    ToastUtils.showShort(sendSuccess);
                    SpeakUtils.broadcastHint(sendSuccess);
                }
                break;
            // Any other frame is checked for a module error code in data byte 2, using the same
            // mapping as the score frames, and an ACK is queued whether or not an error matched.
            default:
                //检查收发模块错误码
                byte[] score = cmd.getData();
                int r=score[2]-112;
                int t=score[2]+128;
                if (r>=1&&r<=10){
                    String fm=MyApplication.getContext().getString(R.string.fm_receive_module_error);
                    String msg = String.format(fm, r);
                    errorSet.add(msg);
                    XLog.i(msg);
                    viewIml.updateUI(cmd.getSource_id(),score[0],0,new String[]{},0);
                }else if (t>=1&&t<=10){
                    String fm=MyApplication.getContext().getString(R.string.fm_send_module_error);
                    String msg = String.format(fm, t);
                    errorSet.add(msg);
                    XLog.i(msg);
                    viewIml.updateUI(cmd.getSource_id(),score[0],0,new String[]{},0);
                }
                ackCount.incrementAndGet();
                break;
        }

    }

    /**
     * Expands each data byte after byte 0 into eight bits, least significant first; data {2, 0x05}
     * gives [1,0,1,0,0,0,0,0]. The entry replaces any earlier one with the same text, the view is
     * refreshed with byte 0, and one ACK is queued.
     */
    private void parserResult(Command cmd,String msg){
        CheckResult checkResult=new CheckResult();
        byte[] score = cmd.getData();
        List<Integer> list=new ArrayList<>();
        for (int i=1;i<score.length;i++){
            int bit0=(score[i]&0x01)==0x01?1:0;
            int bit1=(score[i]&0x02)==0x02?1:0;
            int bit2=(score[i]&0x04)==0x04?1:0;
            int bit3=(score[i]&0x08)==0x08?1:0;
            int bit4=(score[i]&0x10)==0x10?1:0;
            int bit5=(score[i]&0x20)==0x20?1:0;
            int bit6=(score[i]&0x40)==0x40?1:0;
            int bit7=(score[i]&0x80)==0x80?1:0;
            list.add(bit0);
            list.add(bit1);
            list.add(bit2);
            list.add(bit3);
            list.add(bit4);
            list.add(bit5);
            list.add(bit6);
            list.add(bit7);
        }
        checkResult.cmd=cmd;
        checkResult.list=list;
        checkResult.remark=msg;
        resultMap.put(msg,checkResult);
        viewIml.updateUI(cmd.getSource_id(),score[0],0,new String[]{},0);
        ackCount.incrementAndGet();
    }
    @Override
    public void bindView(int targetId, ViewIml viewIml) {
        this.targetId = targetId;
        this.viewIml = viewIml;
    }

    /**
     * A request equal to the pending one is ignored. Otherwise the frame is rebuilt, the hint
     * timer restarts and state becomes LED_CONTROL, so sendCommend begins sending it.
     */
    public void setLedCommand(int ledNum,int offOn){
        if (currLedNum==ledNum&&offOn==control)
            return;
        byte[] data=getDataBytes(ledNum,offOn);
        ledCommand=Command.creatOrder(CMD.Cmd_Led_OnOff,CMD.DEFAULT_SOURCE_ID,(byte)targetId,data);
        currLedNum=ledNum;
        control=offOn;
        ledCmdHintTime=SystemClock.elapsedRealtime();
        state=Status.LED_CONTROL;
        String msg=String.format("%sLed:%d",control==0?close:open,currLedNum);
        if (mControlCallBack!=null)
            mControlCallBack.onCallBack(msg);
        XLog.i(msg);

    }

    /**
     * Packs the on/off value and the low 16 bits of the LED number, high byte first: LED 300 with
     * control 1 gives {1, 0x01, 0x2C}.
     */
    private byte[] getDataBytes(int ledNum,int control){
        byte[] targets=new byte[3];
        int old=ledNum;
        byte oldByte=(byte)(old & 0xff);
        targets[2]=oldByte;
        old>>=8;
        oldByte=(byte)(old & 0xff);
        targets[1]=oldByte;
        targets[0]=(byte)control;
        return targets;
    }

    /**
     * onCallBack is called when an LED request is queued, and onSuccess when the device
     * acknowledges it.
     */
    public interface ControlCallBack {
        void onCallBack(String msg);
        void onSuccess(String msg);
    }

    /**
     * Inner class holding a report frame, its bit list and its key text.
     */
    public class CheckResult{
        public Command cmd;
        public List<Integer> list;
        public String remark;
    }

}
