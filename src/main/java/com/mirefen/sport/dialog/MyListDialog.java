/*
 * Shows a list of fixed string choices for a settings key. show(tag, callback) builds the choices
 * through getItems and reports the tapped string to Callback.callStr.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.holder.NameHolder;

import java.util.ArrayList;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

public class MyListDialog extends FullScreenDialog {

	@BindView(R.id.listview)
	ListView listview;
	public MyListDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_listdialog);
		ButterKnife.bind(this);

 	}

	public void show(String tag,  Callback listener){
		super.show();
		// The adapter is rebuilt on every show, so the list always matches the tag passed this
		// time.
		listview.setAdapter(new EasyAdapter(getContext(), NameHolder.class,getItems(tag)));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The tapped string goes straight to the listener; this handler does not dismiss
				// the dialog.
				listener.callStr((String) listview.getAdapter().getItem(i));
			}
		});
	}
	private List<String> getItems(String tag){
		List<String> names=new ArrayList<>();
		// A tag that matches none of the cases gives an empty list.
		switch (tag){
			case "key_person_count":
				// Gives 40 entries, "1" through "40".
				for(int i=1;i<=40;i++)
					names.add(String.valueOf(i));
			break;
			case "key_test_pole_num":
				for(int i=1;i<=10;i++)
					names.add(String.valueOf(i));
			break;
			case "key_test_count":
				// When the Machine device type is 9, the choices are "1" and "3"; otherwise they
				// are "1", "2" and "3".
				if(Machine.getInstance().deviceType==9) {
					names.add("1");
					names.add("3");
				}else{
					names.add("1");
					names.add("2");
					names.add("3");
				}
			break;
			case "key_test_time":
				names.add("30");
				names.add("60");
				names.add("120");
				names.add("180");
			break;
			case "key_interval":
					names.add("200");
					names.add("500");
					names.add("1000");
					names.add("2000");
					names.add("5000");
			break;
		}
		return names;
	}

	public interface  Callback{
		public void callStr(String str);
	}
}
