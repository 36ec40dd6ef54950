/*
 * Butter Knife binding that finds the three spinners in the given view and assigns them to the
 * presenter's fields, then clears them on unbind. findRequiredViewAsType throws when a view is
 * missing or has the wrong type, so the layout must contain all three ids.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class GradingPresenter_ViewBinding implements Unbinder {
    private GradingPresenter target;

    @UiThread
    public GradingPresenter_ViewBinding(GradingPresenter target, View source) {
        this.target = target;

        target.spGrade = Utils.findRequiredViewAsType(source, R.id.sp_grade, "field 'spGrade'", AppCompatSpinner.class);
        target.spProject = Utils.findRequiredViewAsType(source, R.id.sp_project, "field 'spProject'", AppCompatSpinner.class);
        target.spType = Utils.findRequiredViewAsType(source, R.id.sp_type, "field 'spType'", AppCompatSpinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GradingPresenter target = this.target;
        // target is cleared on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spGrade = null;
        target.spProject = null;
        target.spType = null;
    }
}
