/*
 * Shared state machine for test projects. init builds the start, stop, score, battery and ack
 * commands for the bound device id, and the startTest methods reset timing. dealData records
 * acknowledgements and battery reports, and repeated sendCommend calls each send one command
 * according to state. Both the receive side and the send side write state, sendCmdStartTime,
 * changeTime and ackCount. The expected order is to set targetId through bindView or
 * updateCommand, run init through startTest or updateCommand, then call startTestStudent and poll
 * sendCommend. It also converts between the device's four-byte time format and milliseconds.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.common.IProjectFinishListener;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.woqi.SmartCard;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * 考试的状态实现类，对这个抽象类的实现有主要的规则实现
 * */
public abstract class Prostate implements ProIml {
    /**
     * Static, so one listener is shared by every project object; it is set through
     * setConnectChangeListener.
     */
    protected static IConnectStatusChangeListener globalConnectChangeListener;
    public Command lastCommend;
    protected Student student;
    protected Student student2;
    protected int targetId;
    /**
     * Set true when an ACK arrives; cleared when a test starts and while an auto next-start is
     * waiting.
     */
    protected boolean flagAck;
    protected int studentIndex = 0;
    public long startSystemClockTime;
    public boolean isReady;
    /**
     * Reused as the base for several windows: how long the start command is resent, the stop
     * window after END or NEXT_START, and the battery poll interval.
     */
    protected long sendCmdStartTime;
    public int state = ProIml.Status.START;
    public int testCount = 0;
    /**
     * Set by setTestState; MANUAL_EXIT and WAIT_FOR_TIMER measure their timeouts from it.
     */
    protected long changeTime;
    /**
     * Number of acknowledgements owed to the device; reports increment it and sendCommend drains
     * it one per call.
     */
    protected AtomicInteger ackCount;
    /**
     * Battery poll period in ms; setConnectListener, setInterval and setSendPowerCmdInterval
     * replace it.
     */
    protected long sendPowerCmdInterval = 3000;
    protected IPowerAndConnectListener mConnectListener;
    public int currentCount = 1;
    protected long receiveTime;
    protected int powerLevel;
    protected int connectStatus = R.drawable.ic_multi_start;
    protected boolean flagTimerStart = false;
    protected final long proCreateTime;
    /**
     * Last score text seen; subclasses compare against it to play a sound only when the value
     * changes.
     */
    protected String temp = "";
    public boolean isFinish;
    public boolean isSendWifiLed;

    ViewIml viewIml;
    protected Command startCommand;
    protected Command powerCommand;
    protected Command scoreCommand;
    protected Command stopCommand;
    protected Command ackCommand;
    /**
     * Delay in ms before an auto next-start sends stop commands. init sets it to 5000 for
     * Constant.DeviceType.HeightAndWeightPro and 1500 otherwise.
     */
    protected long waitTime = 1500;
    protected long dtime;
    protected IProjectFinishListener projectFinishListener;


    public ViewIml getViewIml() {
        return viewIml;
    }

    public void setViewIml(ViewIml viewIml) {
        this.viewIml = viewIml;
    }

    public Command getLastCommend() {
        return lastCommend;
    }

    public void setLastCommend(Command lastCommend) {
        this.lastCommend = lastCommend;
    }

    public Prostate() {
        isFinish = false;
        isSendWifiLed = true;
        currentCount = 1;
        flagAck = false;
        // The timestamps start at construction, so the first battery poll waits a full interval.
        proCreateTime = SystemClock.elapsedRealtime();
        ackCount = new AtomicInteger(0);
        sendCmdStartTime = SystemClock.elapsedRealtime();
        receiveTime = SystemClock.elapsedRealtime();
        // prepare runs during construction, so a subclass override runs before that subclass's own
        // field initializers.
        prepare();
    }

    @Override
    public boolean isFinished() {
        return isFinish;
    }

    @Override
    public void setFinished(boolean isFinish) {
        this.isFinish = isFinish;
    }

    @Override
    public int getStudentIndex() {
        return studentIndex;
    }

    @Override
    public void prepare() {
        isReady = true;
    }

    @Override
    public void startTest() {
        init();
    }

