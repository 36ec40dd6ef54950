/*
 * Declares what a test project object must support. It is fed device commands, tags and cards
 * through dealData, and is asked by sendCommend to emit its next command. It is also bound to a
 * view and device id, given students, and told its state. Its int constants hold drawable ids for
 * connection icons and the state codes shared with implementers.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.common.IProjectFinishListener;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.woqi.SmartCard;

public interface ProIml extends Cloneable {
    /**
     * Drawable ids for a device's link state; Prostate starts connectStatus at start and returns
     * it from getConnectStatusId.
     */
    int connecting = R.drawable.ic_multi_stop;
    int connectLost = R.drawable.ic_multi_lost;
    int saveId = R.drawable.ic_multi_save;
    int start = R.drawable.ic_multi_start;

    /**
     * Name of the static no-argument factory that ProjectFactory looks up by reflection in
     * single-test mode.
     */
    String instance_method_name = "getInstance";

    /**
     * State codes held in Prostate.state; the sendCommend methods shown branch on them, and any
     * code they do not list falls through to battery polling.
     */
    class Status {
        //自由考试状态
        public static final int FREE = -1;
        //准备状态，待开始
        public static final int PAUSE = 0;
        //开始状态，待准备
        public static final int START = 1;
        //准备就绪，开始考试
        public static final int TESTING = 2;
        //下一考生，未开始考试
        public static final int NEXT_START = 3;
        //考试结束
        public static final int END = 4;
        //50米开始
        public static final int TESTING_50M = 5;
        //50米折返结束
        public static final int TESTING_50M_ROUND = 6;
        //50米开始，等待定时器
        public static final int WAIT_FOR_TIMER = 7;
        //考试手动退出
        public static final int TEST_FINISHING = 8;
        // 手动退出电子秤
        public static final int MANUAL_EXIT = 9;

        //LED控制
        public static final int LED_CONTROL = 10;
        //犯规检测
        public static final int CHECK_FOUL = 11;
    }

    void setConnectListener(IPowerAndConnectListener connectListener);

    /**
     * Prostate and ParallelBarsArmFlexionPro send at most one command per call, chosen by the
     * current state.
     */
    void sendCommend();

    void dealData(Command command);

    void dealData(BiaoQian biaoQian);

    void dealData(SmartCard.Card item);

    void setCommend(Command command);


    void foul();

    void cancel();

    void add();

    void min();

    void ready();
    /*
     * 检测终点
     * */

    boolean checkFinish(String score);

    /**
     * In Prostate this stores the device id and rebuilds every command for it.
     */
    void updateCommand(int targedId);

    void startTest();

    void startTest(long time);

    /**
     * Prostate resets the attempt flags and timers here and puts the state back to START.
     */
    void startTestStudent(Student student, int current, int total);

    void startTestStudent(Student student, Student student1, int current, int total);

    void prepare();

    void playRes();

    void playHint();

    void bindView(int targetId, ViewIml view);

    void bindView(int targetId, int i, ViewIml view);

    void bindView(ViewIml view);

    int getStudentIndex();

    void setStudent(Student student);

    void setStudent(Student student, Student student1);

    void setStudent2(Student student);

    Student getStudent();

    Student getStudent2();

    /**
     * Prostate also records the switch time, which the MANUAL_EXIT and WAIT_FOR_TIMER timeouts
     * measure from.
     */
    void setTestState(int state);

    void setProjectFinishListener(IProjectFinishListener projectFinishListener);

    long getReceiveTime();

    void setReceiveTime(long receiveTime);

    int getTestState();

    int getCurrentCount();

    void setCurrentCount(int count);

    void setInterval(int interval);

    int getPowerLevel();

    int getConnectStatusId();

    long getProCreateTime();

    boolean isFinished();

    void setTestCount(int testCount);

    void setFinished(boolean isFinish);

    void setWifiModelSettingListener(IWifiModelSettingListener wifiModelSettingListener);

    void setSendPowerCmdInterval(long sendPowerCmdInterval);

    void setSendWifiLed(boolean sendWifiLed);

    boolean isSendWifiLed();

    /*
     * 处理回点指令
     *
     * */
    void dealGoBackPointCommand(ProIml proIml, Command command);

    String manualAddCycles();

    void startCheckFoul();

}
