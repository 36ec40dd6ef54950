/*
 * Offers a two-way choice: the Confirm button is relabelled for the standard mark and Cancel for
 * the custom mark. show(ConfirmCallBack) stores the callback. A click closes the dialog and then
 * calls the matching callback method, while the close area only closes it.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;

public class MarkDialog extends FullScreenDialog {

	@BindView(R.id.iv_close)
	ImageView ivClose;
	@BindView(R.id.rl_close)
	RelativeLayout rlClose;
	@BindView(R.id.btn_cancel)
	Button btnCancel;
	@BindView(R.id.btn_confirm)
	Button btnConfirm;
	private ConfirmCallBack mConfirmCallBack;


	public MarkDialog(@NonNull Context context) {
		super(context);
	}

	public MarkDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mark);
		ButterKnife.bind(this);
		// The labels from the layout are replaced here, so Confirm means standard and Cancel means
		// custom.
		btnConfirm.setText(R.string.ui_stand_mark);
		btnCancel.setText(R.string.ui_custom_mark);
	}

	public void show(ConfirmCallBack confirmCallBack) {
		super.show();
		this.mConfirmCallBack = confirmCallBack;
	}

	public interface ConfirmCallBack {
		void standardMark();
		void customMark();
	}

	@OnClick({R.id.rl_close, R.id.btn_cancel, R.id.btn_confirm})
	public void onViewClicked(View view) {
		// dismiss() runs before any callback, so a callback that opens another dialog does so
		// after this one is gone. rl_close matches no case and only dismisses.
		dismiss();
		switch (view.getId()) {

			case R.id.btn_confirm:
				if (mConfirmCallBack != null) mConfirmCallBack.standardMark();
				break;
			case R.id.btn_cancel:
				if (mConfirmCallBack != null)mConfirmCallBack.customMark();
				break;
		}
	}

}
