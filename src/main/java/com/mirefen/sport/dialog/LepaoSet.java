/*
 * Shows a settings list of six SetItems, each loaded from SPUtils under its own key and drawn by
 * LePaoHolder through an EasyAdapter. The Save button first checks the 50MI calibration entry. It
 * then writes only that entry's text back to SPUtils and closes the dialog.
 */
package com.mirefen.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.lepao.SetItem;
import com.mirefen.sport.holder.LePaoHolder;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

// 手动加减
// 身份证转换
// 二维码是否加密解密
// 是否高低字节转换
// 是否十进制转换
public class LepaoSet extends Dialog {

	public LepaoSet(@NonNull Context context) {
		super(context);
	}

	public LepaoSet(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	ListView listview;
	Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lepao);
		listview = findViewById(R.id.listview);
		btn_save = findViewById(R.id.btn_save);
		// Each SetItem pairs a label with the SPUtils key it reflects. The boolean defaults apply
		// only when the key has never been stored, and 50MI is a string that defaults to "0".
		List<SetItem> list = new ArrayList<>();
		list.add(new SetItem("身份证转学号", "ID2STUNUM", SPUtils.getInstance().getBoolean("ID2STUNUM", false)));
		list.add(new SetItem("二维码加密", "AESCODE", SPUtils.getInstance().getBoolean("AESCODE", false)));
		list.add(new SetItem("高低位转换", "HIGH2LOW", SPUtils.getInstance().getBoolean("HIGH2LOW", false)));
		list.add(new SetItem("十进制转换", "HEX2TEN", SPUtils.getInstance().getBoolean("HEX2TEN", true)));
		list.add(new SetItem("50米校时", "50MI", SPUtils.getInstance().getString("50MI", "0")));
		list.add(new SetItem("手动加减", "HM", SPUtils.getInstance().getBoolean("HM", true)));
		listview.setAdapter(new EasyAdapter(getContext(), LePaoHolder.class, list));
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Validation covers the whole list before anything is saved. An empty calibration
				// text shows a toast, resets the item's text to "0" and keeps the dialog open
				// without saving.
				for (SetItem item : list) {
					if (item.getTag().equals("50MI") && StringUtils.isEmpty(item.getEt())) {
						ToastUtils.showShort("校准时间不能为空");
						item.setEt("0");
						return;
					}
				}
				// This loop matches on the display label rather than the tag, but it writes the
				// value under the "50MI" key.
				for (SetItem item : list) {
					if (item.getName().equals("50米校时"))
						SPUtils.getInstance().put("50MI", item.getEt());
				}
				dismiss();

			}
		});

	}
}
