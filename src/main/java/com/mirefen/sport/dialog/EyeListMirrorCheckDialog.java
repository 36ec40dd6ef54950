/*
 * A full-screen dialog that records one result code per eye into a student's test score. show()
 * stores the student, attaches both radio groups to this listener and then preselects a button for
 * each eye from its float value. Each checked change maps the button id to a code string held in
 * leftRes or rightRes. Any of the close, cancel or confirm clicks dismisses the dialog and writes
 * both codes, space-separated, into student.testScore.res2.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Student;

public class EyeListMirrorCheckDialog extends FullScreenDialog implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.rb_left_normal)
    RadioButton rbLeftNormal;
    @BindView(R.id.rb_left_down1)
    RadioButton rbLeftDown1;
    @BindView(R.id.rb_left_other)
    RadioButton rbLeftOther;
    @BindView(R.id.rb_left_un_check)
    RadioButton rbLeftUnCheck;
    @BindView(R.id.rb_left_up1)
    RadioButton rbLeftUp1;
    @BindView(R.id.rg_left_list_mirror_check)
    RadioGroup rgLeftListMirrorCheck;
    @BindView(R.id.rb_right_normal)
    RadioButton rbRightNormal;
    @BindView(R.id.rb_right_down1)
    RadioButton rbRightDown1;
    @BindView(R.id.rb_right_other)
    RadioButton rbRightOther;
    @BindView(R.id.rb_right_un_check)
    RadioButton rbRightUnCheck;
    @BindView(R.id.rb_right_up1)
    RadioButton rbRightUp1;
    @BindView(R.id.rg_right_list_mirror_check)
    RadioGroup rgRightListMirrorCheck;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;


    /**
     * Filled in onCreate so that show() can hide a whole side's buttons in one loop.
     */
    RadioButton rightRadioButtons[];
    RadioButton leftRadioButtons[];

    Student student;
    /**
     * Both codes start at the same value that the un-check buttons set. They keep their values
     * between showings of the same dialog.
     */
    String leftRes="9";
    String rightRes="9";

    public EyeListMirrorCheckDialog(@NonNull Context context) {
        super(context);
    }

    public EyeListMirrorCheckDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Both radio groups share this listener, so the switch covers the ids of both sides and each
     * case writes only its own side's code. An unknown id leaves both codes unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no student or no testScore the codes are not updated, because there would be
        // nowhere to write them on dismiss.
        if (student==null||student.testScore==null)
            return;

        switch (checkedId){
            case R.id.rb_left_normal:
                leftRes="0";
                break;
            case R.id.rb_left_down1:
                leftRes="-1";
                break;
            case R.id.rb_left_other:
                leftRes="2";
                break;
            case R.id.rb_left_un_check:
                leftRes="9";
                break;
            case R.id.rb_left_up1:
                leftRes="1";
                break;
            case R.id.rb_right_normal:
                rightRes="0";
                break;
            case R.id.rb_right_down1:
                rightRes="-1";
                break;
            case R.id.rb_right_other:
                rightRes="2";
                break;
            case R.id.rb_right_un_check:
                rightRes="9";
                break;
            case R.id.rb_right_up1:
                rightRes="1";
                break;
        }
        Log.i("xxx6","-----onCheckedChanged left:"+leftRes+",right:"+rightRes);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eye_list_mirror_check);
        ButterKnife.bind(this);

        // The array order does not matter; show() only loops over it to set visibility.
        leftRadioButtons=new RadioButton[]{rbLeftNormal,rbLeftDown1,rbLeftOther,rbLeftUnCheck,rbLeftUp1};
        rightRadioButtons=new RadioButton[]{rbRightNormal,rbRightDown1,rbRightOther,rbRightUnCheck,rbRightUp1};
    }

    public void show(Student testStudent,float leftEyeFloat,float rightEyeFloat){
        // Dialog.show() runs onCreate on the first call, so the views and the button arrays are
        // bound before they are used below.
        super.show();
        // The student must be set before the listeners are attached and the buttons are checked.
        // Otherwise the setChecked calls below would hit the early return in onCheckedChanged and
        // the codes would not follow the preselection.
        student=testStudent;
        rgLeftListMirrorCheck.setOnCheckedChangeListener(this);
        rgRightListMirrorCheck.setOnCheckedChangeListener(this);

        // For example, with left 5.0 and right 4.8, only the left "normal" button is shown and it
        // is checked, so leftRes becomes "0". The right un-check button is checked, so rightRes
        // becomes "9", and closing writes "0 9".
        if (leftEyeFloat>=5.0){
            for (RadioButton radioButton:leftRadioButtons) {
                radioButton.setVisibility(View.GONE);
            }
            rbLeftNormal.setVisibility(View.VISIBLE);
            rbLeftNormal.setChecked(true);
        }else{
            // Below 5.0 only the "normal" button is hidden, and the un-check button is checked by
            // default.
            rbLeftNormal.setVisibility(View.GONE);
            rbLeftUnCheck.setChecked(true);
        }

        if (rightEyeFloat>=5.0){
            for (RadioButton radioButton:rightRadioButtons) {
                radioButton.setVisibility(View.GONE);
            }
            rbRightNormal.setVisibility(View.VISIBLE);
            rbRightNormal.setChecked(true);
        }else{
            rbRightNormal.setVisibility(View.GONE);
            rbRightUnCheck.setChecked(true);
        }

    }

    /**
     * All three ids take the same path. The dialog is dismissed and the current codes are saved,
     * so cancelling does not discard the selection.
     */
    @OnClick({R.id.rl_close, R.id.btn_cancel, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                dismiss();
                if (student!=null&&student.testScore!=null) student.testScore.res2=leftRes+" "+rightRes;
                break;
            case R.id.btn_cancel:
                dismiss();
                if (student!=null&&student.testScore!=null) student.testScore.res2=leftRes+" "+rightRes;
                break;
            case R.id.btn_confirm:
                dismiss();
                if (student!=null&&student.testScore!=null) student.testScore.res2=leftRes+" "+rightRes;
                break;
        }
    }
}
