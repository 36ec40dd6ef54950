/*
 * Drives a session of networked test devices. It keeps one ProIml controller per client id in the
 * shared static map controler, plus an ordered id list, and then runs a single java.util.Timer
 * whose task, on each tick, sends a broadcast or polls one controller, sometimes alternating with
 * LED display messages. Mode switches arrive through CHANGE_TEST_MODE: these rebuild the map and
 * list, then call startTest, which picks the poll task from single or multi mode, the LED settings
 * and the device type. The dealData overloads route incoming commands, tags and cards to the
 * controller under the sender's id. The phase value status, the tick counter sendCount, startTime
 * and sFinishID are shared between the timer thread and the callers that change them.
 */
package com.mirefen.sport.project;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.entity.set.NetSet;
import com.mirefen.sport.step.StepUtil;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.woqi.SmartCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 控制设备 进入不同的测试模式
 *
 * 1，单个测试模式
 * 2，多个测试模式
 * 3，自由测试模式（可为多个）
 */
public final class ProjectUtil {
    private static final String TAG = ProjectUtil.class.getSimpleName();
    /**
     * The single IChangeTestMode instance handed out by getChangeTestMode. Every method except
     * changeFreeTest cancels the running timer before replacing controllers, so an old task never
     * polls a half-built map. changeFreeTest keeps the map and the timer and only detaches the
     * controllers.
     */
    private static final IChangeTestMode CHANGE_TEST_MODE = new IChangeTestMode() {

        @Override
        public void wifiModelInit(IWifiInitFinishListener wifiInitFinishListener, int changeToMode) {
            XLog.i("change wifi init");
            closeTimer();
            ProjectUtil.clear();
            getCountDownTimer(wifiInitFinishListener, changeToMode).start();
        }

        /**
         * 多机测试
         * 为各个已选设备创建测试控制类
         */
        @Override
        public void changeMultiTest(ViewIml viewIml) {
            XLog.i("change changeMultiTest");
            // A device type of 0 aborts the switch with a toast before anything is stopped or
            // cleared, so the previous test keeps running.
            if (Machine.getInstance().getDeviceType() == 0) {
                ToastUtils.showShort(R.string.msg_not_found_match_project);
                return;
            }
            ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
            closeTimer();
            //清除原来测试项目策略
            controler.clear();
            ids.clear();
            Log.i("xxx", "changeMultiTest ids:" + Machine.getInstance().hashSetClientIds);

            // The check is by name suffix: any resolved class name ending in the simple name of
            // NonePro counts as not developed, and the switch stops after the old controllers have
            // already been removed.
            String fullClassName = ProjectFactory.getFullProClassName(Machine.getInstance().projectName);
            //判断项目有没有开发
            if (fullClassName.endsWith(NonePro.class.getSimpleName())) {
                ToastUtils.showShort(R.string.msg_project_not_dev);
                return;
            }
            String projectName = "";
            // Each client id gets its own new controller instance from the factory.
            // Integer.parseInt throws on a non-numeric id, which leaves the map and the list
            // partly filled.
            for (String id : Machine.getInstance().hashSetClientIds) {
                ProIml proIml = ProjectFactory.getProjectByClassFullName(fullClassName);
                projectName = proIml.getClass().getSimpleName();
                Log.i("xxx", "proIml:" + proIml.getClass().getName());
                // bindView, the test count and the FREE state are set before the controller is put
                // in the map, so the timer never sees it half configured.
                proIml.bindView(Integer.parseInt(id), viewIml);
                proIml.setTestCount(Machine.getInstance().testCount);
                proIml.setTestState(ProIml.Status.FREE);
                proIml.setSendPowerCmdInterval(viewIml.getSendPowerCmdInterval());
                put(Integer.parseInt(id), proIml);
                ids.add(Integer.parseInt(id));
            }
            // The ids come from a HashSet, whose iteration order is unspecified. The id-based poll
            // branches pick ids.get(sendCount % size), so sorting fixes the polling order.
            // Example: {3, 1, 2} becomes [1, 2, 3].
            Collections.sort(ids);
            XLog.i("multi test project " + projectName);
            // startTest schedules the poll task, and only after that is the transport told to
            // change test.
            ProjectUtil.startTest();
            ServerFactory.getInstance(MyApplication.getContext()).changeTest();
        }

        //长耐力项目多机测试
        @Override
        public void changeLongRunningMultiTest(ViewIml viewIml) {
            XLog.i("change changeLongRunningMultiTest");
            if (Machine.getInstance().getDeviceType() == 0) {
                ToastUtils.showShort(R.string.msg_not_found_match_project);
                return;
            }
            ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
            closeTimer();
            //清除原来测试项目策略
            controler.clear();
            ids.clear();
            Log.i("xxx", "changeMultiTest ids:" + Machine.getInstance().hashSetClientIds);

            String fullClassName = ProjectFactory.getFullProClassName(Machine.getInstance().projectName);
            //判断项目有没有开发
            if (fullClassName.endsWith(NonePro.class.getSimpleName())) {
                String msg = MyApplication.getContext().getString(R.string.msg_project_not_dev);
                ToastUtils.showShort(msg);
                SpeakUtils.broadcastHint(msg);
                return;
            }
            for (String key : Machine.getInstance().hashSetClientIds) {
                ProIml proIml = ProjectFactory.getProjectByClassFullName(fullClassName);
                Log.i("xxx", "proIml:" + proIml.getClass().getName());
                proIml.bindView(Integer.parseInt(key), viewIml);
                proIml.setTestCount(Machine.getInstance().testCount);
                proIml.setTestState(ProIml.Status.FREE);
                put(Integer.parseInt(key), proIml);
                ids.add(Integer.parseInt(key));
            }
            // If Machine reports a long-running device, startTest calls startTest(time) on each
            // controller and returns without scheduling any poll task.
            startTest();
            ServerFactory.getInstance(MyApplication.getContext()).changeTest();
        }

        /**
         * 单个测试
         */
        @Override
        public void changeSingleTest(ViewIml viewIml) {
            XLog.i("change changeSingleTest");
            if (Machine.getInstance().getDeviceType() == 0) {
                ToastUtils.showShort(R.string.msg_not_found_match_project);
                return;
            }
            ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
            closeTimer();
            //清除原来测试项目策略
            ProjectUtil.clear();
            //初始化试验控制类
            ProIml proIml = ProjectFactory.getProject(Machine.getInstance().projectName);
            // Unlike the multi modes, the undeveloped check here is an instanceof test on the
            // returned controller.
            if (proIml instanceof NonePro) {
                String msg = MyApplication.getContext().getString(R.string.msg_project_not_dev);
                ToastUtils.showShort(msg);
                SpeakUtils.broadcastHint(msg);
                return;
            }
            Log.i("xxx", "proIml:" + proIml.getClass().getName());
            XLog.i("test project " + proIml.getClass().getSimpleName());
            proIml.bindView((byte) Machine.getInstance().singleTestClientId, viewIml);
            proIml.setTestState(ProIml.Status.FREE);
            // The controller's own startTest() runs here. ProjectUtil.startTest later calls
            // startTest(time) on every controller in the map, so each one gets both calls, in that
            // order.
            proIml.startTest();
            put((byte) Machine.getInstance().singleTestClientId, proIml);
            // Some device types get a second controller. Case 24 and the two running types add it
            // at id + 1 and also fill ids, which startRunning50FoulCheck later reads from its end.
            // Example: client 5 gives keys 5 and 6, and ids = [5, 6]. The dribbling and mat-ball
            // types add it at id + 40 (client 5 gives 45) and leave ids empty.
            switch (Machine.getInstance().deviceType) {
                case 24:
                case Constant.DeviceType.RunningAlongPro:
                case Constant.DeviceType.Running50RoundPro:
                    proIml = ProjectFactory.getProject(Machine.getInstance().projectName);
                    proIml.bindView((byte) (Machine.getInstance().singleTestClientId + 1), viewIml);
                    proIml.setTestState(ProIml.Status.FREE);
                    proIml.startTest();
                    put((byte) (Machine.getInstance().singleTestClientId + 1), proIml);
                    ids.add(Machine.getInstance().singleTestClientId);
                    ids.add(Machine.getInstance().singleTestClientId + 1);
                    ProjectUtil.startTest();
                    ServerFactory.getInstance(MyApplication.getContext()).changeTest();
                    return;
                case Constant.DeviceType.BasketBallDribblingPro:
                case Constant.DeviceType.FootBallDribblingPro:
                case Constant.DeviceType.VolleyballMatBallPro:
                    proIml = ProjectFactory.getProject(Machine.getInstance().projectName);
                    proIml.bindView((byte) (Machine.getInstance().singleTestClientId + 40), viewIml);
                    proIml.setTestState(ProIml.Status.FREE);
                    proIml.startTest();
                    put((byte) (Machine.getInstance().singleTestClientId + 40), proIml);
                    ProjectUtil.startTest();
                    ServerFactory.getInstance(MyApplication.getContext()).changeTest();
                    return;
            }
            ProjectUtil.startTest();
            ServerFactory.getInstance(MyApplication.getContext()).changeTest();
        }

        @Override
        public void changeFreeTest() {
            XLog.i("change changeFreeTest");
            ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
            for (ProIml proIml : controler.values()) {
                if (proIml.getTestState() != ProIml.Status.MANUAL_EXIT
                        && proIml.getTestState() != ProIml.Status.END
                        && proIml.getTestState() != ProIml.Status.FREE) {
                    proIml.setTestState(ProIml.Status.MANUAL_EXIT);
                }
                proIml.bindView(null);
                //将发送电量命令的时间间隔恢复为3s
                proIml.setSendPowerCmdInterval(3000L);
            }
            ServerFactory.getInstance(MyApplication.getContext()).changeTest();
        }

        /**
         * 无线模块设置
         */
        @Override
        public void changeWifiModelSetting(ViewIml viewIml) {
            XLog.i("change changeWifiModelSetting");
            ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
            closeTimer();
            ProjectUtil.clear();
            ProjectUtil.startWifiSettingTimer();
        }
    };
    /**
     * Keyed by client id. Because it is a TreeMap, values() iterates in ascending id order. The
     * poll tasks, the dealData overloads and the mode switches all share this one instance.
     */
    static TreeMap<Integer, ProIml> controler = new TreeMap<>();
    /**
     * The ordered ids that the id-based poll branches cycle through by index sendCount %
     * ids.size(). It can differ from the map's key set; in single tests it is often empty.
     */
    static List<Integer> ids = new ArrayList<>();
    /**
     * All four broadcasts use Cmd_Measure_State addressed to target byte -5 and differ only in
     * payload: 0x01, 0x02, 0x01, then 0x00 for stop. The "ForTime" one stays identical to the
     * first until initStartTimeCommand rebuilds it with the test time appended.
     */
    static Command sBroadcastStartCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x01});
    static Command sBroadcastStartCommand2 = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x02});
    static Command sBroadcastStartCommandForTime = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x01});
    static Command sBroadcastStopCommand = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x00});
    //发送状态
    private static int status = 0;
    /**
     * At most one timer is active. Every path that starts one cancels and drops the previous one
     * first.
     */
    private static Timer timer;
    /**
     * SystemClock.elapsedRealtime() when the current task was built or last changed phase. The
     * start and stop phases compare it with Machine.waitTime.
     */
    private static long startTime;
    /**
     * Set when a task enters status 8. Once 10000 ms have passed since then, the waiting phase
     * stops favouring unfinished controllers.
     */
    private static long startFinishTime;
    /**
     * Tick counter shared by all tasks and used as the round-robin index. Task factories reset it
     * to 1, so the first poll takes index 1, not 0. Example with 3 ids: ids[1], ids[2], ids[0],
     * ids[1] and so on.
     */
    private static long sendCount;
    /**
     * Alternation bit for the single-test tasks. It flips on each non-forced tick, so an LED
     * message and a device command take turns.
     */
    static boolean flag = false;
    /**
     * Ids seen finished in status 8. It is cleared in startTest, so each test begins empty.
     */
    private static HashSet<Integer> sFinishID = new HashSet<>();

    public static IChangeTestMode getChangeTestMode() {
        return CHANGE_TEST_MODE;
    }

    /**
     * Empties the map and the list but leaves the timer running. Callers cancel the timer first so
     * that a running task finds nothing to poll instead of stale controllers.
     */
    public static void clear() {
        controler.clear();
        ids.clear();
    }

    public static void put(int id, ProIml proIml) {
        controler.put(id, proIml);
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        ProjectUtil.status = status;
    }

    /**
     * An id with no controller is ignored.
     */
    public static void setFinish(int id) {
        if (controler.containsKey(id))
            controler.get(id).setFinished(true);
    }

    /**
     * An empty map reports true, because there is nothing unfinished to find.
     */
    public static boolean isAllFinished() {
        for (ProIml pro : controler.values()) {
            if (!pro.isFinished())
                return false;
        }
        return true;
    }

    /**
     * Returns the live map itself, so changes made through it affect what the timer tasks poll.
     */
    public static Map<Integer, ProIml> getControler() {
        return controler;
    }

    public static List<Integer> getIds() {
        return ids;
    }

    //初始化启动多机测试命令
    public static void initStartTimeCommand() {
        byte[] bytes = intToBytes(Machine.getInstance().testTime);
        sBroadcastStartCommandForTime = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x01, bytes[0], bytes[1]});
    }

    /**
     * Keeps only the low 16 bits, high byte first. Example: 300 gives {0x01, 0x2C}. 65536 gives
     * {0x00, 0x00}, because the bits above 16 are dropped.
     */
    public static byte[] intToBytes(int value) {
        byte[] targets = new byte[2];
        targets[1] = (byte) (value & 0xff);
        targets[0] = (byte) (value >> 8 & 0xff);
        return targets;
    }

    public static long getStartTime() {
        return startTime;
    }

    //单个TimerTask
    public static TimerTask getSingleTestTimerTask() {
        startTime = SystemClock.elapsedRealtime();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //判断指定的id存不存在
                ProIml proIml = getControler().get(Machine.getInstance().singleTestClientId);
                // Before the controller is put, or after the map is cleared, ticks do nothing.
                if (proIml == null)
                    return;
                // In START, NEXT_START, END and MANUAL_EXIT every tick sends the device command.
                // In the other states, LED info may replace every second command.
                switch (proIml.getTestState()) {
                    case ProIml.Status.START:
                    case ProIml.Status.NEXT_START:
                    case ProIml.Status.END:
                    case ProIml.Status.MANUAL_EXIT:
                        proIml.sendCommend();
                        break;
                    default:
                        // Without both LED display and wifi LED enabled, a command is sent on
                        // every tick and flag stays unchanged.
                        if (!Machine.getInstance().isShowToLed || !Machine.getInstance().isWifiLed) {
                            proIml.sendCommend();
                            break;
                        }
                        // With both enabled, ticks alternate. Example: flag false sends the
                        // command and flips flag to true, so the next tick shows
                        // Machine.testStudent on the default LED.
                        if (flag) {
                            Log.e("显示", "姓名");
                            WifiLedPro.getDefaultWifiLedPro().showInfoToLed(Machine.testStudent, proIml);
                        } else {
                            proIml.sendCommend();
                        }
                        flag = !flag;
                }
            }
        };
        return task;
    }

    // 单个测试 显示姓名
    public static TimerTask getSingleTestShowNameTimerTask() {
        startTime = SystemClock.elapsedRealtime();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //判断指定的id存不存在
                ProIml proIml = getControler().get(Machine.getInstance().singleTestClientId);
                if (proIml == null)
                    return;
                switch (proIml.getTestState()) {
                    case ProIml.Status.START:
                    case ProIml.Status.NEXT_START:
                    case ProIml.Status.MANUAL_EXIT:
                        proIml.sendCommend();
                        break;
                    case ProIml.Status.END:
                        if (!Machine.getInstance().isShowToLed || !Machine.getInstance().isWifiLed) {
                            proIml.sendCommend();
                            break;
                        }
                        if (flag)
                            WifiLedPro.getDefaultWifiLedPro().showScore(Machine.testStudent, proIml);
                        else {
                            proIml.sendCommend();
                        }
                        flag = !flag;
                        break;
                    default:
                        if (!Machine.getInstance().isShowToLed || !Machine.getInstance().isWifiLed) {
                            proIml.sendCommend();
                            break;
                        }
                        if (flag) {
                            // This local boolean hides the static flag inside the block. If the
                            // name was not shown (false), the command goes out in the same tick.
                            // The static flag is still toggled afterwards.
                            boolean flag = WifiLedPro.getDefaultWifiLedPro().showNameToLed(Machine.testStudent, proIml);
                            if (!flag) {
                                proIml.sendCommend();
                            }
                        } else {
                            proIml.sendCommend();
                        }
                        flag = !flag;
                }
            }
        };
        return task;
    }

    /**
     * Three-phase task. Status 1 broadcasts sBroadcastStartCommand until waitTime passes. Status 2
     * polls controllers in student order. Any other status polls by ids. There is no case for 8,
     * so after a controller finishes and status becomes 8, polling falls back to the ids.
     */
    public static TimerTask getFootBallAndBackketBallTestTimerTask() {
        initStartTimeCommand();
        sendCount = 1;
        startTime = SystemClock.elapsedRealtime();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                switch (status) {
                    case 1: //准备状态,广播设备开始准备
                        // When the wait is over, every controller becomes TESTING, polling starts
                        // from sendCount 1 with a fresh startTime, and this tick returns without
                        // sending, so the next tick is the first poll.
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.TESTING);
                            }
                            status = 2;
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand.getBytes());
                        break;
                    case 2: //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            // Students index the map by serialNum. A student whose serialNum has
                            // no controller still uses up a tick.
                            int id = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size())).serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                if (!Machine.getInstance().isShowToLed || !Machine.getInstance().isWifiLed) {
                                    //发送测试命令,发送写入命令
                                    proIml.sendCommend();
                                } else {
                                    // When LED display is on, ticks where sendCount % 3 == 2 (2,
                                    // 5, 8 and so on) show the student of controller 1, if it
                                    // exists, instead of polling. The other ticks poll. If
                                    // controller 1 is missing, every tick polls.
                                    if (sendCount % 3 == 2 && controler.get(1) != null) {
                                        //每3次显示一次，跟测试命令交替
                                        WifiLedPro.getDefaultWifiLedPro().showInfoToLed(controler.get(1).getStudent(), controler.get(1));
                                    } else {
                                        proIml.sendCommend();
                                    }
                                }
                                //通知到下一个状态
                                if (proIml.isFinished()) {
                                    sFinishID.add(id);
                                    status = 8;
                                    startFinishTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }
                        sendCount++;
                        break;
                    default:  //以ids进行设备轮询
                        if (ids.size() > 0) {
                            int id = ids.get((int) (sendCount % ids.size()));
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                if (!Machine.getInstance().isShowToLed || !Machine.getInstance().isWifiLed) {
                                    //发送测试命令,发送写入命令
                                    proIml.sendCommend();
                                } else {
                                    //每3次显示一次，跟测试命令交替
                                    if (sendCount % 3 == 2) {
                                        // In the ids phase the LED shows Machine.testStudent
                                        // through controller 1, whichever id this tick selected.
                                        WifiLedPro.getDefaultWifiLedPro().showInfoToLed(Machine.testStudent, controler.get(1));
                                    } else {
                                        proIml.sendCommend();
                                    }
                                }
                            }
                        }
                        sendCount++;
                }
            }
        };
        return task;
    }

    //多个TimerTask
    public static TimerTask getMultiTestTimerTask() {
        initStartTimeCommand();
        sendCount = 1;
        startTime = SystemClock.elapsedRealtime();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                switch (status) {
                    case 1: //准备状态,广播设备开始准备
                        // After waitTime, every controller becomes TESTING. && binds tighter than
                        // ||, so the ids phase 6 is chosen either when one of the two named
                        // projects has a pull-back detect point, or whenever isCheckStartAndEnd is
                        // set on its own. Otherwise the phase is 2.
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.TESTING);
                            }
                            if ((Machine.getInstance().projectName.equals("往返跑")
                                    || Machine.getInstance().projectName.equals("400米疏散物资救援人")) && Machine.getInstance().hasPullBackDetectPoint || Machine.getInstance().isCheckStartAndEnd) {//需要检查端点信息
                                status = 6;
                            } else {
                                status = 2;
                            }
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        // Which start broadcast repeats during the wait depends on device type.
                        // Timed types send 0x01 plus the 16-bit test time. The dribbling, mat-ball
                        // and closed-eyes types send 0x02. Everything else sends 0x01.
                        switch (Machine.getInstance().deviceType) {
                            case Constant.DeviceType.TimeTypePro:
                            case Constant.DeviceType.PulmonaryCapacityPro:
                            case 6:
                            case 33:
                            case 34:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommandForTime.getBytes());
                                break;
                            case Constant.DeviceType.XWCPro: {
                                int text_angle = Machine.getInstance().testTime;
                                // XWCPro builds a fresh command on every tick. Its payload is
                                // 0x01, 0, 30 and the low 8 bits of testTime, because the (byte)
                                // cast keeps only those bits.
                                Command sBroadcast30XWC = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0x01, (byte) (00), (byte) (30), (byte) (text_angle)});
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcast30XWC.getBytes());
                                break;
                            }
                            case Constant.DeviceType.CloseEyesSingleFootPro:
                            case Constant.DeviceType.BasketBallDribblingPro:
                            case Constant.DeviceType.FootBallDribblingPro:
                            case Constant.DeviceType.VolleyballMatBallPro:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand2.getBytes());
                                break;
                            default:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand.getBytes());
                        }
                        break;
                    case 2: //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            Student s = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size()));
                            int id = s.serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                //发送测试命令,发送写入命令
                                proIml.sendCommend();
                                //通知到下一个状态
                                if (proIml.isFinished() && !Machine.getInstance().isTowDetectDevice() && Machine.testStudents.size() > 10) {
                                    sFinishID.add(id);
                                    status = 8;
                                    startFinishTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }
                        sendCount++;
                        break;
                    // Scans at most one full round of students, advancing sendCount on every step,
                    // and sends at most one command per tick. The status never leaves 8 here; only
                    // setStatus or another phase change ends it.
                    case 8:  //等待状态，优先轮询未完成的设备，最多10秒
                        if (Machine.testStudents.size() > 0) {
                            for (int i = 0; i < Machine.testStudents.size(); i++) {
                                int n = (int) (sendCount++ % Machine.testStudents.size());
                                Student s = Machine.testStudents.get(n);
                                int id = s.serialNum;
                                ProIml proIml = controler.get(id);
                                if (proIml != null) {
                                    // Once 10000 ms have passed since entering 8, or every
                                    // student's id is recorded as finished, the task goes back to
                                    // plain round-robin and polls the next student that has a
                                    // controller.
                                    if (SystemClock.elapsedRealtime() - startFinishTime >= 10000
                                            || sFinishID.size() == Machine.testStudents.size()) {
                                        proIml.sendCommend();
                                        break;
                                    } else {
                                        // Until then, students known to be finished are skipped
                                        // and the first unfinished one is polled. Example: 12
                                        // students with 3 finished means each round polls only the
                                        // other 9, so they are asked more often.
                                        if (sFinishID.contains(id))
                                            continue;
                                        if (!proIml.isFinished()) {
                                            proIml.sendCommend();
                                            break;
                                        } else {
                                            // A finished controller found during the scan is
                                            // recorded. The sFinishID.size() check above can then
                                            // eventually match the student count.
                                            sFinishID.add(id);
                                            if (i == Machine.testStudents.size() - 1)
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Polls strictly by ids order, which the pull-back and start/end check
                    // projects select in place of student order.
                    case 6: //以ids进行设备轮询
                        if (ids.size() > 0) {
                            int id = ids.get((int) (sendCount % ids.size()));
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                //发送测试命令,发送写入命令
                                proIml.sendCommend();
                            }
                        }
                        sendCount++;
                        break;
                    case 4:  //结束状态
                        XLog.i("----------send end cmd");
                        // Broadcasts stop on each tick until more than waitTime has passed since
                        // startTime. Then every controller becomes FREE and status becomes -1, so
                        // later ticks use the default ids polling.
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.FREE);
                            }
                            status = -1;
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStopCommand.getBytes());
                        break;
                    // Polls in student order like 2 but does not track finishes, so it never moves
                    // to the waiting phase.
                    case 5:    //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            Student s = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size()));
                            int id = s.serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                //发送测试命令,发送写入命令
                                proIml.sendCommend();
                            }
                        }
                        sendCount++;
                        break;
                    default: //以ids进行设备轮询
                        // An exception thrown before sendCount++ leaves the counter unchanged, so
                        // the next tick tries the same index again.
                        try {
                            if (ids.size() > 0) {
                                int id = ids.get((int) (sendCount % ids.size()));
                                ProIml proIml = controler.get(id);
                                if (proIml != null) {
                                    //发送测试命令,发送写入命令
                                    proIml.sendCommend();
                                }
                            }
                            sendCount++;
                        } catch (Exception e) {
                            //忽略本次轮询的异常
                        }
                        break;
                }
            }
        };
        return task;
    }

    //多个TimerTask 带显示到led
    public static TimerTask getMultiTestShowToLedTimerTask() {
        initStartTimeCommand();
        sendCount = 1;
        startTime = SystemClock.elapsedRealtime();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                switch (status) {
                    case 1: //准备状态,广播设备开始准备
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.TESTING);
                            }
                            if ((Machine.getInstance().projectName.equals("400米疏散物资救援人")
                                    || Machine.getInstance().projectName.equals("往返跑")) && Machine.getInstance().hasPullBackDetectPoint) {
                                status = 6;
                            } else {
                                status = 2;
                            }
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        switch (Machine.getInstance().deviceType) {
                            case Constant.DeviceType.TimeTypePro:
                            case Constant.DeviceType.PulmonaryCapacityPro:
                            case 6:
                            case 33:
                            case 34:
                            case Constant.DeviceType.XWCPro:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommandForTime.getBytes());
                                break;
                            case Constant.DeviceType.CloseEyesSingleFootPro:
                            case Constant.DeviceType.BasketBallDribblingPro:
                            case Constant.DeviceType.FootBallDribblingPro:
                            case Constant.DeviceType.VolleyballMatBallPro:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand2.getBytes());
                                break;
                            default:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand.getBytes());
                                break;
                        }
                        break;
                    case 2: //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            Student s = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size()));
                            int id = s.serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {   //如果要显示信息到led
                                // The finish check runs only on command turns, so on LED turns a
                                // finished controller does not move the phase to 8.
                                if (proIml.isSendWifiLed()) { //发送测试命令
                                    proIml.sendCommend();
                                    //通知到下一个状态
                                    if (proIml.isFinished() && !Machine.getInstance().isTowDetectDevice() && Machine.testStudents.size() > 10) {
                                        sFinishID.add(id);
                                        status = 8;
                                        startFinishTime = SystemClock.elapsedRealtime();
                                    }
                                } else
                                    WifiLedPro.getWifiPro(id + 20).showInfoToLed(s, proIml);//发送显示信息
                                // The per-controller bit flips after every visit whichever branch
                                // ran, so each controller's visits alternate: command, LED,
                                // command. The alternation is per controller, not per tick.
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                    case 8:  //等待状态，优先轮询未完成的设备，最多10秒
                        if (Machine.testStudents.size() > 0) {
                            for (int i = 0; i < Machine.testStudents.size(); i++) {
                                int n = (int) (sendCount++ % Machine.testStudents.size());
                                Student s = Machine.testStudents.get(n);
                                int id = s.serialNum;
                                ProIml proIml = controler.get(id);
                                if (proIml != null) {
                                    // After the 10 s window, or when all students are recorded
                                    // finished, the next student with a controller gets one turn,
                                    // either command or LED, and the scan stops.
                                    if (SystemClock.elapsedRealtime() - startFinishTime >= 10000
                                            || sFinishID.size() == Machine.testStudents.size()) {
                                        if (proIml.isSendWifiLed()) //发送测试命令
                                            proIml.sendCommend();
                                        else
                                            WifiLedPro.getWifiPro(id + 20).showInfoToLed(s, proIml);//发送显示信息
                                        proIml.setSendWifiLed(!proIml.isSendWifiLed());
                                        break;
                                    } else {
                                        if (sFinishID.contains(id))
                                            continue;
                                        // Inside the window, only unfinished controllers get
                                        // turns. The finished state is only recorded here and is
                                        // never checked on an LED turn.
                                        if (!proIml.isFinished()) {
                                            //如果要显示信息到led
                                            if (proIml.isSendWifiLed()) //发送测试命令
                                                proIml.sendCommend();
                                            else  //发送显示信息
                                                WifiLedPro.getWifiPro(id + 20).showInfoToLed(s, proIml);
                                            proIml.setSendWifiLed(!proIml.isSendWifiLed());
                                            break;
                                        } else {
                                            sFinishID.add(id);
                                            if (i == Machine.testStudents.size() - 1)
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 6: //以ids进行设备轮询
                        if (ids.size() > 0) {
                            int id = ids.get((int) (sendCount % ids.size()));
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                // On an LED turn in the ids phase, the student shown is the one at
                                // sendCount % students, which need not be the one bound to this
                                // id. The LED is chosen from that student's serialNum plus 20.
                                if (proIml.isSendWifiLed()) {
                                    //发送测试命令
                                    proIml.sendCommend();
                                } else if (Machine.testStudents.size() > 0) {
                                    int n = (int) (sendCount % Machine.testStudents.size());
                                    Student student = Machine.testStudents.get(n);
                                    //发送显示信息
                                    WifiLedPro.getWifiPro(student.serialNum + 20).showInfoToLed(student, proIml);
                                }
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                    case 4:  //结束状态
                        XLog.i("----------send end cmd");
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.FREE);
                            }
                            status = -1;
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStopCommand.getBytes());
                        break;
                    case 5:    //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            Student s = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size()));
                            int id = s.serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                if (proIml.isSendWifiLed())//发送测试命令
                                    proIml.sendCommend();
                                else
                                    WifiLedPro.getWifiPro(id + 20).showInfoToLed(s, proIml); //发送显示信息
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                    default: //以ids进行设备轮询
                        if (ids.size() > 0) {
                            int id = ids.get((int) (sendCount % ids.size()));
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                // With no students there is nothing to display, so a command goes
                                // out on every visit even though the bit keeps flipping.
                                if (proIml.isSendWifiLed() || Machine.testStudents.size() == 0) {
                                    //发送测试命令
                                    proIml.sendCommend();
                                } else {
                                    if (Machine.testStudents.size() > 0) {
                                        int n = (int) (sendCount % Machine.testStudents.size());
                                        Student student = Machine.testStudents.get(n);
                                        //发送显示信息
                                        WifiLedPro.getWifiPro(student.serialNum + 20).showInfoToLed(student, proIml);
                                    }
                                }
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                }
            }
        };
        return task;
    }

    //多个TimerTask 带显示姓名,分数到led
    public static TimerTask getMultiTestShowNameToLedTimerTask() {
        initStartTimeCommand();
        sendCount = 1;
        startTime = SystemClock.elapsedRealtime();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                switch (status) {
                    case 1: //准备状态,广播设备开始准备
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.TESTING);
                            }
                            if ((Machine.getInstance().projectName.equals("往返跑") || Machine.getInstance().projectName.equals("400米疏散物资救援人")) && Machine.getInstance().hasPullBackDetectPoint) {
                                status = 6;
                            } else {
                                status = 2;
                            }
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        switch (Machine.getInstance().deviceType) {
                            case Constant.DeviceType.TimeTypePro:
                            case Constant.DeviceType.PulmonaryCapacityPro:
                            case 6:
                            case 33:
                            case 34:
                            case Constant.DeviceType.XWCPro:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommandForTime.getBytes());
                                break;
                            case Constant.DeviceType.CloseEyesSingleFootPro:
                            case Constant.DeviceType.BasketBallDribblingPro:
                            case Constant.DeviceType.FootBallDribblingPro:
                            case Constant.DeviceType.VolleyballMatBallPro:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand2.getBytes());
                                break;
                            default:
                                ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStartCommand.getBytes());
                                break;
                        }
                        break;
                    case 2: //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            Student s = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size()));
                            int id = s.serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {   //如果要显示信息到led
                                if (proIml.isSendWifiLed()) //发送测试命令
                                {
                                    proIml.sendCommend();
                                    //通知到下一个状态
                                    if (proIml.isFinished() && !Machine.getInstance().isTowDetectDevice() && Machine.testStudents.size() > 10) {
                                        sFinishID.add(id);
                                        status = 8;
                                        startFinishTime = SystemClock.elapsedRealtime();
                                    }
                                } else {
                                    // This local flag hides the static one and lives only in this
                                    // block.
                                    boolean flag = WifiLedPro.getWifiPro(id + 20).showNameToLed(s, proIml);//发送显示信息
                                    if (!flag) proIml.sendCommend();
                                }
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                    case 8:  //等待状态，优先轮询未完成的设备，最多10秒
                        if (Machine.testStudents.size() > 0) {
                            for (int i = 0; i < Machine.testStudents.size(); i++) {
                                int n = (int) (sendCount++ % Machine.testStudents.size());
                                Student s = Machine.testStudents.get(n);
                                int id = s.serialNum;
                                ProIml proIml = controler.get(id);
                                if (proIml != null) {
                                    // Timeout or all-finished: the next student with a controller
                                    // gets one name-or-command turn, and the scan stops.
                                    if (SystemClock.elapsedRealtime() - startFinishTime >= 10000
                                            || sFinishID.size() == Machine.testStudents.size()) {
                                        if (proIml.isSendWifiLed()) //发送测试命令
                                            proIml.sendCommend();
                                        else {
                                            boolean flag = WifiLedPro.getWifiPro(id + 20).showNameToLed(s, proIml);//发送显示信息
                                            if (!flag) proIml.sendCommend();
                                        }
                                        proIml.setSendWifiLed(!proIml.isSendWifiLed());
                                        break;
                                    } else {
                                        if (sFinishID.contains(id))
                                            continue;
                                        if (!proIml.isFinished()) {
                                            //如果要显示信息到led
                                            if (proIml.isSendWifiLed()) //发送测试命令
                                                proIml.sendCommend();
                                            else {
                                                boolean flag = WifiLedPro.getWifiPro(id + 20).showNameToLed(s, proIml);//发送显示信息
                                                if (!flag) proIml.sendCommend();
                                            }
                                            proIml.setSendWifiLed(!proIml.isSendWifiLed());
                                            break;
                                        } else {
                                            sFinishID.add(id);
                                            if (i == Machine.testStudents.size() - 1)
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 6: //以ids进行设备轮询
                        if (ids.size() > 0) {
                            int id = ids.get((int) (sendCount % ids.size()));
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                if (proIml.isSendWifiLed()) {
                                    //发送测试命令
                                    proIml.sendCommend();
                                } else if (Machine.testStudents.size() > 0) {
                                    int n = (int) (sendCount % Machine.testStudents.size());
                                    Student student = Machine.testStudents.get(n);
                                    // As in the LED variant, the student whose name is shown comes
                                    // from sendCount % students, apart from the polled id.
                                    boolean flag = WifiLedPro.getWifiPro(student.serialNum + 20).showNameToLed(student, proIml);//发送显示信息
                                    if (!flag) proIml.sendCommend();
                                }
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                    case 4:  //结束状态
                        XLog.i("----------send end cmd");
                        if (SystemClock.elapsedRealtime() - startTime > Machine.getInstance().waitTime) {
                            for (ProIml p : controler.values()) {
                                p.setTestState(ProIml.Status.FREE);
                            }
                            status = -1;
                            //初始化准备状态开始时间
                            startTime = SystemClock.elapsedRealtime();
                            sendCount = 1;
                            return;
                        }
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(sBroadcastStopCommand.getBytes());
                        break;
                    case 5:    //按学生轮询
                        if (Machine.testStudents.size() > 0) {
                            Student s = Machine.testStudents.get((int) (sendCount % Machine.testStudents.size()));
                            int id = s.serialNum;
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                if (proIml.isSendWifiLed())//发送测试命令
                                    proIml.sendCommend();
                                else {
                                    boolean flag = WifiLedPro.getWifiPro(id + 20).showNameToLed(s, proIml);//发送显示信息
                                    if (!flag) proIml.sendCommend();
                                }
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                    default: //以ids进行设备轮询
                        if (ids.size() > 0) {
                            int id = ids.get((int) (sendCount % ids.size()));
                            ProIml proIml = controler.get(id);
                            if (proIml != null) {
                                // Empty student list: a command on every visit. Otherwise, LED
                                // turns show the student at sendCount % students and fall back to
                                // the command when the name was not shown.
                                if (proIml.isSendWifiLed() || Machine.testStudents.size() == 0) {
                                    //发送测试命令
                                    proIml.sendCommend();
                                } else {
                                    if (Machine.testStudents.size() > 0) {
                                        int n = (int) (sendCount % Machine.testStudents.size());
                                        Student student = Machine.testStudents.get(n);
                                        boolean flag = WifiLedPro.getWifiPro(student.serialNum + 20).showNameToLed(student, proIml);//发送显示信息
                                        if (!flag) proIml.sendCommend();
                                    }
                                }
                                proIml.setSendWifiLed(!proIml.isSendWifiLed());
                            }
                        }
                        sendCount++;
                        break;
                }
            }
        };
        return task;
    }

    //关闭定时器
    public static void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //无线模块设置timer
    public static void startWifiSettingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (ids.size() > 0) {
                    int id = ids.get((int) (sendCount % ids.size()));
                    ProIml proIml = controler.get(id);
                    if (proIml != null) {
                        //发送测试命令
                        proIml.sendCommend();
                    }
                }
                sendCount++;
            }
        }, 0, Machine.getInstance().interval);
    }

    /**
     * Starts every controller with the same start time, then replaces the timer with a task chosen
     * for the current mode. sFinishID is emptied before any task can run, so no finished ids carry
     * over from the previous test.
     */
    public static void startTest() {
        // 获取开始的时间（当天的毫秒数）
        Calendar calendar = Calendar.getInstance();
        // Milliseconds since local midnight, in int arithmetic. The maximum, 86,399,999, fits in
        // an int. Example: 08:30:15.250 gives 28,800,000 + 1,800,000 + 15,000 + 250 = 30,615,250.
        long time = calendar.get(Calendar.HOUR_OF_DAY) * 3600 * 1000 + calendar.get(Calendar.MINUTE) * 60 * 1000
                + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND);
        for (ProIml proIml : controler.values()) {
            proIml.startTest(time);
        }
        sFinishID.clear();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //不需要发送测试命令
        if (Machine.getInstance().isLongRunningDevice()) {
            return;
        }
        timer = new Timer();
        // For StepPro a timer is created but nothing is scheduled on it.
        if (Machine.getInstance().deviceType == Constant.DeviceType.StepPro) {
            ServerFactory.getInstance(MyApplication.getContext());
            return;
        }
        // Single test: every task chosen here reads status only in the football/basketball task.
        // That task's phase depends on whatever status was last set.
        if (Machine.getInstance().isSingleTest) {
            switch (Machine.getInstance().deviceType) {
                case Constant.DeviceType.PulmonaryCapacityPro:
                case 6:
                case Constant.DeviceType.SitAndReachPro:
                case 26:
                case 27:
                case 33:
                case 34:
                case Constant.DeviceType.XWCPro:
                    timer.scheduleAtFixedRate(getSingleTestShowNameTimerTask(), 0, Machine.getInstance().interval);
                    break;
                // RunningAlongPro uses the phased football/basketball task when isCheckStartAndEnd
                // is set. Otherwise it falls through and is handled like case 24 and
                // Running50RoundPro: the phased task when a pull-back detect point exists, else
                // the show-name single task.
                case Constant.DeviceType.RunningAlongPro:
                    if (Machine.getInstance().isCheckStartAndEnd) {
                        timer.scheduleAtFixedRate(getFootBallAndBackketBallTestTimerTask(), 0, Machine.getInstance().interval);
                        break;
                    }
                case 24:
                case Constant.DeviceType.Running50RoundPro:
                    if (Machine.getInstance().isHasPullBackDetectPoint()) {
                        timer.scheduleAtFixedRate(getFootBallAndBackketBallTestTimerTask(), 0, Machine.getInstance().interval);
                        break;
                    }
                    timer.scheduleAtFixedRate(getSingleTestShowNameTimerTask(), 0, Machine.getInstance().interval);
                    break;
                default:
                    timer.scheduleAtFixedRate(getSingleTestTimerTask(), 0, Machine.getInstance().interval);
                    break;
            }
            return;
        }
        // Multi test: LED tasks are used only when both LED display and wifi LED are on. The
        // listed types show names and scores; all others show info. Without both settings the
        // plain multi task runs.
        if (Machine.getInstance().isShowToLed && Machine.getInstance().isWifiLed) {
            switch (Machine.getInstance().deviceType) {
                case Constant.DeviceType.PulmonaryCapacityPro:
                case 6:
                case Constant.DeviceType.SitAndReachPro:
                case 26:
                case 27:
                case 33:
                case 34:
                case Constant.DeviceType.XWCPro:
                    timer.scheduleAtFixedRate(getMultiTestShowNameToLedTimerTask(), 0, Machine.getInstance().interval);
                    break;
                default:
                    timer.scheduleAtFixedRate(getMultiTestShowToLedTimerTask(), 0, Machine.getInstance().interval);
                    break;
            }
        } else {
            timer.scheduleAtFixedRate(getMultiTestTimerTask(), 0, Machine.getInstance().interval);
        }
    }

    /**
     * Switches the wireless module's network setting in the given direction and reports the result
     * to the listener, which may be null. A changeToMode other than 1 or 2 leaves the local flag
     * false, so every tick takes the failure path and onFinish does nothing.
     */
    public static CountDownTimer getCountDownTimer(final IWifiInitFinishListener wifiInitFinishListener, final int changeToMode) {
        return new CountDownTimer(400, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                boolean flag = false;
                switch (changeToMode) {
                    case 1:
                        // For StepPro, mode 1 only cancels the step handling and counts as
                        // success, without sending any network setting.
                        if (Machine.getInstance().deviceType == Constant.DeviceType.StepPro) {
                            StepUtil.cancel();
                            flag = true;
                            break;
                        }
                        // The transport is put in mode 2 before NetSet is sent, and flag records
                        // whether sendData reports success. Mode 2 sends NetSet with device type 0
                        // on the same channel.
                        ServerFactory.getInstance(MyApplication.getContext()).changeMode(2);
                        NetSet netSet = new NetSet(Machine.getInstance().deviceType, Machine.getInstance().channel);
                        byte[] send = netSet.getBytes();
                        flag = ServerFactory.getInstance(MyApplication.getContext()).sendData(send);
                        break;
                    case 2:
                        ServerFactory.getInstance(MyApplication.getContext()).changeMode(2);
                        NetSet netSet1 = new NetSet(0, Machine.getInstance().channel);
                        byte[] send1 = netSet1.getBytes();
                        flag = ServerFactory.getInstance(MyApplication.getContext()).sendData(send1);
                        break;
                }
                // On failure, a disconnected server reports the missing-module message through the
                // listener or as a toast. A connected server reports only to a listener. In both
                // cases the transport goes back to mode 1.
                if (!flag) {
                    if (!ServerFactory.getInstance(MyApplication.getContext()).isConnect()) {
                        String msg = MyApplication.getContext().getString(R.string.msg_config_failed_not_found_wifi_modul);
                        if (wifiInitFinishListener != null)
                            wifiInitFinishListener.onWifiInitFailed(msg);
                        else
                            ToastUtils.showLong(msg);
                        XLog.i("check wifi model is " + "null" + "," + msg
                                + ",server type:" + ServerFactory.getInstance(MyApplication.getContext()).getClass().getSimpleName());
                    } else {
                        if (wifiInitFinishListener != null) {
                            XLog.i("----------wifi init failed");
                            String msg = MyApplication.getContext().getString(R.string.change_wifi_mode_failed);
                            wifiInitFinishListener.onWifiInitFailed(msg);
                        }
                    }
                    ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
                } else {
                    // Success is reported on every tick that succeeds, so a listener may receive
                    // onWifiInitSuccess more than once per countdown.
                    if (wifiInitFinishListener != null) {
                        XLog.i("----------wifi init success");
                        wifiInitFinishListener.onWifiInitSuccess();
                    }
                }
            }

            @Override
            public void onFinish() {
                // At the end of the countdown, modes 1 and 2 notify the listener, return the
                // transport to mode 1 and, for StepPro, hand control back to StepUtil.ready().
                switch (changeToMode) {
                    case 1:
                    case 2:
                        if (wifiInitFinishListener != null)
                            wifiInitFinishListener.onWifiModelInitFinish();
                        ServerFactory.getInstance(MyApplication.getContext()).changeMode(1);
                        if (Machine.getInstance().deviceType == Constant.DeviceType.StepPro) {
                            StepUtil.ready();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 单设备测试
     * 设置工作模式
     */
    public static void setupWorkMode(int mode) {
        // mode is narrowed to a byte, so only its low 8 bits are sent, addressed to the same
        // target byte -5 as the broadcasts.
        Command commend = Command.creatOrder(CMD.Cmd_Setup_WorkMode, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{(byte) mode});
        ServerFactory.getInstance(MyApplication.getContext()).sendData(commend.getBytes());
    }

    /**
     * 接受数据，并交给对应的测试控制类处理
     *
     * @param cmd
     */
    public static void dealData(Command cmd) {
        // The sender's source id selects the controller. Data from an id with no controller is
        // dropped. The receive time is stamped before the controller handles the data, so its
        // handler sees the fresh time.
        ProIml proIml = controler.get((int) cmd.getSource_id());
        if (proIml != null) {
            proIml.setReceiveTime(SystemClock.elapsedRealtime());
            proIml.dealData(cmd);
        }
    }

    public static void dealData(BiaoQian biaoQian, int num) {
        // Same routing for a tag reading, keyed by num rather than by a source id carried in the
        // data.
        ProIml proIml = controler.get(num);
        if (proIml != null) {
            proIml.setReceiveTime(SystemClock.elapsedRealtime());
            proIml.dealData(biaoQian);
        }
    }

    public static void dealData(SmartCard.Card item, int num) {
        // Same routing for a card reading keyed by num. An unknown num is ignored without any
        // error.
        ProIml proIml = controler.get(num);
        if (proIml != null) {
            proIml.setReceiveTime(SystemClock.elapsedRealtime());
            proIml.dealData(item);
        }
    }

    /**
     * Replaces any running timer with one that polls a single foul-check controller: the one for
     * the last entry in ids. Example: after a paired single running test with client 5, ids = [5,
     * 6], so controller 6 is used. An empty ids list makes ids.get(-1) throw before anything is
     * scheduled.
     */
    public static void startRunning50FoulCheck(ViewIml viewIml) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        final ProIml checkFoulProIml = controler.get(ids.get(ids.size() - 1));
        if (checkFoulProIml != null) {
            checkFoulProIml.bindView(viewIml);
            checkFoulProIml.startCheckFoul();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The controller is captured once, when the method runs. Later changes to the map
                // do not redirect this task.
                if (checkFoulProIml != null)
                    checkFoulProIml.sendCommend();
            }
        }, 0, Machine.getInstance().interval);
    }
}
