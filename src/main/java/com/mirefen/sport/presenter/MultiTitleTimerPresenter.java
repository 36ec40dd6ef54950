/*
 * Drives the title TextView of a multi-student test screen in three timing modes: a countdown
 * whose length and subclass depend on Machine's device type, a 20-second result-collection
 * countdown that lists finished and unfinished students, and a count-up elapsed clock that ticks
 * every 10 ms. Each timer lives in a field, so closeTimer can cancel them all, unbind the
 * step-playback service and restore the idle title through init. The end of a countdown and the
 * outcome of result collection are reported through OnCountDownTimerFinishListener, and the
 * student lists are pushed to the fragment through frg.refresh.
 */
package com.mirefen.sport.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.service.StepPlayService;
import com.mirefen.sport.step.StepUtil;
import com.mirefen.sport.utils.DateTimeUtils;
import com.mirefen.sport.utils.SpeakUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示时间的TextView的展示
 */

public final class MultiTitleTimerPresenter extends BasePresenter {
    /**
     * Receives the countdown-finished and result-delay callbacks; it may be null, and every call
     * site checks it first.
     */
    private OnCountDownTimerFinishListener mCountDownTimerFinishListener;
    /**
     * Connection to StepPlayService, created only for StepPro countdowns; while it is non-null the
     * service is bound and closeTimer must unbind it.
     */
    ServiceConnection stepPlayer;
    /**
     * Current countdown; null means the next startCountDownTimer builds a new one for the current
     * device type.
     */
    private MyCountDownTimer mc;
    private DelayCountDownTimer delayCountDownTimer;
    /**
     * elapsedRealtime() value taken when startTimer began; every count-up tick subtracts it to get
     * the time shown.
     */
    private long startTime;
    private Timer timer;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Reused buffers for the finished and unfinished name lines, cleared and rebuilt on every
     * delay tick.
     */
    StringBuffer sbFinish = new StringBuffer();
    StringBuffer sbUnFinish = new StringBuffer();

    public MultiTitleTimerPresenter(BaseFragment fragment, View contentView) {
        super(fragment, contentView);
    }

    public void setCountDownTimerFinishListener(OnCountDownTimerFinishListener listener) {
        this.mCountDownTimerFinishListener = listener;
    }

    @Override
    public void init() {
        // TimeTypePro shows the configured test length in seconds, e.g. a testTime of 60 shows
        // "60s"; other device types show a start prompt.
        if (Machine.getInstance().deviceType == Constant.DeviceType.TimeTypePro) {
            tvTitle.setText(String.format("%ss", Machine.getInstance().testTime));
        } else {
            tvTitle.setText(MyApplication.getContext().getString(R.string.ui_count_time_start));
        }
    }

    public void resetTitle() {
        closeTimer();
        init();
    }

