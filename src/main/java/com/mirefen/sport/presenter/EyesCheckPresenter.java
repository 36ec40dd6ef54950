/*
 * Runs a two-eye visual acuity test on a presentation display. Each round shows an E mark at one
 * of 14 levels of a static score table and waits for a direction answer or a timeout. The
 * presenter then steps to a finer or coarser level until a failed level and a passed level bracket
 * the score. Control runs from startTest through DelayCountDownTimer ticks, which call showE, into
 * receiveCode, which grades the answer and either restarts the timer at the next level, records
 * the left eye and runs RightEyeReadyCountDownTimer into startTestRightEyes, or records the right
 * eye and ends. Test state, request codes and score callbacks are shared with the EyesightCheckPro
 * singleton, and timing and start-level settings are read from Machine.
 */
package com.mirefen.sport.presenter;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.EyeTagRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.project.EyesightCheckPro;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.ResourcesUtils;
import com.mirefen.sport.utils.SpeakUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.simple.eventbus.EventBus;

public class EyesCheckPresenter extends Presentation implements Machine.OnSaveValueChangeListener {
    /**
     * Two-decimal format used only to round the computed mark sizes in the static block.
     */
    static DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Row 0 holds scores from 5.3 at index 0 down to 4.0 at index 13. Row 1 holds the matching
     * mark sizes. A lower index means a smaller mark, so it is the harder level.
     */
    public final static double[][] tables = new double[2][14];
    /**
     * Direction codes sent by answers and drawn by showE: 1 up, 2 left, 3 down, 4 right.
     */
    public final static Map<Integer, String> RESULT_MAP;
    /**
     * Direction of the mark currently shown, from 1 to 4. Starting at 1 means the first mark drawn
     * is never "up", because showE always picks a direction different from this one.
     */
    protected int random = 1;
    /**
     * Number of correct answers in a row at the current level. Levels 0 to 2 need 3, levels 3 to 7
     * need 2 and higher levels need 1.
     */
    protected int count = 1;
    protected boolean isTest = false;
    /**
     * Outcome per level: 0 means not tested, 1 means passed and -1 means failed. It is replaced
     * with a fresh array for each eye.
     */
    protected int[] result = new int[tables[0].length];
    protected DelayCountDownTimer delayCountDownTimer;
    protected RightEyeReadyCountDownTimer rightEyeReadyCountDownTimer;
    /**
     * Raised by each showE. Answers carrying any other code are rejected, so a late reply to an
     * earlier mark cannot be graded against the new one.
     */
    public int requestCode = 0;
    public String testFinish = "测试结束";
    /**
     * Lead-in seconds before the mark appears. It is added to both configured durations in
     * onValueChange.
     */
    public int addSoundTime = 2;//秒
    public int tickCount = 0;
    /**
     * Time of the last spoken "request code mismatch" hint, used to throttle it.
     */
    long errorTime;
    int angle = 0;
    boolean isTimeOut = false;
    EyeTagRecyclerViewAdapter mAdapter;
    @BindView(R.id.iv_e)
    ImageView ivE;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.layout)
    RelativeLayout layout;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private Context mContext;
    private int currentIndex;
    /**
     * A value of 0 means the eye is not yet scored. Every score in the table is at least 4.0, so 0
     * cannot be a real result.
     */
    private double left;
    private double right;
    private long mSightingMarkShowTime;
    private long mRightEyeReadyTime;

    public EyesCheckPresenter(Context outerContext, Display display) {
        super(outerContext, display);
        this.mContext = outerContext;
    }

    static {
        // i runs from -3 to 10 while x runs from 0 to 13, so the score 5 - i*0.1 falls from 5.3 to
        // 4.0. The size grows by a factor of 10^(0.1) per level.
        for (int i = -3, x = 0; i < 11; i++, x++) {
            double s = 5 - i * 0.1;
            double a = Math.pow(10, i * 0.1);
            double d = Math.tan(Math.tan(0.0002908882086657216) * a) * 25000;
            System.out.println("分数:" + s + ",a:" + a + ",视标大小:" + df.format(d));
            tables[0][x] = s;
            // The size is stored after rounding to two decimals through df, not at full precision.
            tables[1][x] = Double.parseDouble(df.format(d));
        }
        for (int i = 0; i < tables[0].length; i++) {
            System.out.println(tables[0][i] + ":" + tables[1][i]);
        }
        Map<Integer, String> temp = new HashMap<>(4);
        temp.put(1, "上");
        temp.put(3, "下");
        temp.put(2, "左");
        temp.put(4, "右");
        RESULT_MAP = Collections.unmodifiableMap(temp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_e_jpg);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The adapter receives the whole table, and showE later highlights the current level
        // through update(index).
        mAdapter = new EyeTagRecyclerViewAdapter(tables);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        EyesightCheckPro.getInstance().setEyesCheckPresenter(this);
        // Draws a mark at the configured start level right away so the screen is not empty before
        // a test begins.
        showE(Machine.getInstance().eyeStartIndex);
        tvRemark.setText("左眼:");
        // value change
        Machine.getInstance().addOnSaveValueChangeListener("key_eyes_split_time", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_sighting_mark_show_time", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_eye_start_index", getClass().getSimpleName(), this);
        // Listeners fire only on later changes, so these calls load both durations once at start.
        // They are needed before any timer is built.
        onValueChange("key_sighting_mark_show_time");
        onValueChange("key_eyes_split_time");
    }

    /**
     * Dismissing releases what onCreate took; a presentation shown again is a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Machine.getInstance().removeOnSaveValueChangeListener("key_eyes_split_time", getClass().getSimpleName());
        Machine.getInstance().removeOnSaveValueChangeListener("key_sighting_mark_show_time", getClass().getSimpleName());
        Machine.getInstance().removeOnSaveValueChangeListener("key_eye_start_index", getClass().getSimpleName());
        // The singleton link is cleared only if it still points here, so a presenter registered
        // later keeps its link.
        if (EyesightCheckPro.getInstance().getEyesCheckPresenter() == this)
            EyesightCheckPro.getInstance().setEyesCheckPresenter(null);
        if (delayCountDownTimer != null)
            delayCountDownTimer.cancel();
        if (rightEyeReadyCountDownTimer != null)
            rightEyeReadyCountDownTimer.cancel();
    }

    @Override
    public void onValueChange(String key) {
        switch (key) {
            case "key_eyes_split_time":
                // Milliseconds, including the lead-in. For example, a split time of 5 seconds
                // gives 5000 + 2000 = 7000 ms.
                mRightEyeReadyTime = Machine.getInstance().eyesSplitTime * 1000 + addSoundTime * 1000;
                break;
            case "key_sighting_mark_show_time":
                mSightingMarkShowTime = Machine.getInstance().sightingMarkShowTime * 1000 + addSoundTime * 1000;
                break;
            case "key_eye_start_index":
                // A new start level is only redrawn while no test is running, so a changed setting
                // cannot swap the mark mid-test.
                if (EyesightCheckPro.getInstance().getTestState() == ProIml.Status.FREE)
                    showE(Machine.getInstance().eyeStartIndex);
                break;
        }
    }

    /**
     * Shows the mark for the given level with a new random direction, then raises requestCode and
     * pushes it to EyesightCheckPro. Answers must echo that code.
     */
    public void showE(int index) {
        int x;
        // Rerolls until the direction differs from the previous one, so two marks in a row never
        // face the same way.
        do {
            x = new Random().nextInt(4) + 1;
        } while (x == random);
        random = x;

        // The drawable name is "e", then the score without its dot, then the direction. For
        // example, index 3 has score 5.0, and with direction 2 the name is "e502".
        String name = "e" + String.valueOf(tables[0][index]).replace(".", "") + random;
        XLog.i("show e name:" + name + ",random:" + random);
        // set name to imageview src
        int drawable = ResourcesUtils.getDrawableId(MyApplication.getContext(), name);
        ivE.setBackgroundResource(drawable);
        // 终端显示
        tvLevel.setText(tables[0][index] + "," + 90 * random + "度," + RESULT_MAP.get(random) + ",level:" + index);
        mAdapter.update(index);
        // 更新当前请求码
        EyesightCheckPro.getInstance().updateScoreCommand(++requestCode);
    }

    /**
     * 开始倒计时
     */
    public void startDelayCountDownTimer() {
        tickCount = 0;//置零
        // A timer keeps the duration it was built with, so an existing one is only restarted.
        // closeTimer nulls it, and receiveCode calls closeTimer before each new level, so later
        // levels get a timer with the current mSightingMarkShowTime.
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        } else {
            delayCountDownTimer = new DelayCountDownTimer(mSightingMarkShowTime, 1000);
        }
        delayCountDownTimer.start();
    }

    /**
     * 关闭定时器
     */
    public void closeTimer() {
        // The state is set to PAUSE while grading. The DelayCountDownTimer tick sets it back to
        // TESTING once the next mark appears.
        EyesightCheckPro.getInstance().setTestState(ProIml.Status.PAUSE);
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
            delayCountDownTimer = null;
        }
        if (rightEyeReadyCountDownTimer != null) {
            rightEyeReadyCountDownTimer.cancel();
            rightEyeReadyCountDownTimer = null;
        }
    }

    /**
     * @param code angle
     */
    public void receiveCode(int code, int requestCode) {
        isTimeOut = false;
        // Answers that arrive outside a running test are ignored, including after the right eye
        // has finished.
        if (!isTest) {
            XLog.i("is not test, return");
            return;
        }
        // 不匹配 请求码
        if (requestCode != this.requestCode) {
            // The spoken mismatch hint plays at most once per 2 seconds, and the answer is still
            // dropped.
            if (SystemClock.elapsedRealtime() - errorTime > 2000) {
                SpeakUtils.broadcastHint("请求码不匹配");
                errorTime = SystemClock.elapsedRealtime();
            }
            XLog.i("request code not match, return");
            return;
        }

        // Timeouts pass -1, which has no entry, so no direction is spoken for them.
        String output = RESULT_MAP.get(code);
        if (output != null)
            SpeakUtils.broadcastHint(output);
        angle = code;
        // A negative code is only ever a timeout, and it can never equal random, so a timeout is
        // graded as wrong.
        isTimeOut = angle < 0;
        XLog.i("---currentIndex:" + currentIndex + ",count:" + count + ",code:" + code + ",random:" + random);
        closeTimer();
        // 返回结果和随机数相同，才进行 加或减
        if (angle == random) {
            SpeakUtils.broadcastHint("正确");
            XLog.i("is ok");
            // A correct answer that still needs more passes at this level returns early. It
            // restarts the timer at the same level, and showE shows a new direction.
            if (currentIndex <= 2) {
                if (count < 3) {
                    count++;
                    startDelayCountDownTimer();
                    return;
                } else {
                    result[currentIndex] = 1;
                    count = 1;
                }
            } else if (currentIndex <= 7) {
                if (count < 2) {
                    count++;
                    startDelayCountDownTimer();
                    return;
                } else {
                    result[currentIndex] = 1;
                    count = 1;
                }
            } else {
                result[currentIndex] = 1;
                count = 1;
            }

        } else {
            XLog.i("is error");
            SpeakUtils.broadcastHint("错误");
            // A single wrong answer fails the level at once and clears any correct answers counted
            // so far at it.
            result[currentIndex] = -1;
            count = 1;
        }
        // 各种位置的处理 方案
        if (result[0] != 0) {
            int index = 0;
            for (int i = 0; i < result.length; i++) {
                if (result[i] == 1) {
                    index = i;
                    break;
                }
            }
            // A left value of 0 means this result belongs to the left eye. Otherwise it is the
            // right eye, and the test finishes.
            if (left == 0) {
                left = tables[0][index];
                String message = "左眼:" + left;
                SpeakUtils.broadcastHint(message);
                EyesightCheckPro.getInstance().onCallBackScore(message, 1);
                //准备测试右边
                readyTestRightEyes();
            } else {
                right = tables[0][index];
                // 解除占用
                ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                if (proIml != null)
                    proIml.setFinished(true);
                isTest = false;
                String res = "左眼:" + left + ",右眼:" + right;
                tvRemark.setText(res);
                EyesightCheckPro.getInstance().onCallBackScore(res, 0);
                SpeakUtils.broadcastHint(testFinish);
                tvTime.setText(testFinish);
                EyesightCheckPro.getInstance().setTestState(ProIml.Status.END);
            }
        } else if (result[result.length - 1] != 0) {
            int index = tables[0].length - 1;
            for (int i = result.length - 1; i >= 0; i--) {
                if (result[i] == 1) {
                    index = i;
                    break;
                }
            }
            if (left == 0) {
                left = tables[0][index];
                SpeakUtils.broadcastHint("左眼:" + left);
                EyesightCheckPro.getInstance().onCallBackScore("左眼:" + left, 1);
                //准备测试右边
                readyTestRightEyes();
            } else if (right == 0) {
                right = tables[0][index];
                // 解除占用
                ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                if (proIml != null)
                    proIml.setFinished(true);
                isTest = false;
                String res = "左眼:" + left + ",右眼:" + right;
                tvRemark.setText(res);
                EyesightCheckPro.getInstance().onCallBackScore(res, 0);
                SpeakUtils.broadcastHint(testFinish);
                tvTime.setText(testFinish);
                EyesightCheckPro.getInstance().setTestState(ProIml.Status.END);
            }
        } else {
            // min is the highest failed index, defaulting to 0, and max is the lowest passed
            // index, defaulting to the last. Because both end levels are untested here, min 0
            // means nothing has failed yet and max at the last index means nothing has passed yet.
            int min = 0, max = tables[0].length - 1;
            for (int i = result.length - 1; i >= 0; i--) {
                if (result[i] == -1) {
                    min = i;
                    break;
                }
            }
            for (int j = 0; j < result.length; j++)
                if (result[j] == 1) {
                    max = j;
                    break;
                }
            // Adjacent levels bracket the score. When both are real results, the eye scores
            // tables[0][max]. For example, from start 5, passing 5 moves to 4, and failing 4 gives
            // min 4 and max 5, so the score is tables[0][5]. When one side is only a default, the
            // remaining end level is tested first.
            if (max - min == 1) {
                if (min == 0) {
                    currentIndex = min;
                    startDelayCountDownTimer();
                    SpeakUtils.broadcastHint("下一个");
                } else if (max == result.length - 1) {
                    currentIndex = max;
                    startDelayCountDownTimer();
                    SpeakUtils.broadcastHint("下一个");
                } else {
                    if (left == 0) {
                        left = tables[0][max];
                        SpeakUtils.broadcastHint("左眼:" + left);
                        EyesightCheckPro.getInstance().onCallBackScore("左眼:" + left, 1);
                        //准备测试右边
                        readyTestRightEyes();
                    } else if (right == 0) {
                        right = tables[0][max];
                        // 解除占用
                        ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                        if (proIml != null)
                            proIml.setFinished(true);
                        isTest = false;
                        String res = "左眼:" + left + ",右眼:" + right;
                        tvRemark.setText(res);
                        EyesightCheckPro.getInstance().onCallBackScore(res, 0);
                        SpeakUtils.broadcastHint(testFinish);
                        tvTime.setText(testFinish);
                        EyesightCheckPro.getInstance().setTestState(ProIml.Status.END);
                    }
                }
            } else if (max - min == -1 || min == 0) {
                currentIndex = max - 1;
                startDelayCountDownTimer();
                SpeakUtils.broadcastHint("下一个");
            } else {
                // After only fails, the next level is one step coarser. For example, failing start
                // level 5 moves to level 6.
                if (max == result.length - 1) {
                    currentIndex = min + 1;
                } else {
                    currentIndex = max + 1;
                }
                startDelayCountDownTimer();
                SpeakUtils.broadcastHint("下一个");
            }
        }

    }

    public String getResultString() {
        // Builds a list of "index_outcome," pairs such as "0_0,1_1,", with a trailing comma.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            buffer.append(i).append("_").append(result[i]).append(",");
        }
        return buffer.toString();
    }

    /**
     * 准备测试右边, 左边的分数确定
     */
    private void readyTestRightEyes() {
        // 设置汇报左眼 测试完成
        tvRemark.setText("左眼:" + left);
        String message = "准备右眼测试";
        SpeakUtils.broadcastHint(message);
        tvTime.setText(message);
        // The timer is normally null here, because receiveCode already called closeTimer, so a new
        // one is built with the current mRightEyeReadyTime.
        if (rightEyeReadyCountDownTimer != null) {
            rightEyeReadyCountDownTimer.cancel();
        } else {
            rightEyeReadyCountDownTimer = new RightEyeReadyCountDownTimer(mRightEyeReadyTime, 1000);
        }
        // The mark is hidden during the pause, and it shows again only when the next
        // DelayCountDownTimer reaches its lead-in tick.
        ivE.setVisibility(View.GONE);
        // 开始准备测试 右眼
        rightEyeReadyCountDownTimer.start();
    }

    /**
     * 开始测试右眼, 左边的分数确定
     */
    private void startTestRightEyes() {
        // isTest and left are kept, so the next finished grading goes to the right-eye branch.
        count = 1;
        tvTime.setText("");
        result = new int[tables[0].length];
        currentIndex = Machine.getInstance().eyeStartIndex;
        startDelayCountDownTimer();
        SpeakUtils.broadcastHint(mContext.getString(R.string.msg_test_right_eye_start));
    }

    /**
     * 开始测试
     */
    public void startTest() {
        ivE.setVisibility(View.GONE);
        tvRemark.setText("左眼:");
        tvTime.setText("");
        EyesightCheckPro.getInstance().setEyesCheckPresenter(this);
        // Both scores are reset to 0 so the first finished grading is stored as the left eye.
        right = 0;
        left = 0;
        count = 1;
        // The code restarts at 0, and the first mark shown by the timer raises it to 1.
        requestCode = 0;
        isTest = true;
        result = new int[tables[0].length];
        currentIndex = Machine.getInstance().eyeStartIndex;
        startDelayCountDownTimer();
    }

    /**
     * 取消测试
     */
    public void cancelTest() {
        XLog.i("cancel test");
        tvRemark.setText("左眼:");
        right = 0;
        left = 0;
        count = 1;
        isTest = false;
        currentIndex = Machine.getInstance().eyeStartIndex;
        // Redraws the start level, which also raises requestCode, so any answer still in flight is
        // rejected.
        showE(currentIndex);
        // A non-null delay timer means the test had not reached closeTimer, so the hint must be
        // checked before closeTimer nulls the timer.
        if (delayCountDownTimer != null)
            SpeakUtils.broadcastHint("测试已取消");
        // closeTimer sets PAUSE, and the next line overrides it with FREE.
        closeTimer();
        EyesightCheckPro.getInstance().setTestState(ProIml.Status.FREE);
    }

    /**
     * 展示一些提示信息
     *
     * @param info
     */
    public void showInfo(String info) {
        tvTime.setText(info);
    }

    /**
     * 单个视力 表检测 延时
     */
    class DelayCountDownTimer extends CountDownTimer {

        public DelayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            XLog.i("time out");
            SpeakUtils.broadcastHint("超时");
            // The current requestCode is passed so the timeout passes the match check and is
            // graded as a wrong answer.
            receiveCode(-1, requestCode);
            tickCount = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks are about a second apart, and the mark appears once tickCount reaches
            // addSoundTime. This leaves roughly the configured show time before onFinish.
            if (tickCount == addSoundTime) {
                //开始显示视标
                showE(currentIndex);
                ivE.setVisibility(View.VISIBLE);
                // 清除语音缓存
                SpeakUtils.clear();
                // 开始进入语音播报中
                EyesightCheckPro.getInstance().setTestState(ProIml.Status.TESTING);
            }
            tickCount++;
        }
    }

    /**
     * 右眼测试准备倒计时
     */
    class RightEyeReadyCountDownTimer extends CountDownTimer {

        public RightEyeReadyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 开始测试右眼
            startTestRightEyes();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The local count shadows the answer counter field. The cast applies before the
            // division, so 4300 ms gives 4.
            int count = (int) millisUntilFinished / 1000;
            // Splits of 13 seconds or less count down aloud from 5, and longer splits count down
            // from 10.
            if (Machine.getInstance().eyesSplitTime <= 13) {// 间隔不超过13秒时，只播报5以内
                if (count <= 5) {
                    // 开始广播
                    SpeakUtils.broadcastHint(String.valueOf(count));
                }
            } else if (count <= 10) {
                // 开始广播
                SpeakUtils.broadcastHint(String.valueOf(count));
            }
        }
    }

}
