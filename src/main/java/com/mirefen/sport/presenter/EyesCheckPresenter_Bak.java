/*
 * Runs a two-eye eyesight test on the given Display. A static block builds a 14-level chart of
 * scores and mark sizes. showE rotates and sizes the mark for one level, and receiveCode grades
 * each answer against the mark's rotation, then picks the next level or the eye's final score. A
 * countdown timer for each round shows the mark partway through and turns a timeout into a wrong
 * answer; after the left eye is scored, a second timer counts down before the right eye starts at
 * index 3. Shared state (result, currentIndex, count, left, right, requestCode) is reset by
 * startTest and again for each eye, and timer lengths follow Machine settings through
 * onValueChange.
 */
package com.mirefen.sport.presenter;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.EyeTagRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.project.EyesightCheckPro;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.SpeakUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.simple.eventbus.EventBus;

public class EyesCheckPresenter_Bak extends EyesCheckPresenter implements Machine.OnSaveValueChangeListener {
    private Context mContext;
    /**
     * Two-decimal format used to round each mark size before it is stored in tables[1].
     */
    static DecimalFormat df = new DecimalFormat("0.00");
    /**
     * 视力表：第0行为分数，第1行为对应的视标大小
     */
    public final static double[][] tables = new double[2][14];
    /**
     * 视标旋转角度对应的方向
     */
    public static final Map<Integer, String> RESULT_MAP;
    static {
        double perimeter = 0.0002908882086657216; // 1分视角对应的弧度
        double d = Math.tan(perimeter);
        int i = 0;
        // Fourteen steps, ss = -3..10, fill columns 0..13, so index 0 holds the highest score with
        // the smallest mark and index 13 the lowest score with the largest mark.
        for (int ss = -3; ss <= 10; ss++) {  // -3 to 10
            double value = ss * 0.10;// a值
            double a = 5.0 - value;// 对应分数
            // The mark grows by 10^(ss/10) per step: ss = 0 gives sw = 1, f = tan(d) * 25000 ≈
            // 7.27 and score 5.0 at index 3; ss = 10 gives score 4.0 with f ≈ 72.72; ss = -3 gives
            // 5.3 with f ≈ 3.64.
            double sw = Math.pow(10.0, value);
            double f = Math.tan(sw * d) * 25000.0;// 视标大小
            System.out.println("分数:"+ a + ",a:" + sw + ",视标大小:" + df.format(f));

            tables[0][i] = a;
            // The value goes through format and parse, so tables[1] keeps the same rounded size
            // that is printed.
            tables[1][i] = Double.parseDouble(df.format(f));

            i++;
        }

        for (int a = 0; a < tables[0].length; a++) {
            System.out.println(tables[0][a]+":"+tables[1][a]);
        }

        // The keys are exactly the four rotations showE can set (random 1..4 times 90), so every
        // shown mark has a direction entry; 360 rather than 0 stands for the rightward mark.
        Map<Integer, String> map = new HashMap<>(4);
        map.put(270, "上");
        map.put(90, "下");
        map.put(180, "左");
        map.put(360, "右");
        RESULT_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Equals 14, the number of chart columns.
     */
    protected final int maxLevel = tables[0].length;
    // 右眼准备倒计时（毫秒）
    private long mRightEyeReadyTime = 17000;
    // 视标显示倒计时（毫秒）
    private long mSightingMarkShowTime = 12000;



    protected int degrees = 0;
    protected EyesCheckPresenter_Bak.DelayCountDownTimer delayCountDownTimer;
    protected EyesCheckPresenter_Bak.RightEyeReadyCountDownTimer rightEyeReadyCountDownTimer;
    /**
     * Starting at 1 means the very first mark shown can never be rotated 90 degrees.
     */
    protected int random = 1;// 记录上次方向
    // 当前视标的作答次数
    protected int count = 1;
    // 是否打开测试
    protected boolean isTest = false;
    // 各级测试结果 1：正确，-1：错误，0：未作答
    protected int[] result = new int[tables[0].length];
    // 当前测试的索引
    private int currentIndex;
    // 本次左眼测试结果
    private double left;
    // 本次右眼测试结果
    private double right;
    // 请求码，每次显示视标时递增
    public int requestCode = 0;
    /**
     * The same text is both spoken and written to tvTime when a test ends.
     */
    public String testFinish = "测试结束";

    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    EyeTagRecyclerViewAdapter mAdapter;

    /**
     * Filled once in init from the constructor's Display; updateESize divides its pixel counts by
     * the configured physical screen size.
     */
    DisplayMetrics dm;
    // 上次提示请求码不匹配的时间
    long errorTime;
    @BindView(R.id.layout)
    RelativeLayout layout;
    private AssetManager mAssetManager = null;
    private double mmToDp;

    /**
     * Removes itself before anything else so it runs once; a round starts only if ll already has a
     * non-zero height, so sizing and rotation act on a laid-out view.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            if (ll.getHeight() > 0) {
                startDelayCountDownTimer();
            }
        }
    };


    public EyesCheckPresenter_Bak(Context outerContext, Display display) {
        super(outerContext, display);
        this.mContext = outerContext;
        // Both constructors must call init, since it is the only place dm is set and updateESize
        // reads it.
        init(display);
    }

    public EyesCheckPresenter_Bak(Context outerContext, Display display, AssetManager assetManager) {
        super(outerContext, display);
        this.mAssetManager = assetManager;
        this.mContext = outerContext;
        init(display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("xxx5", "-----------------eye onCreate");
        setContentView(R.layout.layout_e);
        ButterKnife.bind(this);
        Log.i("xxx5", "-----------------ll:" + ll + ",layout:" + layout + "," + this);
        EventBus.getDefault().register(this);
        // The adapter gets the whole chart; showE later passes it the current level.
        mAdapter = new EyeTagRecyclerViewAdapter(tables);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();


        // Registers with the EyesightCheckPro singleton, which receives request codes and score
        // callbacks; startTest repeats this registration.
        EyesightCheckPro.getInstance().setEyesCheckPresenter(this);
        // Shows the index-3 mark (score 5.0) as the idle display; this also advances requestCode.
        showE(3);
        tvRemark.setText("左眼:");
        Machine.getInstance().addOnSaveValueChangeListener("key_eyes_split_time", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_sighting_mark_show_time", getClass().getSimpleName(), this);
        // The listeners fire only on later changes, so both keys are applied once here to load the
        // current Machine values into the timer lengths.
        onValueChange("key_sighting_mark_show_time");
        onValueChange("key_eyes_split_time");
    }

    @Override
    public void onValueChange(String key) {
        switch (key) {
            case "key_eyes_split_time":
                // Settings are in seconds plus 2000 ms, e.g. eyesSplitTime 15 gives 17000 ms;
                // other keys are ignored. Only timers created afterwards use a new value, because
                // a timer keeps its length until closeTimer drops it.
                mRightEyeReadyTime = Machine.getInstance().eyesSplitTime * 1000 + 2000;
                break;
            case "key_sighting_mark_show_time":
                // Example: sightingMarkShowTime 10 gives 12000 ms; DelayCountDownTimer shows the
                // mark when the remaining whole seconds reach 10, giving about two seconds of lead
                // time and then ten seconds to answer.
                mSightingMarkShowTime = Machine.getInstance().sightingMarkShowTime * 1000 + 2000;
                break;
        }
    }


    @Override
    public void showE(int level) {
        int random2 = 0;
        // Draws 1..4 again while the draw equals the last direction, so two marks in a row never
        // share a rotation.
        do {
            random2 = new Random().nextInt(4) + 1;
            // 方向不能与上次相同
        } while (random2 == random);
        random = random2;
        // The rotation must be set before updateESize, which reads it to decide whether width and
        // height swap.
        ll.setRotation(random * 90);

        updateESize(tables[1][level]);
        ll.invalidate();
        tvLevel.setText(tables[0][level] + "," + ll.getRotation() + "度," + RESULT_MAP.get((int) ll.getRotation()) + ",level:" + level);
        mAdapter.update(level);
        // Each new mark gets a fresh request code sent out through EyesightCheckPro; receiveCode
        // rejects answers that carry an older code.
        EyesightCheckPro.getInstance().updateScoreCommand(++requestCode);
    }

    /**
     * 开始计时，计时中显示视标，并取消上一次计时
     *
     */
    @Override
    public void startDelayCountDownTimer() {
        // Once created, the timer is only cancelled and restarted with the length it was built
        // with; closeTimer nulls it so the next round builds one from the current
        // mSightingMarkShowTime.
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        } else {
            delayCountDownTimer = new EyesCheckPresenter_Bak.DelayCountDownTimer(mSightingMarkShowTime, 1000);
        }
        delayCountDownTimer.start();
    }

