/*
 * Setting presenter that always hides the platform selector and, while shown, syncs the
 * instructions checkbox from Machine.
 */
package com.mirefen.sport.presenter;

import android.view.View;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.frgment.BaseFragment;

public class NationalBaseSettingPresenter extends BaseSettingPresenter {

	public NationalBaseSettingPresenter(BaseFragment fragment, View contentView) {
		super(fragment, contentView);
	}

	public void onHiddenChanged(boolean hidden) {
		spSelectPlatform.setVisibility(View.INVISIBLE);
		// The stored flag is reloaded only when the view becomes visible.
		if(!hidden){
			cbShowInstructions.setChecked(Machine.getInstance().isShowInstructions);
		}
	}
}
