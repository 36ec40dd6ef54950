/*
 * Fills a bottom bar with today's date, formatted by a pattern from a string resource, and the
 * device's local IP address placed into a format string resource.
 */
package com.mirefen.sport.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChildrenHomeBottomPresenter extends BasePresenter {
	@BindView(R.id.tv_date)
	TextView tvDate;
	@BindView(R.id.tv_ip)
	TextView tvIp;
	SimpleDateFormat sdf;

	public ChildrenHomeBottomPresenter(BaseFragment frg, View root) {
		super(frg, root);
	}

	@Override
	public void init(){
		// The formatter is built once and reused on later init calls; the date shown is fixed at
		// each call and not refreshed.
		if(sdf==null){
			sdf = new SimpleDateFormat(MyApplication.getContext().getString(R.string.date_sdf));
		}
		//显示日期
		tvDate.setText(sdf.format(new Date()));
		String fm = MyApplication.getContext().getString(R.string.fm_ip_addr);
		//显示IP
		tvIp.setText(String.format(fm, SystemUtils.getLocalIpAddress()));
	}
}
