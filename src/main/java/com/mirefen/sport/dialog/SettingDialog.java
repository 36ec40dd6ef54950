/*
 * Builds a full-screen settings dialog that shows or hides its rows according to the device type
 * and project name read from the shared Machine singleton, then fills every control from that
 * singleton's current values. Spinner selections, check box changes and radio changes are written
 * back to Machine as soon as the user makes them. Text fields are validated and stored only when
 * confirm is pressed. Cancel and the close area only dismiss the dialog, so they do not undo
 * spinner or check box changes already written. onCreate must run before any listener fires,
 * because it builds the option arrays that the spinner handler indexes into.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.presenter.SpinnerPresenterUtils;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.MyRegexUtils;

/**
 * Acts as its own listener for check boxes, spinners and the radio group, and tells the sources
 * apart by view id inside each callback.
 */
public class SettingDialog extends FullScreenDialog implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.et_test_time)
    EditText etTestTime;
    @BindView(R.id.sp_person_count)
    AppCompatSpinner spPersonCount;
    @BindView(R.id.sp_start_cmd_count)
    AppCompatSpinner spStartCmdCount;
    @BindView(R.id.sp_start_jump)
    AppCompatSpinner spStartJump;
    @BindView(R.id.sp_score_type)
    AppCompatSpinner spScoreType;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.sp_goback_count)
    AppCompatSpinner spGobackCount;
    @BindView(R.id.sp_test_count)
    AppCompatSpinner spTestCount;
    @BindView(R.id.cb_auto_print)
    CheckBox cbAutoPrint;
    @BindView(R.id.cb_basketball_check_pull_back)
    CheckBox cbBasketballCheckPullBack;
    @BindView(R.id.et_start_throw)
    EditText etStartThrow;
    @BindView(R.id.et_boy_cycles)
    EditText etBoyCycles;
    @BindView(R.id.et_girl_cycles)
    EditText etGirlCycles;
    @BindView(R.id.ll_long_running_boy)
    LinearLayout llLongRunningBoy;
    @BindView(R.id.ll_long_running_girl)
    LinearLayout llLongRunningGirl;
    @BindView(R.id.cb_auto_test)
    CheckBox cbAutoTest;
    @BindView(R.id.et_ignore_time)
    EditText etIgnoreTime;
    @BindView(R.id.ll_ignore_time)
    LinearLayout llIgnoreTime;
    @BindView(R.id.ll_goback_count)
    LinearLayout llGobackCount;
    @BindView(R.id.ll_throw)
    LinearLayout llThrow;
    @BindView(R.id.ll_jump)
    LinearLayout llJump;
    @BindView(R.id.ll_test_time)
    LinearLayout llTestTime;
    @BindView(R.id.ll_throw_and_test_time)
    LinearLayout llThrowAndTestTime;
    @BindView(R.id.ll_basketball_check)
    LinearLayout llBasketballCheck;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.tv_pull_back_check)
    TextView tvPullBackCheck;
    @BindView(R.id.rg_football_check_type)
    RadioGroup rgFootballChecktype;
    @BindView(R.id.rb_end_check)
    RadioButton rbEndCheck;
    @BindView(R.id.rb_start_and_end_check)
    RadioButton rbStartAndEndCheck;
    @BindView(R.id.et_angle)
    EditText et_angle;
    @BindView(R.id.ll_angle)
    LinearLayout llAngle;
    @BindView(R.id.ll_eye)
    LinearLayout llEye;
    @BindView(R.id.et_eyes_split_time)
    EditText etEyesSplitTime;
    @BindView(R.id.et_sighting_mark_show_time)
    EditText etSightingMarkShowTime;
    @BindView(R.id.ll_foul)
    LinearLayout llFoul;
    @BindView(R.id.et_foul_deduct)
    EditText etFoulDeduct;
    @BindView(R.id.et_foul_deduct_max_count)
    EditText etFoulDeductMaxCount;
    @BindView(R.id.ll_sighting_mark)
    LinearLayout llSightingMark;
    @BindView(R.id.ll_send_start_cmd_count)
    LinearLayout llSendStartCmdCount;
    @BindView(R.id.ll_running50_foul_check)
    LinearLayout llRunning50FoulCheck;
    @BindView(R.id.cb_running50_check_foul)
    CheckBox cbRunning50CheckFoul;


    /**
     * Holds the optional rows that decide whether the "more" section is shown: if none of them is
     * visible after setup, that whole section is hidden.
     */
    LinearLayout[] linearLayouts;
    @BindView(R.id.tv_foul_deduct)
    TextView tvFoulDeduct;
    @BindView(R.id.tv_foul_unit)
    TextView tvFoulUnit;

    String[] startJumps;
    String[] scoresType;
    String[] personCounts;
    /**
     * Filled in onCreate with "3" to "6". A spinner position maps back to its number by parsing
     * the entry, not by using the index.
     */
    String[] sendStartCmdCounts = new String[4];
    String[] testCounts;
    /**
     * Filled in onCreate with "1" to "20".
     */
    String[] gobackCounts = new String[20];

    public SettingDialog(@NonNull Context context) {
        super(context);
    }

    public SettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets up the dialog in a fixed order. It builds the option arrays, hides every optional row,
     * reveals the rows the current device needs, and derives the visibility of grouping containers
     * from their children. Only then does it load current values and attach listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the close area or the buttons end the dialog; a touch outside it is ignored.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_test_setting);
        // Binding must follow setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);

        // Sets how many people can be chosen: 100 for both long-running types, 12 for StepPro and
        // 30 for any other type.
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.Running800Pro:
            case Constant.DeviceType.Running1000Pro:
                personCounts = new String[100];
                break;
            case Constant.DeviceType.StepPro:
                personCounts = new String[12];
                break;
            default:
                personCounts = new String[30];
                break;
        }

        // Entries are 1-based, so position 0 holds "1". This is why onItemSelected parses the
        // entry rather than using the position.
        for (int i = 0; i < personCounts.length; i++) {
            personCounts[i] = String.valueOf(i + 1);
        }
        for (int i = 0; i < gobackCounts.length; i++) {
            gobackCounts[i] = String.valueOf(i + 1);
        }

        for (int i = 0; i < sendStartCmdCounts.length; i++) {
            sendStartCmdCounts[i] = String.valueOf(i + 3);
        }
        startJumps = mContext.getResources().getStringArray(R.array.test_start_jumps);
        scoresType = mContext.getResources().getStringArray(R.array.scores_type);

        // Every optional row starts hidden, and the switch further down reveals only the ones the
        // device needs.
        llLongRunningBoy.setVisibility(View.GONE);
        llLongRunningGirl.setVisibility(View.GONE);

        llIgnoreTime.setVisibility(View.GONE);
        llGobackCount.setVisibility(View.GONE);

        llJump.setVisibility(View.GONE);
        llThrow.setVisibility(View.GONE);
        llTestTime.setVisibility(View.GONE);
        llBasketballCheck.setVisibility(View.GONE);

        rgFootballChecktype.setVisibility(View.GONE);
        llEye.setVisibility(View.GONE);

        // Hides the start command count row for TimeTypePro and type 4; every other type keeps it.
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.TimeTypePro:
            case 4:
                llSendStartCmdCount.setVisibility(View.GONE);
                break;
            default:
                break;

        }

        linearLayouts = new LinearLayout[]{
                llLongRunningBoy,
                llLongRunningGirl,
                llIgnoreTime,
                llBasketballCheck,
                llGobackCount,
                llJump,
                llBasketballCheck,
                rgFootballChecktype,
                llEye,
                llFoul,
                llRunning50FoulCheck
        };
        // Default label; only XWCPro replaces it below.
        tvTime.setText("测试时间");
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.TimeTypePro:
            case 6:
            case Constant.DeviceType.DynamometerPro:
            case 27:
            case 34:
                llTestTime.setVisibility(View.VISIBLE);
                break;
            case Constant.DeviceType.XWCPro:
                llTestTime.setVisibility(View.VISIBLE);
                tvTime.setText("测试角度");
                etTestTime.setText("60~30");
                break;

            case Constant.DeviceType.PulmonaryCapacityPro:
                llAngle.setVisibility(View.VISIBLE);
                // The angle is read from SPUtils under "ANGLE" with "85" as the default, and
                // confirm saves it back under the same key.
                et_angle.setText(SPUtils.getInstance().getString("ANGLE", "85"));
                break;

            case Constant.DeviceType.StandingLongJumpPro:
                // The jump row is shown only when appType is 2.
                if (Machine.getInstance().appType == 2) {
                    llJump.setVisibility(View.VISIBLE);
                }

                break;

            case 4:
                // For type 4 the project name picks the rows. The 50 m run shows its foul check
                // box preloaded from isCheckFoul. "60米肩梯跑" adds nothing. Any other name shows the
                // pull-back check and the go-back count.
                switch (Machine.getInstance().projectName) {
                    case "50米跑":
                        llRunning50FoulCheck.setVisibility(View.VISIBLE);
                        cbRunning50CheckFoul.setChecked(Machine.getInstance().isCheckFoul);
                        break;
                    case "60米肩梯跑":
                        break;
                    default:
                        llBasketballCheck.setVisibility(View.VISIBLE);
                        llGobackCount.setVisibility(View.VISIBLE);
                        break;
                }
                break;

            case 24:
            case Constant.DeviceType.Running50RoundPro:
                llBasketballCheck.setVisibility(View.VISIBLE);

                // While the single-test client's project is mid-test, the pull-back check box is
                // disabled and greyed so the setting cannot change during a run. If no project is
                // found, the check box stays editable.
                ProIml project = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                if (project != null && project.getTestState() == ProIml.Status.TESTING) {
                    cbBasketballCheckPullBack.setEnabled(false);
                    tvPullBackCheck.setTextColor(Color.GRAY);
                }
                break;
            case Constant.DeviceType.RunningAlongPro:
                rgFootballChecktype.setVisibility(View.VISIBLE);
                // Both radio buttons mirror one boolean, so exactly one starts checked.
                rbEndCheck.setChecked(!Machine.getInstance().isCheckStartAndEnd);
                rbStartAndEndCheck.setChecked(Machine.getInstance().isCheckStartAndEnd);

                // Locks both radio choices while the single-test client's project is being tested,
                // the same way the pull-back check box is locked above.
                ProIml project2 = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                if (project2 != null && project2.getTestState() == ProIml.Status.TESTING) {
                    rgFootballChecktype.setEnabled(false);
                    rbEndCheck.setEnabled(false);
                    rbStartAndEndCheck.setEnabled(false);

                    rbEndCheck.setTextColor(Color.GRAY);
                    rbStartAndEndCheck.setTextColor(Color.GRAY);
                }
                break;
            case 29:
            case 31:
                llThrow.setVisibility(View.VISIBLE);
                break;
            case Constant.DeviceType.EyesightCheckPro:
                llEye.setVisibility(View.VISIBLE);
                break;

            case Constant.DeviceType.Running800Pro:
            case Constant.DeviceType.Running1000Pro:
                llLongRunningBoy.setVisibility(View.VISIBLE);
                llLongRunningGirl.setVisibility(View.VISIBLE);
                llIgnoreTime.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
        // The foul row appears only when fouls are supported and foulIsReset is false; it is
        // preloaded with the current deduction and maximum count.
        if (Machine.getInstance().isSupportFoul && !Machine.getInstance().foulIsReset) {
            llFoul.setVisibility(View.VISIBLE);
            etFoulDeduct.setText(String.valueOf(Machine.getInstance().foulDeduct));
            etFoulDeductMaxCount.setText(String.valueOf(Machine.getInstance().maxFoulCount));
            if (Machine.getInstance().project != null) {// 如果项目单位包含秒则显示
                if (Machine.getInstance().project.unit.contains("秒")) {
                    tvFoulUnit.setVisibility(View.VISIBLE);
                } else {
                    tvFoulUnit.setVisibility(View.GONE);
                }
            } else {
                tvFoulUnit.setVisibility(View.GONE);
            }
        } else {
            llFoul.setVisibility(View.GONE);
        }

        // The shared throw and test-time container is hidden only when both of its rows are
        // hidden.
        if (llThrow.getVisibility() == View.GONE && llTestTime.getVisibility() == View.GONE) {
            llThrowAndTestTime.setVisibility(View.GONE);
        }

        // One visible row in the list is enough to keep the more section open.
        boolean isAllGone = true;
        for (LinearLayout linearLayout : linearLayouts) {
            if (linearLayout.getVisibility() == View.VISIBLE) {
                isAllGone = false;
            }
        }
        if (isAllGone) {
            llMore.setVisibility(View.GONE);
        }

        // Test count choices run from 1 up to the project's maximum; for example, a maximum of 3
        // gives "1", "2", "3".
        final int maxCount = Constant.getMaxTestCountByProjectName(Machine.getInstance().projectName);
        testCounts = new String[maxCount];
        for (int i = 0; i < maxCount; i++) {
            testCounts[i] = String.valueOf(i + 1);
        }

        // Each spinner is preselected by matching the string form of the current value. In
        // single-test mode the person count shows 1 no matter what is stored.
        SpinnerPresenterUtils.setSpinner(mContext, spTestCount, testCounts, String.valueOf(Machine.getInstance().getTestCount()));
        SpinnerPresenterUtils.setSpinner(mContext, spPersonCount, personCounts, String.valueOf(Machine.getInstance().isSingleTest ? 1 : Machine.getInstance().getTestPersonCount()));
        SpinnerPresenterUtils.setSpinner(mContext, spStartCmdCount, sendStartCmdCounts, String.valueOf(Machine.getInstance().getSendStartCmdCount()));
        SpinnerPresenterUtils.setSpinner(mContext, spGobackCount, gobackCounts, String.valueOf(Machine.getInstance().getGobackCount()));
        // The stored start jump is matched with the "厘米" suffix appended, which is the same two
        // characters that onItemSelected strips off.
        SpinnerPresenterUtils.setSpinner(mContext, spStartJump, startJumps, Machine.getInstance().getStartJump() + "厘米");
        // Score type is selected by index rather than by text, so its position equals the stored
        // scoreType.
        SpinnerPresenterUtils.setSpinner(mContext, spScoreType, scoresType, null);
        spScoreType.setSelection(Machine.getInstance().scoreType);

        cbAutoPrint.setChecked(Machine.getInstance().isAutoPrint());
        cbAutoTest.setChecked(Machine.getInstance().isAutoTest());

        cbBasketballCheckPullBack.setChecked(Machine.getInstance().hasPullBackDetectPoint);

        etStartThrow.setText(String.valueOf(Machine.getInstance().getStartThrow()));

        etTestTime.setText(String.valueOf(Machine.getInstance().getTestTime()));
        etBoyCycles.setText(String.valueOf(Machine.getInstance().getBoyCycles()));
        etGirlCycles.setText(String.valueOf(Machine.getInstance().getGirlCycles()));
        etIgnoreTime.setText(String.valueOf(Machine.getInstance().getIgnoreTime()));

        etEyesSplitTime.setText(String.valueOf(Machine.getInstance().getEyesSplitTime()));
        etSightingMarkShowTime.setText(String.valueOf(Machine.getInstance().getSightingMarkShowTime()));


        // Listeners are attached only after all values are loaded, so the setChecked calls above
        // do not write back into Machine.
        spPersonCount.setOnItemSelectedListener(this);
        spTestCount.setOnItemSelectedListener(this);
        spStartCmdCount.setOnItemSelectedListener(this);
        spGobackCount.setOnItemSelectedListener(this);
        spStartJump.setOnItemSelectedListener(this);
        spScoreType.setOnItemSelectedListener(this);
        rgFootballChecktype.setOnCheckedChangeListener(this);

        cbAutoPrint.setOnCheckedChangeListener(this);
        cbAutoTest.setOnCheckedChangeListener(this);
        cbBasketballCheckPullBack.setOnCheckedChangeListener(this);
        cbRunning50CheckFoul.setOnCheckedChangeListener(this);

        // In single-test mode the person count is fixed at 1 and cannot be changed.
        spPersonCount.setEnabled(!Machine.getInstance().isSingleTest);

    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Close and cancel only dismiss. Confirm validates and stores the text fields one after
     * another, each through its own setter. The first failure shows a toast and returns with the
     * dialog still open, while values stored before that failure stay in Machine.
     */
    @OnClick({R.id.rl_close, R.id.btn_confirm, R.id.btn_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_confirm:
                // Up to the angle field, every text field is checked whether or not its row is
                // visible, so an invalid value in a hidden row still blocks saving.
                String startThrowStr = etStartThrow.getText().toString().trim();


                if (!MyRegexUtils.checkStartThrowRange(startThrowStr)) {
                    ToastUtils.showShort(R.string.msg_jump_start_invalid_value);
                    return;
                }

                Log.e("起投距离",startThrowStr);
                Machine.getInstance().setStartThrow(Integer.parseInt(startThrowStr));


                String timeSecondStr = etTestTime.getText().toString().trim();
                if (!MyRegexUtils.checkSecondRange(timeSecondStr)) {
                    ToastUtils.showShort(R.string.msg_input_sec_range);
                    return;
                }
                Machine.getInstance().setTestTime(Integer.parseInt(timeSecondStr));

                //保存男子能跑圈数

                String boyCyclesStr = etBoyCycles.getText().toString().trim();
                // A value that passes the digit check but is too large for an int makes parseInt
                // throw. That exception is caught and shown as the same range error.
                if (!MyRegexUtils.checkIsDigit(boyCyclesStr)) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }
                try {
                    int boyCycles = Integer.parseInt(boyCyclesStr);

                    Machine.getInstance().setBoyCycles(boyCycles);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }


                String girlCyclesStr = etGirlCycles.getText().toString().trim();

                if (!MyRegexUtils.checkIsDigit(girlCyclesStr)) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }
                try {
                    int girlCycles = Integer.parseInt(girlCyclesStr);

                    Machine.getInstance().setGirlCycles(girlCycles);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }

                //保存忽略时间

                String ignoreTimeStr = etIgnoreTime.getText().toString().trim();

                if (!MyRegexUtils.checkIsDigit(ignoreTimeStr)) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);

                    return;
                }
                try {
                    int ignoreTime = Integer.parseInt(ignoreTimeStr);

                    Machine.getInstance().setIgnoreTime(ignoreTime);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }

                //校验视线分屏时间


                String eyesSplitTimeStr = etEyesSplitTime.getText().toString().trim();

                // Both eye timing fields use the check3_20 check and the same error message, and a
                // parse failure falls back to that message as well.
                if (!MyRegexUtils.check3_20(eyesSplitTimeStr)) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }
                try {
                    int time = Integer.parseInt(eyesSplitTimeStr);

                    Machine.getInstance().setEyesSplitTime(time);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }


                //校验视标分屏显示时间


                String sightingMarkShowTimeStr = etSightingMarkShowTime.getText().toString().trim();

                if (!MyRegexUtils.check3_20(sightingMarkShowTimeStr)) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }
                try {
                    int time = Integer.parseInt(sightingMarkShowTimeStr);

                    Machine.getInstance().setSightingMarkShowTime(time);
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }

                //保存角度
                if (Machine.getInstance().deviceType == Constant.DeviceType.PulmonaryCapacityPro) {
                    // The angle is stored only for PulmonaryCapacityPro, and it is kept as the
                    // trimmed text rather than a number.
                    String angleStr = et_angle.getText().toString().trim();
                    if (!MyRegexUtils.checkIsValue(angleStr)) {
                        ToastUtils.showShort(R.string.msg_value_out_of_range);
                        return;
                    }
                    SPUtils.getInstance().put("ANGLE", angleStr);
                }

                // The foul fields block saving only while their row is shown. When it is hidden, a
                // value that fails the check or parsing is skipped and the old one is kept.
                String maxDeductStr = etFoulDeductMaxCount.getText().toString().trim();
                boolean foulShown = llFoul.getVisibility() == View.VISIBLE;

                // saved is reset before the second foul field so that the first field's result
                // cannot hide a failure of the deduction.
                boolean saved = false;
                if (MyRegexUtils.checkIsDigit(maxDeductStr)) {
                    try {
                        int max = Integer.parseInt(maxDeductStr);
                        Machine.getInstance().setMaxFoulCount(max);
                        saved = true;
                    } catch (NumberFormatException e) {
                    }
                }
                if (!saved && foulShown) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }
                String deductStr = etFoulDeduct.getText().toString().trim();
                saved = false;
                // The deduction is parsed as a float, unlike the maximum count, so fractional
                // values pass if checkIsValue accepts them.
                if (MyRegexUtils.checkIsValue(deductStr)) {
                    try {
                        float deduct = Float.parseFloat(deductStr);
                        Machine.getInstance().setFoulDeduct(deduct);
                        saved = true;
                    } catch (NumberFormatException e) {
                    }
                }
                if (!saved && foulShown) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }

                // Reaching here means every check passed, and only then does the dialog close.
                ToastUtils.showShort(R.string.msg_save_success);

                dismiss();

                break;
        }
    }

    /**
     * Maps a spinner position back to a value through the same array that filled that spinner, and
     * writes it to Machine at once rather than waiting for confirm. For example, position 2 in the
     * go-back spinner is "3", which calls setGobackCount(3).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_person_count:
                // Leaves the person count untouched in single-test mode, matching the disabled
                // spinner.
                if (Machine.getInstance().isSingleTest) {
                    break;
                }
                int count = Integer.parseInt(personCounts[position]);
                Machine.getInstance().setTestPersonCount(count);
                break;
            case R.id.sp_test_count:
                int testCount = Integer.parseInt(testCounts[position]);
                Machine.getInstance().setTestCount(testCount);
                break;
            case R.id.sp_start_cmd_count:
                int sendCount = Integer.parseInt(sendStartCmdCounts[position]);
                Machine.getInstance().setSendStartCmdCount(sendCount);
                break;

            case R.id.sp_goback_count:
                int gcount = Integer.parseInt(gobackCounts[position]);
                Machine.getInstance().setGobackCount(gcount);
                break;
            case R.id.sp_start_jump:
                // Drops the last two characters, the unit suffix, so an entry "150厘米" gives 150.
                int jump = Integer.parseInt(startJumps[position].substring(0, startJumps[position].length() - 2));
                Machine.getInstance().setStartJump(jump);
                break;
            case R.id.sp_score_type:
                // Score type is stored as the raw position.
                Machine.getInstance().setScoreType(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Each check box writes its new state to Machine immediately; ids not listed here are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_auto_print:
                Machine.getInstance().setAutoPrint(isChecked);
                break;
            case R.id.cb_auto_test:
                Machine.getInstance().setAutoTest(isChecked);
                break;
            case R.id.cb_basketball_check_pull_back:
                Machine.getInstance().setHasPullBackDetectPoint(isChecked);
                break;
            case R.id.cb_running50_check_foul:
                Machine.getInstance().setCheckFoul(isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_football_check_type:
                switch (checkedId) {
                    case R.id.rb_end_check:
                        Machine.getInstance().setCheckStartAndEnd(false);
                        break;
                    case R.id.rb_start_and_end_check:
                        Machine.getInstance().setCheckStartAndEnd(true);
                        break;

                }
                break;

        }
    }
}