    @Override
    public void startTest(long time) {
        // If init has never run, the commands are built now. Otherwise only the per-attempt flags
        // and timers are reset and the existing commands are kept.
        if (startCommand == null) {
            init();
        } else {
            isFinish = false;
            flagAck = false;
            startSystemClockTime = SystemClock.elapsedRealtime();
            sendCmdStartTime = SystemClock.elapsedRealtime();
            flagTimerStart = false;
        }

    }


    @Override
    public void updateCommand(int targedId) {
        // The id is cut to a signed byte before being stored, so 200 becomes -56. init then
        // addresses the commands with that byte.
        this.targetId = (byte) targedId;
        init();
    }

    @Override
    public void startTestStudent(Student student, int currentCount, int testCount) {
        this.student = student;
        this.currentCount = currentCount;
        this.testCount = testCount;
        isFinish = false;
        flagAck = false;
        flagTimerStart = false;
        startSystemClockTime = SystemClock.elapsedRealtime();
        sendCmdStartTime = SystemClock.elapsedRealtime();
        state = ProIml.Status.START;
    }

    @Override
    public void startTestStudent(Student student1, Student student2, int currentCount, int testCount) {
        // student2 is set first because the single-student overload does not touch it.
        this.student2 = student2;
        startTestStudent(student1, currentCount, testCount);
    }


