/*
 * Shows a full-screen dialog for typing one student's result by hand. Callers open it with
 * show(Student, Callback), which fills in the name, the serial number and any stored result.
 * Confirm and Next both write the trimmed text into the student's Score and hand the student to
 * Callback.save. Next then also calls Callback.next after the dialog closes. The unit label is
 * picked in onCreate from the device type held by the Machine singleton.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.frgment.BaseFragment;

public class InputDialog extends FullScreenDialog {
	@BindView(R.id.rl_close)
	RelativeLayout rlClose;
	@BindView(R.id.tv_unit)
	TextView tv_unit;
	@BindView(R.id.et_res)
	EditText et_res;
	@BindView(R.id.btn_cancel)
	Button btnCancel;
	@BindView(R.id.btn_confirm)
	Button btnConfirm;
	@BindView(R.id.tv_name)
	TextView tv_name;
	@BindView(R.id.tv_num)
	TextView tv_num;
	@BindView(R.id.btn_next)
	Button btnNext;
	Student student;
	Callback callback;

	public InputDialog(@NonNull Context context) {
		super(context);
	}

	public InputDialog(@NonNull Context context, int themeResId, BaseFragment fragment) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_input);
		ButterKnife.bind(this);
		// Only the listed device types change tv_unit; any other type leaves the label as the
		// layout set it.
		switch (Machine.getInstance().deviceType) {
			case Constant.DeviceType.TimeTypePro:
			case Constant.DeviceType.PulmonaryCapacityPro:
			case Constant.DeviceType.SitAndReachPro:
			case 26:
			case Constant.DeviceType.XWCPro:
				tv_unit.setText("个");
				break;
			case Constant.DeviceType.SixMinuteWalkPro:
				tv_unit.setText("米");

		}
	}

	@OnClick({R.id.rl_close, R.id.btn_confirm, R.id.btn_cancel, R.id.btn_next})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			// When there is no callback, nothing is written and the dialog just closes. A missing
			// Score is created first, so setRes always has an object to write into.
			case R.id.btn_confirm:
				if (callback != null) {
					if (student.testScore == null) {
						student.testScore = new Score();
					}
					student.testScore.setRes(et_res.getText().toString().trim());
					callback.save(student);
				}

				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			// Same save as Confirm. The dialog is dismissed before next() runs, so a caller that
			// reopens this dialog for the following student does so after it has closed.
			case R.id.btn_next:
				if (callback != null) {
					if (student.testScore == null) {
						student.testScore = new Score();
					}
					student.testScore.setRes(et_res.getText().toString().trim());
					callback.save(student);
				}
				dismiss();
				if (callback != null)
					callback.next(student);
				break;
			case R.id.rl_close:
				dismiss();
				break;
		}
	}

	/**
	 * Use this instead of plain show(), because the button handlers read the student and callback
	 * stored here. super.show() runs first so that, on first use, onCreate has bound the views
	 * before they are filled.
	 */
	public void show(Student student, Callback callback) {
		super.show();
		this.student = student;
		tv_name.setText(student.getName());
		tv_num.setText(student.serialNum + "");
		// With no score the field is cleared, so it does not keep whatever the last student showed.
		if (student.getScore() != null)
			et_res.setText(student.getScore().getRes() == null ? "" : student.getScore().getRes());
		else
			et_res.setText("");
		this.callback = callback;
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * save receives the student with testScore already holding the typed text. next is called only
	 * from the Next button, after save.
	 */
	public interface Callback {
		public void save(Student student);

		public void next(Student student);
	}
}
