/*
 * Fills the five spinner fields of QueryPresenter from a root view by id on construction, and sets
 * them back to null on unbind, which may run only once.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class QueryPresenter_ViewBinding implements Unbinder {
  private QueryPresenter target;

  @UiThread
  public QueryPresenter_ViewBinding(QueryPresenter target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view is not an AppCompatSpinner; the quoted
    // field name goes into that message.
    target.spSchool = Utils.findRequiredViewAsType(source, R.id.sp_school, "field 'spSchool'", AppCompatSpinner.class);
    target.spGrade = Utils.findRequiredViewAsType(source, R.id.sp_grade, "field 'spGrade'", AppCompatSpinner.class);
    target.spClass = Utils.findRequiredViewAsType(source, R.id.sp_class, "field 'spClass'", AppCompatSpinner.class);
    target.spGroup = Utils.findRequiredViewAsType(source, R.id.sp_group, "field 'spGroup'", AppCompatSpinner.class);
    target.spDate = Utils.findRequiredViewAsType(source, R.id.sp_date, "field 'spDate'", AppCompatSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryPresenter target = this.target;
    // Because target is cleared right after this check, any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spSchool = null;
    target.spGrade = null;
    target.spClass = null;
    target.spGroup = null;
    target.spDate = null;
  }
}