    public void init() {
        isFinish = false;
        flagAck = false;
        startSystemClockTime = SystemClock.elapsedRealtime();
        sendCmdStartTime = SystemClock.elapsedRealtime();
        flagTimerStart = false;


        // The start payload is 2 for the four listed device types and 1 for every other type. It
        // always goes to address 0xFB rather than targetId.
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.BasketBallDribblingPro:
            case Constant.DeviceType.FootBallDribblingPro:
            case Constant.DeviceType.VolleyballMatBallPro:
            case Constant.DeviceType.CloseEyesSingleFootPro:
                startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) 0xFB, new byte[]{2});
                break;
            default:

                startCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) 0xFB, new byte[]{1});



        }

        // In single-test mode the stop command also goes to 0xFB; otherwise it goes to the bound
        // targetId.
        if (Machine.getInstance().isSingleTest) {
            stopCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) 0xFB, new byte[]{0});
        } else {
            stopCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{0});
        }

        // These commands are only built here, so a new targetId takes effect only after init runs
        // again.
        powerCommand = Command.creatOrder(CMD.Cmd_Request_Battery_level, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        ackCommand = Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);
        lastCommend = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, null);


        if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
            waitTime = 5000;
        } else {
            waitTime = 1500;
        }

    }

    @Override
    public void foul() {

    }

    @Override
    public void cancel() {
        // Moves the state machine to FREE, where only battery polling continues.
        state = Status.FREE;
    }

    @Override
    public void add() {

    }

    @Override
    public void min() {

    }

    @Override
    public void ready() {

    }

    @Override
    public void playHint() {

    }

    public IProjectFinishListener getProjectFinishListener() {
        return projectFinishListener;
    }

    @Override
    public void setProjectFinishListener(IProjectFinishListener projectFinishListener) {
        this.projectFinishListener = projectFinishListener;
    }

    @Override
    public void playRes() {

    }

    @Override
    public void setTestState(int i) {
        changeTime = SystemClock.elapsedRealtime();
        state = i;
    }

    @Override
    public int getTestState() {
        return state;
    }

    @Override
    public void sendCommend() {
        // Queued acknowledgements take priority: one is sent per call, and the state logic waits
        // for a later call.
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        switch (state) {
            case ProIml.Status.START:
                // Machine's waitTime bounds how long the start command repeats. With 1000, it goes
                // out on each call for one second after startTestStudent, then state becomes
                // TESTING.
                if ((SystemClock.elapsedRealtime() - sendCmdStartTime) <= Machine.getInstance().waitTime) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());

                } else {
                    state = ProIml.Status.TESTING;
                }
                break;
            case ProIml.Status.TESTING:
                // While isReady is false the device gets a clock-sync command instead of a score
                // request; prepare sets isReady true.
                if (!isReady) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(getSyncTimeCommand().getBytes());
                } else {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());

                }
                // Resetting here means the END and NEXT_START windows are counted from the last
                // TESTING poll.
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case ProIml.Status.END:
                dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                // The listener is cleared after one call, so projectFinish fires once although END
                // is handled over several calls.
                if (projectFinishListener != null) {
                    projectFinishListener.projectFinish(targetId);
                    projectFinishListener = null;
                }
                if ((SystemClock.elapsedRealtime() - sendCmdStartTime) <= Machine.getInstance().waitTime) {
                    XLog.i("state end, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else {
                    state = ProIml.Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
            case ProIml.Status.NEXT_START:
                // In single auto testing the sequence is: idle for waitTime after the last poll,
                // then stop commands for Machine's waitTime, then onAutoNextStart and FREE once
                // getBroadcastScoreTime has passed. Because of the else-if, the callback also
                // waits for the stop window to end. With 5000 and 1000, it fires after 6 s, not 3
                // s.
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {
                    dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                    if (dtime <= waitTime) {
                        flagAck = false;
                        break;
                    }
                    if (dtime <= waitTime + Machine.getInstance().waitTime) {
                        XLog.i("auto next, send end cmd");
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    } else if ((SystemClock.elapsedRealtime() - sendCmdStartTime) >= getBroadcastScoreTime()) {
                        XLog.i("------------is auto next start");
                        if (projectFinishListener != null) {
                            projectFinishListener.onAutoNextStart(currentCount);
                        }
                        state = ProIml.Status.FREE;
                    }
                } else {
                    // Otherwise NEXT_START behaves like END without the listener call: stop
                    // commands for Machine's waitTime, then FREE.
                    if ((SystemClock.elapsedRealtime() - sendCmdStartTime) <= Machine.getInstance().waitTime) {
                        XLog.i("state end, send end cmd");
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    } else {
                        state = ProIml.Status.FREE;
                    }
                }


                break;
            case ProIml.Status.MANUAL_EXIT:
                // Counted from changeTime, so setTestState(MANUAL_EXIT) opens a fresh stop window
                // whatever the last poll time was.
                if ((SystemClock.elapsedRealtime() - changeTime) <= Machine.getInstance().waitTime) {
                    XLog.i("manual exit, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else {
                    state = ProIml.Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
            case ProIml.Status.WAIT_FOR_TIMER:

                // Waits 500 ms after setTestState switched to this state, then returns to score
                // polling.
                if (SystemClock.elapsedRealtime() - changeTime > 500) {

                    state = ProIml.Status.TESTING;
                }
                break;
            case Status.CHECK_FOUL:
                // Foul checking requests a score on every call, like TESTING but without the
                // clock-sync step.
                ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            default:
                // FREE, PAUSE and the other unlisted codes only poll the battery, once per
                // sendPowerCmdInterval, and only after powerCommand exists.
                if ((SystemClock.elapsedRealtime() - sendCmdStartTime) > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }

    public final Command getSyncTimeCommand() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int msec = c.get(Calendar.MILLISECOND);
        // Milliseconds are divided by 4 to fit one byte, so 13:05:07.500 is sent as 13, 5, 7, 125.
        // getTime reverses this with 4 ms precision.
        return Command.creatOrder(
                CMD.Cmd_Time_Setup,
                CMD.DEFAULT_SOURCE_ID,
                (byte) targetId,
                new byte[]{(byte) hour, (byte) min, (byte) sec, (byte) (msec / 4)}
        );
    }

    @Override
    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    @Override
    public void dealData(Command command) {
        switch (command.getCmd()) {
            // Wireless setup and info replies and codes 1 to 3 are accepted and ignored.
            // Subclasses such as ParallelBarsArmFlexionPro handle their own codes and delegate the
            // rest here.
            case CMD.Data_Confire_Wireless_Setup:
                break;
            case CMD.Data_Wireless_info:
                break;
            case CMD.Data_Battery_level: {
                // A battery report owes the device an acknowledgement, which the next sendCommend
                // call sends. The listener gets the stored powerLevel, which this branch does not
                // update.
                ackCount.incrementAndGet();
                if (mConnectListener != null) {
                    mConnectListener.onConnect(targetId, powerLevel);
                }
            }
            break;
            case CMD.ACK: {
                // Any ACK marks the device as connected for the listener.
                flagAck = true;
                if (mConnectListener != null) {
                    mConnectListener.onConnect(targetId, powerLevel);
                }
            }
            break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;

        }
    }

    @Override
    public int getConnectStatusId() {
        return connectStatus;
    }

    public long getBroadcastScoreTime() {
        return 3000;
    }

    @Override
    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    @Override
    public void setCommend(Command lastCommend) {
        this.lastCommend = lastCommend;
    }


    @Override
    public boolean checkFinish(String score) {
        // The score is not consulted; the test is finished once currentCount reaches Machine's
        // testCount. With 2 attempts, attempt 1 gives false and attempt 2 gives true.
        return currentCount >= Machine.getInstance().testCount;
    }

    @Override
    public void bindView(int targetId, ViewIml view) {
        this.targetId = targetId;
        setViewIml(view);
    }

    @Override
    public void bindView(int targetId, int index, ViewIml view) {
        this.targetId = targetId;
        this.studentIndex = index;
        setViewIml(view);
    }

    @Override
    public void bindView(ViewIml view) {
        viewIml = view;
    }

    @Override
    public void setStudent(Student student) {
        this.student = student;
    }

    @Override
    public void setStudent(Student student1, Student student2) {
        this.student = student1;
        this.student2 = student2;
    }

    @Override
    public void setStudent2(Student student) {
        this.student2 = student;
    }

    @Override
    public Student getStudent() {
        return student;
    }

    @Override
    public Student getStudent2() {
        return student2;
    }

    @Override
    public void setConnectListener(IPowerAndConnectListener connectListener) {
        this.mConnectListener = connectListener;
        if (connectListener == null) {
            // Without a listener, battery polling slows to every 5000 ms; with one it follows
            // Machine's interval.
            this.sendPowerCmdInterval = 5000;
        } else {
            this.sendPowerCmdInterval = Machine.getInstance().interval;
        }
    }

    @Override
    public long getReceiveTime() {
        return receiveTime;
    }

    @Override
    public int getCurrentCount() {
        return currentCount;
    }

    @Override
    public void setCurrentCount(int count) {
        currentCount = count;
    }

    @Override
    public void setInterval(int interval) {
        sendPowerCmdInterval = interval;
    }

    public static void setConnectChangeListener(IConnectStatusChangeListener listener) {
        globalConnectChangeListener = listener;
    }

    @Override
    public long getProCreateTime() {
        return proCreateTime;
    }

    @Override
    public int getPowerLevel() {
        return powerLevel;
    }

    @Override
    public void dealData(BiaoQian biaoQian) {

    }

    @Override
    public void dealData(SmartCard.Card card) {

    }


    @Override
    public void setWifiModelSettingListener(IWifiModelSettingListener wifiModelSettingListener) {

    }

    @Override
    public void setSendPowerCmdInterval(long sendPowerCmdInterval) {
        this.sendPowerCmdInterval = sendPowerCmdInterval;
    }

    @Override
    public void dealGoBackPointCommand(ProIml proIml, Command command) {

    }

    @Override
    public String toString() {
        // Simple class name, "@", then hashCode in hex.
        return new StringBuilder().append(getClass().getSimpleName()).append("@").append(Integer.toHexString(hashCode())).toString();
    }

    /*
     * 把4字节时间换算为毫秒
     * @time 时、分、秒、毫秒/4
     * @start 起跑时间或者其他计时开始时间
     * */
    public final long getTime(byte[] time, long start) {
        // Null or wrong-length input gives 0, the same result as a time equal to start.
        if (time == null || time.length != 4) return 0;
        int h = time[0];
        int m = time[1];
        int s = time[2];
        // The fourth byte is read unsigned and multiplied by 4 to restore milliseconds. Bytes 13,
        // 5, 7, 125 give ((13 * 60 + 5) * 60 + 7) * 1000 + 500 = 47,107,500, minus start.
        int hs = (time[3] & 0xFF) * 4;
        return ((h * 60 + m) * 60 + s) * 1000 + hs - start;
    }


    public long getLongTime(byte[] data) {
        // Same conversion as getTime without the start offset or the length check, so data must
        // hold at least four bytes.
        int h = data[0];
        int m = data[1];
        int s = data[2];
        int hs = (data[3] & 0xFF) * 4;
        return ((h * 60 + m) * 60 + s) * 1000 + hs;
    }

    @Override
    public void setSendWifiLed(boolean value) {
        isSendWifiLed = value;
    }

    @Override
    public boolean isSendWifiLed() {
        return isSendWifiLed;
    }

    @Override
    public String manualAddCycles() {
        return null;
    }

    @Override
    public void startCheckFoul() {

    }
}
