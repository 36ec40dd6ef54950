/*
 * Drives a standing long jump auto-check from one screen: the start button runs a check on the
 * controller stored for the selected single-test client, and the open and close buttons send an
 * LED command with a length the user types in. Both paths reuse the StandingLongJumpAutoCheckPro
 * already stored under Machine's singleTestClientId. When that slot holds anything else or
 * nothing, they clear all controllers and create a new one, then bind it to this fragment and
 * store it back. Results come back through updateUI, which refreshes the list and the error text,
 * and through onSuccess and onCallBack, which write messages to the scrolling result view. Hiding
 * the fragment stops the timers and clears project state, and showing it sets up the wifi mode
 * again.
 */
package com.mirefen.sport.frgment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.JumpLongAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.dialog.PoleNumDialog;
import com.mirefen.sport.dialog.SelectSingleTestClientIDDialog;
import com.mirefen.sport.presenter.MultiTitleTimerPresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.project.StandingLongJumpAutoCheckPro;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.TestUtils;
import com.mirefen.sport.view.Headlayout;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;

public class JumpLongAutoCheckFragment extends BaseFragment implements StandingLongJumpAutoCheckPro.ControlCallBack {
    @BindView(R.id.tv_test_setting)
    Button tvTestSetting;
    @BindView(R.id.button_start)
    Button btnStart;
    @BindView(R.id.button_cancel)
    Button btnCancel;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.et_led)
    EditText etLed;
    @BindView(R.id.button_open)
    Button buttonOpen;
    @BindView(R.id.button_close)
    Button buttonClose;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Built in afterSetOnHeadClickListener because it needs the header; the hide and cancel paths
     * call closeTimer on it without a null check, so they rely on that callback having run first.
     */
    protected MultiTitleTimerPresenter multiTitleTimerPresenter;
    /**
     * Only set by the start button, so it stays null until a check has been started, and updateUI
     * skips the list refresh before then.
     */
    private JumpLongAdapter mBaseAdapter;

    protected ScrollingTextViewPresenter scrollingTextViewPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frg_jump_long, container, false);
        ButterKnife.bind(this, layout);
        // Colors the messages that onSuccess and onCallBack write to tvResult; updateUI writes to
        // the same view directly.
        scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvResult);
        return layout;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        multiTitleTimerPresenter = new MultiTitleTimerPresenter(this, head);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden, the project timer, the controllers and the title timer are all stopped or
        // cleared, so a later start builds fresh state; when shown, the change-test mode is set up
        // again with this fragment as target.
        if (hidden) {
            ProjectUtil.closeTimer();
            ProjectUtil.clear();
            multiTitleTimerPresenter.closeTimer();
        } else {
            ProjectUtil.getChangeTestMode().wifiModelInit(this, 1);
        }

    }


    @Override
    public void onTitleClick() {
        new SelectSingleTestClientIDDialog(mContext).show();
    }

    @OnClick({R.id.button_cancel, R.id.button_open, R.id.button_close, R.id.button_start, R.id.tv_test_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_start:
                XLog.i("---------------------start auto check," + getClass().getSimpleName());
                ProjectUtil.closeTimer();
                // The controller stored for the current client ID is kept only when it is a
                // StandingLongJumpAutoCheckPro. Anything else, including null, clears both the
                // controller map and ProjectUtil state before a new instance is made, so one
                // foreign entry drops every other client's controller too.
                ProIml impl = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                StandingLongJumpAutoCheckPro standingLongJumpAutoCheckPro;
                if (impl != null && impl instanceof StandingLongJumpAutoCheckPro) {
                    standingLongJumpAutoCheckPro = (StandingLongJumpAutoCheckPro) impl;

                } else {
                    ProjectUtil.getControler().clear();
                    ProjectUtil.clear();
                    standingLongJumpAutoCheckPro = new StandingLongJumpAutoCheckPro();
                }
                // Bind, set START and put come before the adapter is built and before startTest,
                // so the list shows this instance and the started test finds it registered.
                standingLongJumpAutoCheckPro.bindView(Machine.getInstance().singleTestClientId, this);
                standingLongJumpAutoCheckPro.setTestState(ProIml.Status.START);
                ProjectUtil.put(Machine.getInstance().singleTestClientId, standingLongJumpAutoCheckPro);
                mBaseAdapter = new JumpLongAdapter(getContext(), standingLongJumpAutoCheckPro);
                listview.setAdapter(mBaseAdapter);
                // After registration the order is: test loop, spoken hint, the test itself, and
                // finally the title timer if the header has already been set up.
                TestUtils.testLoop();
                SpeakUtils.broadcastHint(MyApplication.getApplication().getString(R.string.start_check));

                ProjectUtil.startTest();
                if (multiTitleTimerPresenter != null) {
                    multiTitleTimerPresenter.startTimer();
                }
                break;
            case R.id.button_cancel:
                XLog.i("---------------------cancel auto check," + getClass().getSimpleName());
                ProjectUtil.closeTimer();
                ProjectUtil.clear();
                multiTitleTimerPresenter.closeTimer();
                break;
            case R.id.button_open:
            case R.id.button_close:
                ProjectUtil.closeTimer();
                // Uses the same reuse-or-replace lookup as the start button, but sets the test
                // count instead of the START state. The controller is stored before the input is
                // checked, so an empty or invalid value still leaves it registered, just not
                // started.
                ProIml implLed = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                StandingLongJumpAutoCheckPro standingLongJumpAutoCheckProLed;
                if (implLed != null && implLed instanceof StandingLongJumpAutoCheckPro) {
                    standingLongJumpAutoCheckProLed = (StandingLongJumpAutoCheckPro) implLed;

                } else {
                    ProjectUtil.getControler().clear();
                    ProjectUtil.clear();
                    standingLongJumpAutoCheckProLed = new StandingLongJumpAutoCheckPro();
                }
                standingLongJumpAutoCheckProLed.bindView(Machine.getInstance().singleTestClientId, this);
                standingLongJumpAutoCheckProLed.setTestCount(Machine.getInstance().testCount);
                ProjectUtil.put(Machine.getInstance().singleTestClientId, standingLongJumpAutoCheckProLed);
                String result = etLed.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    String msg = mContext.getString(R.string.msg_input_value);
                    SpeakUtils.broadcastHint(msg);
                    ToastUtils.showShort(msg);
                    return;
                }
                // The value is parsed before the test starts. Non-digit input, or a value of zero
                // or less, is rejected and the test is not started.
                int length = 0;
                if (MyRegexUtils.checkIsDigit(result)) {
                    // A digit string too long for an int is treated as invalid.
                    try {
                        length = Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                        length = 0;
                    }
                }
                if (length <= 0) {
                    String msg = mContext.getString(R.string.msg_invalid_value);
                    SpeakUtils.broadcastHint(msg);
                    ToastUtils.showShort(msg);
                    return;
                }
                // The callback is set before startTest so the results of the LED command reach
                // onSuccess and onCallBack here. Example: typing 25 and pressing open sends
                // setLedCommand(25, 1), and pressing close sends setLedCommand(25, 0).
                standingLongJumpAutoCheckProLed.setTestState(ProIml.Status.LED_CONTROL);
                standingLongJumpAutoCheckProLed.setControlCallBack(this);
                ProjectUtil.startTest();

                // 0 turns the LED off, 1 turns it on
                standingLongJumpAutoCheckProLed.setLedCommand(length, view.getId() == R.id.button_close ? 0 : 1);
                break;
            case R.id.tv_test_setting:
                new PoleNumDialog(mContext).show();
                break;
        }
    }

    @Override
    public void updateUI(int type, int testNum, int testGroup, String[] content, int oldBoardError) {
        XLog.i("update ui");
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
        }
        // The old board error text is read from whichever controller is stored for the current
        // client and shown only when that controller is the long jump auto-check type; otherwise
        // tvResult keeps its previous text.
        ProIml impl = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
        if (impl != null && impl instanceof StandingLongJumpAutoCheckPro) {
            String str = ((StandingLongJumpAutoCheckPro) impl).getOldBoardErrorInfo();
            tvResult.setText(str);
        }
    }

    @Override
    public void onSuccess(String msg) {
        if (scrollingTextViewPresenter != null) {
            scrollingTextViewPresenter.updateResult(msg, Color.BLUE);
        }
        // Clearing the field means the next open or close needs a fresh value, or the empty-input
        // hint fires.
        etLed.setText("");
    }

    @Override
    public void onCallBack(String result) {
        if (scrollingTextViewPresenter != null) {
            // Intermediate results show in black, while successes from onSuccess show in blue.
            scrollingTextViewPresenter.updateResult(result, Color.BLACK);
        }
    }


}
