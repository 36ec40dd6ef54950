/*
 * Callbacks through which the measuring classes push results, fouls, communication failures, timer
 * starts and progress to the screen. The long-jump class passes flag 0 with a final result and
 * flag 1 with a running value.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.db.entities.Student;

/**
 * Implementers also receive IWifiInitFinishListener callbacks.
 */
public interface ViewIml extends IWifiInitFinishListener{
    /**
     * 向view更新ui
     */
    void updateUI(int sourceId, int orderIndex, int currentIndex, String[] res, int flag);

    /**
     * 向view更新ui
     */
    void updateUI(Student student);

    /**
     * 判断是否犯规的方法
     */
    void checkHasFoul();

    /**
     * 当遇到通讯失败的时候回调
     */
    void communicationFailure(int sourceId, int orderIndex, int currentIndex, String[] res, int flag);

    /**
     * 当遇到犯规的时候回调
     */
    void onFoul(int sourceId, int orderIndex, int currentIndex, String[] res, int flag);

    /**
     * 当离开犯规区域的时候回调
     */
    void exitFoul(int sourceId, int orderIndex, int currentIndex, String[] res, int flag);

    /**
     * 发送电量命令的时间间隔
     */
    long getSendPowerCmdInterval();

    /**
     * 启动计时器
     */
    void startTimer();

    /**
     * 开启倒计时定时器
     */
    void startTimer(Student student);

    /**
     * 开启倒计时秒表
     * @param testTime 剩余时间
     */
    void startTimer(int testTime);

    /**
     * 当前进度 0-100
     */
    void updateUIOnProgress(int progress);
}
