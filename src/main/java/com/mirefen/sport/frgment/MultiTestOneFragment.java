/*
 * Single-attempt multi-person test screen that writes incoming device results into the shared
 * Machine.testStudents list and refreshes one row per update. updateUI stores each attempt's
 * result, and on state 0 fixes the final score, counts finished students in the inherited
 * testFinishSum and calls testOnFinished once all have finished. onItemClick collects manual
 * corrections in student.correct. A correction is added to res1 immediately if the student has
 * already finished; otherwise it is held until updateUI receives state 0. Every change is also
 * sent to the LED display when isShowToLed is set.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.MultiTestOneHeightAndWeightRecyclerViewAdapter;
import com.mirefen.sport.adapter.MultiTestOneRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.view.Headlayout;

public class MultiTestOneFragment extends MultiTestFragment implements MultiTestOneRecyclerViewAdapter.OnItemClickListener {


    @Override
    public int getLayoutId() {
        return R.layout.frg_multi_test_one;
    }


    @Override
    protected void initRecyclerView() {
        // Height-and-weight devices get their own adapter with no item click listener, so
        // onItemClick corrections can only come from the MultiTestOneRecyclerViewAdapter branch.
        if (Machine.getInstance().isHeightAndWeightDevice()) {
            recyclerViewAdapter = new MultiTestOneHeightAndWeightRecyclerViewAdapter(Machine.testStudents);
        } else {
            recyclerViewAdapter = new MultiTestOneRecyclerViewAdapter(Machine.testStudents);
            ((MultiTestOneRecyclerViewAdapter) recyclerViewAdapter).setOnItemClickListener(this);

        }
        // With change animations turned off, notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onValueChange(final String key) {
        if (!key.endsWith("key_test_count"))
            super.onValueChange(key);
    }

    /**
     * Overridden with an empty body, so finish notifications do nothing on this screen.
     */
    @Override
    public void projectFinish(int targedId) {

    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // The header title is the current project name taken from the Machine singleton.
        head.setTitle(Machine.getInstance().projectName);
    }


    @Override
    public void updateUI(int who, int times, int index, String[] data, final int state) {
        // For SitAndReachPro and for device types 26 and 27, every update shows the save button
        // before the result is handled.
        int mDeviceType = Machine.getInstance().deviceType;
        switch (mDeviceType) {
            case Constant.DeviceType.SitAndReachPro:
            case 26:
            case 27:
                headlayout.showSave();
                break;
        }

        // An update is ignored unless it carries at least one value and index is below the student
        // count; only data[0] is used as the result.
        if (data != null && data.length > 0 && index < Machine.testStudents.size()) {
            String res = data[0];
            final Student student = Machine.testStudents.get(index);
            student.currentCount = times;

            // times picks which attempt slot (res1, res2 or res3) receives the result. If that
            // attempt is flagged as a foul, the whole update is dropped: no score, no row refresh
            // and no LED output. Values of times outside 1 to 3 change no slot but the update
            // still continues.
            if (times == 1)                          //判断次数
            {
                if (student.flagFoul1)
                    return;
                student.testScore.res1 = res;                                                               //成绩
            } else if (times == 2) {
                if (student.flagFoul2)
                    return;
                student.testScore.res2 = res;                                                               //成绩
            } else if (times == 3) {
                if (student.flagFoul3)
                    return;
                student.testScore.res3 = res;
            }

            if (state == 0)//测试结束
            {
                // Best-score mode applies only when the result is numeric according to
                // checkIsValue; otherwise the raw result becomes the final score.
                if(Machine.getInstance().isBest()&& MyRegexUtils.checkIsValue(res)) {
                    float currScore = Float.parseFloat(res);
                    // The first attempt seeds bestRes. Later attempts keep the lower value when
                    // isGetMinScore is set and the higher one otherwise. Example: bestRes 3.5 and
                    // a new result "4.0" in max mode gives bestRes 4.0.
                    if (times == 1) {
                        student.testScore.bestRes = currScore;
                    } else {
                        if (Machine.getInstance().isGetMinScore) {
                            student.testScore.bestRes = currScore < student.testScore.bestRes ? currScore : student.testScore.bestRes;
                        } else {
                            student.testScore.bestRes = currScore > student.testScore.bestRes ? currScore : student.testScore.bestRes;
                        }
                    }
                    // Trailing zeros after the point are stripped from the float text. For
                    // example, 4.0f prints as "4.0" and becomes "4", while 4.5f stays "4.5".
                    student.testScore.res = String.valueOf(student.testScore.bestRes).replaceAll("\\.0+$","");
                }else {
                    student.testScore.res = res;                                                               //成绩
                }

                XLog.i("--stuNum:" + student.stuNum + ",currentCount:" + times + ",res:" + res);

                // The save icon and isFinish mark the row as finished; isFinish also keeps later
                // in-progress updates from switching it back to the stop icon.
                student.testStatusId = R.drawable.ic_multi_save;
                student.isFinish = true;//判断学生表完成的图标是否改变
                headlayout.showFinalSave();                                 //多人*号保存
                // Finishing is counted per state-0 update, and testOnFinished runs when the count
                // equals the number of students in the list.
                testFinishSum++;                                            //本次测试结束人数
                if (testFinishSum == Machine.testStudents.size()) {                 //已经结束人数 == 总人数
                    flagAllProFinished = true;
                    testOnFinished();
                }
                // A pending correction is added to the first result and clamped at zero. For
                // example, res1 "12" with correct -3 gives "9", and correct -15 gives "0". An
                // empty res1 becomes the correction itself. correct is then cleared so it is not
                // applied again.
                if(Machine.getInstance().isSupportCorrect){//如果开启错误次数功能

                    if(TextUtils.isEmpty(student.testScore.res1)) {//第一次成绩为空时
                        student.testScore.res1=String.valueOf(student.correct<0 ? 0 : student.correct);
                        student.testScore.res=student.testScore.res1;
                    }else if(MyRegexUtils.checkIsDigit(student.testScore.res1)){//第一次成绩有数字
                        int i = Integer.parseInt(student.testScore .res1);
                        i+=student.correct;
                        student.testScore.res1=String.valueOf(i<0 ? 0:i);
                        student.testScore.res=student.testScore.res1;
                    }
                    student.correct=0;
                }

            } else {
                // While a test is still running, an unfinished student shows the stop icon.
                if (!student.isFinish)
                    student.testStatusId = R.drawable.ic_multi_stop;
            }
            recyclerViewAdapter.notifyItemChanged(index);

            if (Machine.getInstance().isShowToLed) {
                LEDUtil.showMultiScoreToLed(student);
            }
        }
    }

    @Override
    public void onItemClick(Student student,int correct) {
        // While the control button still reads start, no test is running, so the click only shows
        // a toast and changes nothing.
        if(cbControl.getText().toString().contains(MyApplication.getContext().getString(R.string.start))){
            ToastUtils.showShort(R.string.msg_start_test_first);
            return;
        }
        // Corrections accumulate. For an unfinished student they wait in correct until updateUI
        // applies them on state 0.
        student.correct+=correct;

        // For a finished student the correction is added to res1 at once, using the same
        // clamp-at-zero rules as updateUI, and correct is then reset.
        if(student.isFinish) {
            XLog.i("---------onItemClick isFinish res1:"+ student.testScore.res1);
            if(TextUtils.isEmpty(student.testScore.res1)) {//第一次成绩为空时
                student.testScore.res1 = String.valueOf(student.correct < 0 ? 0 : student.correct);
                student.testScore.res = student.testScore.res1;
            }else if(MyRegexUtils.checkIsDigit(student.testScore.res1)){//第一次成绩有数字
                int i = Integer.parseInt(student.testScore .res1);
                i+=student.correct;
                student.testScore.res1=String.valueOf(i<0 ? 0:i);
                student.testScore.res=student.testScore.res1;
            }
            student.correct=0;
        }

        // student.testIndex is used as the adapter position of this student's row.
        recyclerViewAdapter.notifyItemChanged(student.testIndex);
        if (Machine.getInstance().isShowToLed)
            LEDUtil.showMultiScoreToLed(student);
    }
}
