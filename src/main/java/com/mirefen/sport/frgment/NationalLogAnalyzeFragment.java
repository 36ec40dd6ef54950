/*
 * Log analysis screen that labels the back button with the go-back string and returns to the
 * previous fragment when it is pressed.
 */
package com.mirefen.sport.frgment;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.view.Headlayout;

public class NationalLogAnalyzeFragment extends LogAnalyzeFragment {

    @Override
    public String getGoBackString() {
        return MyApplication.getApplication().getString(R.string.ui_goback);
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }
}