    /**
     * Stops every running timer and the step service from any state; each field is nulled so the
     * matching start method recreates it.
     */
    public void closeTimer() {
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
            delayCountDownTimer = null;
        }
        if (stepPlayer != null) {
            // The status is set before unbinding; unbindService throws if the connection is no
            // longer registered, so the failure is swallowed and the field is cleared anyway.
            ProjectUtil.setStatus(4);
            try {
                MyApplication.getCurrActivity().unbindService(stepPlayer);
            } catch (Exception e) {
            }
            stepPlayer = null;
        }
        init();
    }

    // 倒计时
    public void startCountDownTimer() {
        // An existing countdown is only cancelled and restarted from its full length, so its
        // subclass and duration stay as first built until onFinish or closeTimer clears mc.
        if (mc != null) {
            mc.cancel();
        } else {
            switch (Machine.getInstance().deviceType) {
                case Constant.DeviceType.StepPro:
                    // One extra second is added as a buffer, e.g. a testTime of 240 runs for
                    // 241000 ms.
                    mc = new StepCountDownTimer((Machine.getInstance().testTime + 1) * 1000, 1000);
                    // Any earlier connection is unbound first, so only one binding to
                    // StepPlayService is held.
                    if (stepPlayer != null) {
                        try {
                            MyApplication.getCurrActivity().unbindService(stepPlayer);
                        } catch (Exception e) {
                        }
                    }
                    // Both callbacks are empty; the binding only makes BIND_AUTO_CREATE start the
                    // service and keep it alive while the countdown runs.
                    stepPlayer = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    };
                    MyApplication.getCurrActivity().bindService(new Intent(MyApplication.getCurrActivity(), StepPlayService.class), stepPlayer, Context.BIND_AUTO_CREATE);
                    break;
                case Constant.DeviceType.XWCPro:
                    // XWCPro ignores testTime and always counts 30 seconds plus the one-second
                    // buffer.
                    mc = new MyCountDownTimer(30 * 1000 + 1000, 1000);//加1秒的缓冲
                    break;
                default:
                    mc = new MyCountDownTimer((Machine.getInstance().testTime + 1) * 1000, 1000);//加1秒的缓冲
            }
        }
        mc.start();
    }

    //计算成绩延迟
    public void startDelayCountDownTimer() {
        // A second call restarts the existing 20-second timer instead of creating another one.
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        } else {
            delayCountDownTimer = new DelayCountDownTimer(20 * 1000, 1000);
        }
        delayCountDownTimer.start();
    }

    //总用时从0计时
    public void startTimer() {
        // elapsedRealtime is monotonic, so changes to the wall clock don't affect the elapsed time
        // shown.
        startTime = SystemClock.elapsedRealtime();
        if (timer == null) {
            timer = new Timer();
        } else {
            // The old Timer is cancelled first, so only one 10 ms task writes to the title.
            timer.cancel();
            timer = null;
            timer = new Timer();
        }
        // Runs at once and then every 10 ms on the Timer's own background thread.
        timer.schedule(getTimerTask(), 0, 10);
    }

    public TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // TextView updates must run on the UI thread, so each tick posts its update there.
                frg.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks timer again because an update already posted can still run after
                        // closeTimer; without this check it would overwrite the idle title that
                        // init restored.
                        if (timer != null) {
                            tvTitle.setText(DateTimeUtils.msssdf.format(new Date(SystemClock.elapsedRealtime() - startTime)));
                        }
                    }
                });
            }
        };
    }

    /**
     * 获取计算成绩延迟
     */
    class DelayCountDownTimer extends CountDownTimer {
        public DelayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Running out the full 20 seconds reports false: not every test student finished in
            // time.
            if (mCountDownTimerFinishListener != null) {
                mCountDownTimerFinishListener.onGetScoreDelayTimerFinish(false);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //重置
            sbFinish.delete(0, sbFinish.length());
            sbUnFinish.delete(0, sbUnFinish.length());

            sbFinish.append(MyApplication.getContext().getString(R.string.finish2));
            sbUnFinish.append(MyApplication.getContext().getString(R.string.unfinish2));

            int finishCount = 0, unFinishCount = 0;

            // Each project that has a student goes into the finished or the unfinished line, and
            // projects without one are skipped; every name is followed by a comma and the count
            // ends the line, e.g. two finished students named A and B give "A,B,2" plus the person
            // suffix.
            for (ProIml project : ProjectUtil.getControler().values()) {
                if (project.isFinished()) {
                    Student student = project.getStudent();
                    if (student != null) {
                        sbFinish.append(student.getName());
                        sbFinish.append(",");
                        finishCount++;
                    }
                } else {
                    if (project.getStudent() != null) {
                        sbUnFinish.append(project.getStudent().getName());
                        sbUnFinish.append(",");
                        unFinishCount++;
                    }
                }
            }
            sbFinish.append(finishCount).append(MyApplication.getContext().getString(R.string.person)).append("\n");
            sbUnFinish.append(unFinishCount).append(MyApplication.getContext().getString(R.string.person));
            // Once the finished count equals Machine.testStudents.size(), the final-result text is
            // shown and the listener gets true; the timer does not cancel itself here, so every
            // later tick that still meets the condition does this again.
            if (finishCount == Machine.testStudents.size()) {
                frg.refresh(String.format(MyApplication.getContext().getString(R.string.fm_final_result_info), sbFinish.toString()));
                if (mCountDownTimerFinishListener != null) {
                    mCountDownTimerFinishListener.onGetScoreDelayTimerFinish(true);
                }
            } else {
                // Otherwise the whole seconds left and both name lines are shown, e.g. 14600 ms
                // left shows 14.
                frg.refresh(String.format(MyApplication.getContext().getString(R.string.fm_get_final_result), millisUntilFinished / 1000, sbFinish.toString(), sbUnFinish.toString()));
            }
        }
    }

    /**
     * Step项目倒计时
     */
    class StepCountDownTimer extends MyCountDownTimer {
        public StepCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Every project is marked finished before the shared handling sets the title to 0s and
            // notifies the listener.
            for (ProIml project : ProjectUtil.getControler().values()) {
                project.setFinished(true);
            }
            super.onFinish();
        }

        //剩余的时间：单位ms
        @Override
        public void onTick(long millisUntilFinished) {
            int sec = (int) millisUntilFinished / 1000;
            tvTitle.setText(String.format("%ss", sec));
            // The spoken steps are keyed to exact whole seconds left: at 210 step measurement
            // starts with a ready hint, and at 180 the start hint plays; each fires only if a tick
            // lands on that second.
            if (sec == 210) {
                StepUtil.startTest();//开始计时计算
                SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.step_ready_test));
            } else if (sec == 180) {
                SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.msg_start_test));
            }

            // 按剩余秒数设置各项目的当前阶段
            if (sec >= 10 && sec <= 20) {
                for (ProIml project : ProjectUtil.getControler().values()) {
                    project.setCurrentCount(3);
                }
            } else if (sec >= 60 && sec <= 90) {
                for (ProIml project : ProjectUtil.getControler().values()) {
                    project.setCurrentCount(2);
                }
            } else if (sec >= 140 && sec <= 150) {
                for (ProIml project : ProjectUtil.getControler().values()) {
                    project.setCurrentCount(1);
                }
            } else {
                for (ProIml project : ProjectUtil.getControler().values()) {
                    project.setCurrentCount(0);
                }
            }
        }
    }

    /**
     * 倒计时
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * Full duration in ms, kept so onTick can find the half-way second.
         */
        long total;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            total = millisInFuture;
        }

        @Override
        public void onFinish() {
            tvTitle.setText("0s");
            // Clearing mc lets the next startCountDownTimer build a new timer for the current
            // device type.
            if (mc != null) {
                mc.cancel();
                mc = null;
            }
            if (mCountDownTimerFinishListener != null) {
                mCountDownTimerFinishListener.onCountDownTimerFinish();
            }
        }

        //剩余的时间：单位ms
        @Override
        public void onTick(long millisUntilFinished) {
            int sec = (int) millisUntilFinished / 1000;
            //播报
            if (sec == total / 2 / 1000) {
                SpeakUtils.broadcastHint("已用时一半");
            }
            // Every tick with 10 or fewer seconds left speaks its number.
            if (sec <= 10) {
                SpeakUtils.broadcastHint(String.valueOf(sec));
            }
            tvTitle.setText(String.format("%ss", sec));
            // The LED board mirrors the countdown only when LED output is on and the test is not a
            // single-student test.
            if (Machine.getInstance().isShowToLed && !Machine.getInstance().isSingleTest) {
                LEDUtil.write(String.format("    %ss", sec));
            }
        }
    }

    //倒计时回调接口
    public interface OnCountDownTimerFinishListener {
        /**
         * Called from MyCountDownTimer.onFinish after the title has been set to 0s.
         */
        void onCountDownTimerFinish();

        /**
         * end is true when all test students finished, and false when the 20-second delay ran out.
         */
        void onGetScoreDelayTimerFinish(boolean end);
    }
}
