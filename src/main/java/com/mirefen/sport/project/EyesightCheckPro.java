/*
 * Links an eyesight-check device to an EyesCheckPresenter through a shared instance. Score
 * requests carry a request-code byte, which updateScoreCommand replaces. Each eye-check packet
 * received while TESTING is acknowledged. Its code, plus a request code when present, goes to the
 * presenter, which reports results back through onCallBackScore. Codes posted on the EventBus
 * under tag_key_code reach the presenter the same way once setEyesCheckPresenter has registered
 * the instance. getCodeMsg maps result codes to localized labels.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.presenter.EyesCheckPresenter;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SpeakUtils;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class EyesightCheckPro extends Prostate {

    EyesCheckPresenter mEyesCheckPresenter;
    private long errorTime;

    /**
     * Created when the class loads. The public constructor still allows separate instances, which
     * getInstance does not return.
     */
    private static EyesightCheckPro instance = new EyesightCheckPro();

    public static EyesightCheckPro getInstance() {
        if (instance == null)
            instance = new EyesightCheckPro();
        return instance;
    }

    public EyesCheckPresenter getEyesCheckPresenter() {
        return mEyesCheckPresenter;
    }

    public void setEyesCheckPresenter(EyesCheckPresenter eyesCheckPresenter) {
        mEyesCheckPresenter = eyesCheckPresenter;
        // Registration happens only here, so tag_key_code events reach this object only after a
        // presenter has been set.
        EventBus.getDefault().register(this);
    }

    public static final String CODE_NORMAL = "0";// 正常
    public static final String CODE_UP_1 = "1";
    public static final String CODE_DOWN_1 = "-1";
    public static final String CODE_OTHER = "2";// 其余问题
    public static final String CODE_UNCHECK = "9";// 未检测

    /**
     * Filled in the static block from the application context, so MyApplication.getContext() must
     * already be usable when this class is first loaded.
     */
    private static Map<String, String> map = new HashMap<>();

    static {
        map.put(CODE_NORMAL, MyApplication.getContext().getString(R.string.ui_normal));
        map.put(CODE_UP_1, MyApplication.getContext().getString(R.string.ui_up1));
        map.put(CODE_DOWN_1, MyApplication.getContext().getString(R.string.ui_down1));
        map.put(CODE_OTHER, MyApplication.getContext().getString(R.string.ui_other));
        map.put(CODE_UNCHECK, MyApplication.getContext().getString(R.string.ui_un_check));
    }


    public EyesightCheckPro() {
    }

    @Override
    public void init() {
        super.init();
        // The initial score request carries request code 0.
        scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte)targetId, new byte[]{(byte) 0});
    }

    public void updateScoreCommand( int requestCode) {
        // The code is cast to one byte, so 300 is sent as 300 & 0xFF = 44.
        scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte)targetId, new byte[]{(byte) requestCode});
    }

    @Override
    public void dealData(Command command) {
        if (command.getCmd() == CMD.Data_Eye_Check_Score) {
            if (isFinish || viewIml == null)
                return;

            // Packets arriving outside TESTING are dropped without an ack.
            if (state == Status.TESTING) {
                ackCount.incrementAndGet();

                byte[] data = command.getData();
                // A one-byte packet forwards only the code, and the presenter gets request code 0.
                // Longer packets need a first byte of 1–4, with the second byte as the request
                // code. Any other first byte is spoken as unrecognized and logged.
                if (data.length == 1)
                    receiveCode(data[0]);
                else {
                    switch (data[0]) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            receiveCode(data[0], data[1]);
                            break;
                        default:
                            SpeakUtils.broadcastHint("未识别的代码:" + data[0]);
                            XLog.i("------eye result error:" + data[0]);
                            break;
                    }
                    return;
                }

            }

        } else
            super.dealData(command);
    }


    @Override
    public void sendCommend() {
        if (ackCount.get() > 0) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
            ackCount.decrementAndGet();
            return;
        }
        switch (state) {
            // PAUSE holds until Machine.testStudent is cleared, then frees the device.
            case Status.PAUSE:
                if (Machine.testStudent == null)
                    state = Status.FREE;
                break;
            case Status.START:
                // The start command is resent until Machine waitTime has passed since
                // sendCmdStartTime, and the code then moves to TESTING.
                long dTime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                if (dTime > Machine.getInstance().waitTime)
                    state = Status.TESTING;// 超时则发送testing命令
                else
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
                break;
            case Status.TESTING:// 发送testing
                ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
                // Reset after each request, so the NEXT_START and END windows count from the last
                // request sent.
                sendCmdStartTime = SystemClock.elapsedRealtime();
                break;
            case Status.NEXT_START:
                // Auto single test has three windows measured from the last request. Up to
                // waitTime it stays quiet with flagAck cleared. Up to waitTime plus Machine
                // waitTime it sends stop commands. After getBroadcastScoreTime it asks the
                // listener to start the next attempt and frees the device.
                if (Machine.getInstance().isAutoTest() && Machine.getInstance().isSingleTest()) {// 自动单项测试
                    dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                    if (dtime <= waitTime) {
                        flagAck = false;
                        return;
                    } else if (dtime <= Machine.getInstance().waitTime + waitTime) {
                        XLog.i("auto next, send end cmd");
                        ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                        break;
                    } else if (SystemClock.elapsedRealtime() - sendCmdStartTime >= getBroadcastScoreTime()) {
                        XLog.i("------------is auto next start");
                        if (projectFinishListener != null)
                            projectFinishListener.onAutoNextStart(currentCount);
                        state = Status.FREE;
                    }
                    break;
                }
                // Outside auto single-test mode, stop commands repeat for Machine waitTime, then
                // the device is freed.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime <= Machine.getInstance().waitTime) {
                    XLog.i("state end, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else
                    state = Status.FREE;
                return;
            case Status.END:// 发送end
                dtime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                // The listener is cleared after notifying, so later END ticks don't report again.
                if (projectFinishListener != null) {
                    projectFinishListener.projectFinish(targetId);
                    projectFinishListener = null;
                }
                // After the stop window the timestamp is reset, so the idle power interval counts
                // from here.
                if (SystemClock.elapsedRealtime() - sendCmdStartTime > Machine.getInstance().waitTime) {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                    break;
                } else {
                    XLog.i("state end, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                    break;
                }
            case Status.WAIT_FOR_TIMER://切换中
                // A 500 ms pause after changeTime before score requests resume.
                if (SystemClock.elapsedRealtime() - changeTime > 500) {
                    state = Status.TESTING;
                }
                break;
            case Status.MANUAL_EXIT:
                // MANUAL_EXIT measures its stop window from changeTime rather than
                // sendCmdStartTime.
                if (SystemClock.elapsedRealtime() - changeTime <= Machine.getInstance().waitTime) {
                    XLog.i("manual exit, send end cmd");
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(stopCommand.getBytes());
                } else {
                    state = Status.FREE;
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                long cTime = SystemClock.elapsedRealtime() - sendCmdStartTime;
                // Power is sent only when powerCommand is set and sendPowerCmdInterval has
                // elapsed.
                if (cTime > sendPowerCmdInterval && powerCommand != null) {
                    ServerFactory.getInstance(MyApplication.getContext()).sendData(powerCommand.getBytes());
                    sendCmdStartTime = SystemClock.elapsedRealtime();
                }
                break;
        }
    }

    public void receiveCode(int code, int requestCode) {
        // Codes are silently dropped while no presenter is set.
        if (mEyesCheckPresenter != null)
            mEyesCheckPresenter.receiveCode(code, requestCode);
    }

    /**
     * A bare code is forwarded with a parameter of 0. Also receives EventBus posts tagged
     * tag_key_code and runs them on the main thread.
     */
    @Subscriber(tag = "tag_key_code", mode = ThreadMode.MAIN)
    public void receiveCode(int code) {
        if (mEyesCheckPresenter != null)
            mEyesCheckPresenter.receiveCode(code, 0);
    }

    public void onCallBackScore(String score, int isEnd) {
        // Results from the presenter are shown with source id 0. isEnd goes to the view as the end
        // flag.
        if (viewIml != null)
            viewIml.updateUI(0, currentCount, studentIndex, new String[]{score}, isEnd);
    }

    public static String getCodeMsg(String code) {
        // Null, empty or unmapped codes give an empty string. For example, "9" maps to the
        // un-checked label and "5" to "".
        if (TextUtils.isEmpty(code))
            return "";
        if (map.containsKey(code))
            return map.get(code);
        return "";
    }
}