    /**
     * 关闭计时器
     */
    @Override
    public void closeTimer() {
        // Reports test state 0 even when no timer is running; every graded answer passes through
        // here.
        EyesightCheckPro.getInstance().setTestState(0);
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
            delayCountDownTimer = null;
        }
        if (rightEyeReadyCountDownTimer != null) {
            rightEyeReadyCountDownTimer.cancel();
            rightEyeReadyCountDownTimer = null;
        }
    }

    private void init(Display display) {
        dm = new DisplayMetrics();
        display.getMetrics(dm);

    }

    public void updateESize(double size) {
        Log.i("xxx5", "----updateESize:" + size);
        // x and y only feed the log; the layout uses the rounded-up x1 and y1.
        int x = (int) (dm.widthPixels / (Machine.getInstance().eyeScreenWide * 10.0F) * size);
        int y = (int) (dm.heightPixels / (Machine.getInstance().eyeScreenHeight * 10.0F) * size);

        Log.i("xxx5", "----e ssize w:" + x + ",h:" + y);

        Log.i("xxx56", "------eyeScreenWide:" + Machine.getInstance().eyeScreenWide + ",eyeScreenWide / dm.widthPixels:" + Machine.getInstance().eyeScreenWide / dm.widthPixels + ",eyeScreenWide / dm.widthPixels * (size / 10.0):" + Machine.getInstance().eyeScreenWide / dm.widthPixels * (size / 10.0));
        Log.i("xxx56", "------eyeScreenHeight:" + Machine.getInstance().eyeScreenHeight + ",eyeScreenWide / dm.heightPixels:" + Machine.getInstance().eyeScreenHeight / dm.heightPixels + ",eyeScreenWide / dm.heightPixels * (size / 10.0):" + Machine.getInstance().eyeScreenWide / dm.heightPixels * (size / 10.0));

        // Pixels per size unit times the mark size, rounded up: widthPixels 1080 and eyeScreenWide
        // 54 give 1080 / 540 = 2, so size 7.27 becomes ceil(14.54) = 15.
        int x1 = (int) Math.ceil(dm.widthPixels / (Machine.getInstance().eyeScreenWide * 10.0F) * size);
        int y1 = (int) Math.ceil(dm.heightPixels / (Machine.getInstance().eyeScreenHeight * 10.0F) * size);
        Log.i("xxx56", "-------2 x1:"+x1);
        Log.i("xxx56", "-------2 x2:" + y1);
        Log.i("xxx56", "------3 x1:"+x1);
        Log.i("xxx56", "------3 x2:" + y1);

        ViewGroup.LayoutParams params = ll.getLayoutParams();
        // Rotation is applied after layout, so at 90 or 270 degrees the view's width takes the
        // vertical figure and its height the horizontal one, matching the axes the rotated mark
        // ends up on.
        if (ll.getRotation() == 270 || ll.getRotation() == 90) {
            params.width = y1;
            params.height = x1;
        } else {
            params.width = x1;
            params.height = y1;
        }

        ll.setLayoutParams(params);

    }


    /**
     * 根据编码显示对应级别的视标
     */
    public void receiveCodex(int code) {
        // Expects codes 8..21, mapping code 8 to level 0 and code 21 to level 13.
        showE(code - 8);
    }

    int testE = 0, testX = 0;
    int angle = 0;
    boolean isTimeOut = false;
    @Override
    public void receiveCode(int index, int id) {
        isTimeOut = false;
        // Answers are ignored unless a test is running; startTest sets isTest, and the final score
        // and cancelTest clear it.
        if (!isTest) {
            return;
        }

        // Answers for an earlier mark are dropped without grading; elapsedRealtime limits the
        // spoken mismatch hint to once per 2000 ms and is unaffected by wall-clock changes.
        if (id != requestCode) {
            // 两秒报错一次
            if (SystemClock.elapsedRealtime() - errorTime > 2000) {
                SpeakUtils.broadcastHint("请求码不匹配");
                errorTime = SystemClock.elapsedRealtime();
            }
            return;
        }
        // Two sets of key codes (1–4 and 9/11/13/15) map onto the same four rotations; any other
        // index, including the -1 sent on timeout, gives angle -1, which never matches a rotation
        // and so counts as wrong.
        switch (index) {
            case 1:
                angle = 270;
                break;
            case 2:
                angle = 180;
                break;
            case 3:
                angle = 90;
                break;
            case 4:
                angle = 360;
                break;
            case 11:
                angle = 180;
                break;
            case 9:
                angle = 270;
                break;
            case 13:
                angle = 360;
                break;
            case 15:
                angle = 90;
                break;
            default:
                angle = -1;
                isTimeOut = true;
                break;
        }


        // Stops both timers before grading; every branch that goes on with the test restarts the
        // delay timer, building a fresh one.
        closeTimer();
        // getRotation returns a float, and the difference is zero only when the key's direction
        // equals the shown mark's rotation.
        if (angle - ll.getRotation() == 0) { // 检测到正确
            SpeakUtils.broadcastHint("正确");
            Log.i("xxx56", "----broadcastHint 正确");
            result[currentIndex] = 1;
            count = 1;
        } else { //检测到错误
            SpeakUtils.broadcastHint("错误");
            Log.i("xxx56", "----broadcastHint 错误");
            Log.i("xxx56", "---error currentIndex:"+(currentIndex)+",error count:"+count);
            // Tries per level: indexes 0..2 allow three (count 1→2→3, recorded wrong on the third
            // miss), 3..7 allow two, and 8 and above allow one. A retry keeps currentIndex, and
            // the next showE picks a new direction.
            if (currentIndex <= 2) { // 5.3~5.1 最多作答三次
                if (count <= 2) {
                    count++;
                    startDelayCountDownTimer();
                    Log.i("xxx56", "---错误，测试第二次");
                    Log.i("xxx56", "---error 5.1~5.3 return");
                    return;
                }
                Log.i("xxx56", "---error 5.1~5.3 end");
            } else if (currentIndex <= 7) { // 5.0~4.6 最多作答两次
                if (count == 1) {
                    count = 2;
                    startDelayCountDownTimer();
                    Log.i("xxx56", "---错误，测试第二次");
                    Log.i("xxx56", "---error 4.6~5.0 return");
                    return;
                }
            }
            Log.i("xxx56", "---error end");
            // Only the final miss at a level is recorded; count resets for the next level.
            result[currentIndex] = -1;
            count = 1;
        }


        Log.i("xxx56", "----result[0] != 0:"+(result[0] != 0));
        // Once the hardest level (index 0) has any result, the eye is finished, scored at the
        // lowest correctly answered index, or at index 0 when none was correct.
        if (result[0] != 0) { // 最高一级已作答
            Log.i("xxx56", "----result[0] is not 0");
            int index3 = 0;
            for (int i = 0; i < tables[0].length; i++) {
                if (result[i] == 1) {
                    index3 = i;
                    break;
                }
            }
            Log.i("xxx56", "----result[0] is not 0,index:"+(index3)+",left:"+left+",right:"+right+",right != 0:"+(right != 0.0)+",--right- 0:"+(right- 0 ==0)+"");
            // Every chart score lies between 4.0 and 5.3, so left stays 0 only until the left eye
            // is scored; a zero here means this result is the left eye's.
            if (left == 0) {
                left = tables[0][index3];
                Log.i("xxx56", "---左眼，left:"+left);
                SpeakUtils.broadcastHint("左眼:" + left);
                EyesightCheckPro.getInstance().onCallBackScore("左眼:" + left,1);
                // With the left eye done, the right-eye wait begins and isTest stays true.
                readyTestRightEyes();
            } else {
                right = tables[0][index3];
                Log.i("xxx56", "---右眼，right:"+right+","+testFinish);
                // Marks the ProIml registered under the current single-test client as finished, if
                // there is one, then ends the test and reports state 4.
                ProIml proIml = ((ProIml) ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId));
                if (proIml != null) {
                    proIml.setFinished(true);
                }
                isTest = false;
                String score = "左眼:" + left + ",右眼:" + right;
                tvRemark.setText(score);
                EyesightCheckPro.getInstance().onCallBackScore(score,0);
                SpeakUtils.broadcastHint(testFinish);
                tvTime.setText(testFinish);
                EyesightCheckPro.getInstance().setTestState(4);
            }
            return;
        }
        // 最低一级已作答
        if (result[result.length - 1] != 0) {
            // When the easiest level (index 13, score 4.0) has a result, the eye also finishes;
            // index3 starts at that last index and the backward scan moves it only where a chart
            // score equals 1.
            int index3 =  tables[0].length - 1;
            for (int i = tables[0].length - 1; i >= 0; i--) {
                if (tables[0][i] == 1) {
                    index3 = i;
                    break;
                }
            }
            if (left == 0) { // 左眼测试
                left = tables[0][index3];
                SpeakUtils.broadcastHint("左眼:" + left);
                EyesightCheckPro.getInstance().onCallBackScore("左眼:" + left,1);
                readyTestRightEyes();
            } else if (right == 0) {
                right = tables[0][index3];
                ProIml proIml = ((ProIml) ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId));
                if (proIml != null) {
                    proIml.setFinished(true);
                }
                isTest = false;
                String score = "左眼:" + left + ",右眼:" + right;
                tvRemark.setText(score);
                EyesightCheckPro.getInstance().onCallBackScore(score,0);
                SpeakUtils.broadcastHint(testFinish);
                tvTime.setText(testFinish);
                EyesightCheckPro.getInstance().setTestState(4);
            }
            return;
        }

        // maxIndex becomes the lowest correctly answered index (smallest mark passed) and minIndex
        // the highest missed index (largest mark failed); with none found they stay at the last
        // index and at 0.
        int maxIndex = result.length - 1;
        int minIndex = 0;
        for (int i = result.length - 1; i >= 0; i--) {
            if (result[i] == -1) {
                minIndex = i;
                break;
            }
        }
        for (int i = 0; i < result.length; i++) {
            if (result[i] == 1) {
                maxIndex = i;
                break;
            }
        }

        Log.i("xxx56", "---maxIndex:"+maxIndex+",minIndex："+minIndex);
        Log.i("xxx56", "getResultString() " + getResultString());
        // A pass and a miss at neighbouring levels. Here minIndex 0 means no miss at all, since
        // index 0 was handled above, so passes at 3, 2 and 1 lead to index 0; maxIndex at the end
        // means only index 12 was missed, so index 13 is tried.
        if (maxIndex - minIndex == 1) {
            if (minIndex == 0) {
                currentIndex = minIndex;
                Log.i("xxx56", "---下一个currentIndex = minIndex，currentIndex："+currentIndex+",result[currentIndex]:"+result[currentIndex]);
                startDelayCountDownTimer();
                SpeakUtils.broadcastHint("下一个");
            } else if (maxIndex == result.length - 1) {
                currentIndex = maxIndex;
                Log.i("xxx56", "---下一个 currentIndex = maxIndex，currentIndex："+currentIndex+",result[currentIndex]:"+result[currentIndex]);
                startDelayCountDownTimer();
                SpeakUtils.broadcastHint("下一个");
            } else {
                // Otherwise the boundary is found: e.g. a miss at index 4 and a pass at index 3
                // score the eye tables[0][3] = 5.0.
                if (left == 0) {
                    left = tables[0][maxIndex];
                    SpeakUtils.broadcastHint("左眼:" + left);
                    EyesightCheckPro.getInstance().onCallBackScore("左眼:" + left,1);
                    readyTestRightEyes();
                } else {
                    if (right == 0) {
                        right = tables[0][maxIndex];
                        ProIml proIml = ((ProIml) ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId));
                        if (proIml != null) {
                            proIml.setFinished(true);
                        }
                        isTest = false;
                        String score = "左眼:" + left + ",右眼:" + right;
                        tvRemark.setText(score);
                        EyesightCheckPro.getInstance().onCallBackScore(score,0);
                        SpeakUtils.broadcastHint(testFinish);
                        tvTime.setText(testFinish);
                        EyesightCheckPro.getInstance().setTestState(4);
                    }
                }
            }
        } else if (maxIndex - minIndex != -1 && minIndex != 0) {
            Log.i("xxx56", "---没有对，下一个");
            if (maxIndex == result.length - 1) {
                currentIndex = minIndex + 1;
                Log.i("xxx56", "---没有对，下一个 currentIndex = minIndex + 1："+currentIndex+"");
            } else {
                currentIndex = maxIndex + 1;
                Log.i("xxx56", "---没有对，下一个 currentIndex = maxIndex + 1："+currentIndex+"");
            }
            Log.i("xxx56", "---没有对，下一个 currentIndex:"+currentIndex+",result:"+result[currentIndex]);
            startDelayCountDownTimer();
            SpeakUtils.broadcastHint("下一个");
        } else {
            // 向更高一级切换
            currentIndex = maxIndex - 1;
            Log.i("xxx56", "---下一个往左边，切换，currentIndex："+currentIndex+"");
            startDelayCountDownTimer();
            SpeakUtils.broadcastHint("下一个");
        }
    }

    @Override
    public String getResultString() {
        // Builds index_value pairs such as "0_0,1_0,2_0,3_1," for the log; 1 is correct, -1 wrong,
        // 0 unanswered.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            sb.append(i);
            sb.append("_");
            sb.append(result[i]);
            sb.append(",");
        }
        return sb.toString();
    }

    private void readyTestRightEyes() {
        tvRemark.setText("左眼:" + left);
        String readyRightTest = "准备右眼测试";
        SpeakUtils.broadcastHint(readyRightTest);
        tvTime.setText(readyRightTest);
        // Reused like the delay timer, so it keeps the length it was first built with until
        // closeTimer clears it, which the answer path has already done before this call.
        if (rightEyeReadyCountDownTimer != null) {
            rightEyeReadyCountDownTimer.cancel();
        } else {
            rightEyeReadyCountDownTimer = new EyesCheckPresenter_Bak.RightEyeReadyCountDownTimer(mRightEyeReadyTime, 1000);
        }
        // Hides the mark during the wait; DelayCountDownTimer shows it again when the right eye's
        // first round reaches its display second.
        ll.setVisibility(View.GONE);
        rightEyeReadyCountDownTimer.start();
    }

    private void startTestRightEyes() {
        Log.i("xxx56", "---开始右眼");
        count = 1;
        // Clears the left eye's results and restarts at index 3 (score 5.0); left, isTest and
        // requestCode carry over, so the next score is stored as the right eye's.
        result = new int[tables[0].length];
        currentIndex = 3;
        Log.i("xxx56", "---开始右眼：currentIndex:"+currentIndex+",count:"+count);
        startDelayCountDownTimer();
        SpeakUtils.broadcastHint(mContext.getString(R.string.msg_test_right_eye_start));
    }

    @Override
    public void startTest() {
        // The mark stays hidden until the round timer shows it.
        ll.setVisibility(View.GONE);
        tvRemark.setText("左眼:");
        Log.i("xxx5", "-----------------startTest setEyesCheckPresenter this:" + this);

        EyesightCheckPro.getInstance().setEyesCheckPresenter(this);
        Log.i("xxx56", "---开始测试");
        right = 0;
        left = 0;
        count = 1;
        // Restarts the request codes; the first showE from the timer makes the code 1.
        requestCode = 0;
        isTest = true;
        result = new int[tables[0].length];
        currentIndex = 3;
        // The left eye begins at index 3 (score 5.0).
        startDelayCountDownTimer();
    }

    @Override
    public void cancelTest() {
        tvRemark.setText("左眼:");
        right = 0;
        left = 0;
        count = 1;
        isTest = false;
        currentIndex = 3;
        // Puts the index-3 mark back as the idle display, which also advances requestCode.
        showE(currentIndex);
        // Checked before closeTimer nulls the timer, so the cancel hint is spoken only when a
        // round timer exists.
        if (delayCountDownTimer != null) {
            SpeakUtils.broadcastHint("测试已取消");
        }
        closeTimer();
        EyesightCheckPro.getInstance().setTestState(-1);
    }

    class DelayCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总计时长
         * @param countDownInterval 计时的时间间隔
         */
        public DelayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            SpeakUtils.broadcastHint("超时");
            // Passes the current request code with index -1, so a timeout always passes the code
            // check and is graded as a wrong answer, including retries.
            receiveCode(-1, requestCode);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // millisUntilFinished毫秒
            int second = (int) millisUntilFinished / 1000;
            // The cast truncates to whole seconds: with 12000 ms and a setting of 10, ticks near
            // 11999 and 10999 ms give 11 and then 10, showing the mark on the second tick, cutting
            // off pending speech and reporting state 2.
            if (second == Machine.getInstance().sightingMarkShowTime) { // 剩余秒数等于视标显示时间时显示视标
                showE(currentIndex);
                ll.setVisibility(View.VISIBLE);
                SpeakUtils.clear();
                EyesightCheckPro.getInstance().setTestState(2);
            }
        }
    }

    class RightEyeReadyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总计时长
         * @param countDownInterval 计时的时间间隔
         */
        public RightEyeReadyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The right eye's first round starts when the wait ends; closeTimer or cancelTest stop
            // this timer first.
            startTestRightEyes();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // millisUntilFinished毫秒
            int second = (int) millisUntilFinished / 1000;
            // With a split time of 13 s or less the spoken countdown starts at 5, otherwise at 10;
            // earlier seconds stay silent.
            if (Machine.getInstance().eyesSplitTime <= 13) {
                if (second <= 5) {
                    SpeakUtils.broadcastHint(String.valueOf(second));
                }
            } else if (second <= 10) {
                SpeakUtils.broadcastHint(String.valueOf(second));
            }
        }
    }

    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总计时长
         * @param countDownInterval 计时的时间间隔
         */
        public MyCountDownTimer( long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Steps through every level, moving on every fourth tick and wrapping to index 0 after
            // index 13.
            testX++;
            if (testX % 4 == 0) {
                testE++;
            }
            if (testE >= tables[0].length) {
                testE = 0;
            }
            showE(testE);
        }
    }

}
