/*
 * A ButterKnife binding for SelectInputDialog. The constructor finds each view by id in a source
 * view and stores it in the dialog's fields. The four clickable views (close area, search,
 * entering, clear cache) get debounced listeners that forward to onViewClicked. unbind undoes all
 * of this once: it nulls every field and detaches those listeners.
 */
package com.mirefen.sport.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class SelectInputDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as cleared, and a second unbind then
   * throws.
   */
  private SelectInputDialog target;

  /**
   * Each clickable view is kept here only so that unbind can remove its listener.
   */
  private View rlCloseView;

  private View buttonSearchView;

  private View buttonEnteringView;

  private View buttonClearCacheView;

  @UiThread
  public SelectInputDialog_ViewBinding(SelectInputDialog target) {
    // Uses the dialog window's decor view as the source, so the content view must already be set,
    // as onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectInputDialog_ViewBinding(final SelectInputDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws IllegalStateException, naming the field in the message, if the
    // layout has no view with this id or the view has the wrong type.
    target.buttonQueryByClass = Utils.findRequiredViewAsType(source, R.id.button_query_by_class, "field 'buttonQueryByClass'", RadioButton.class);
    target.buttonQueryByGroup = Utils.findRequiredViewAsType(source, R.id.button_query_by_group, "field 'buttonQueryByGroup'", RadioButton.class);
    target.rgQuery = Utils.findRequiredViewAsType(source, R.id.rg_query, "field 'rgQuery'", RadioGroup.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvHasTest = Utils.findRequiredViewAsType(source, R.id.tv_has_test, "field 'tvHasTest'", TextView.class);
    target.cbSingleSelect = Utils.findRequiredViewAsType(source, R.id.cb_single_select, "field 'cbSingleSelect'", CheckBox.class);
    target.etStuNum = Utils.findRequiredViewAsType(source, R.id.et_stuNum, "field 'etStuNum'", AutoCompleteTextView.class);
    // A plain lookup followed by a cast, because the same view is needed both as a field and as
    // the holder of a click listener.
    view = Utils.findRequiredView(source, R.id.rl_close, "field 'rlClose' and method 'onViewClicked'");
    target.rlClose = Utils.castView(view, R.id.rl_close, "field 'rlClose'", RelativeLayout.class);
    rlCloseView = view;
    // The debouncing listener drops clicks that arrive before the main thread resets it, so a
    // quick double tap on search or entering calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.spSchool = Utils.findRequiredViewAsType(source, R.id.sp_school, "field 'spSchool'", AppCompatSpinner.class);
    target.spGrade = Utils.findRequiredViewAsType(source, R.id.sp_grade, "field 'spGrade'", AppCompatSpinner.class);
    target.spClass = Utils.findRequiredViewAsType(source, R.id.sp_class, "field 'spClass'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.button_search, "field 'buttonSearch' and method 'onViewClicked'");
    target.buttonSearch = Utils.castView(view, R.id.button_search, "field 'buttonSearch'", Button.class);
    buttonSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.button_entering, "field 'buttonEntering' and method 'onViewClicked'");
    target.buttonEntering = Utils.castView(view, R.id.button_entering, "field 'buttonEntering'", Button.class);
    buttonEnteringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cbHeadGrade = Utils.findRequiredViewAsType(source, R.id.cb_head_grade, "field 'cbHeadGrade'", CheckBox.class);
    target.cbHeadClass = Utils.findRequiredViewAsType(source, R.id.cb_head_class, "field 'cbHeadClass'", CheckBox.class);
    target.cbHeadName = Utils.findRequiredViewAsType(source, R.id.cb_head_name, "field 'cbHeadName'", CheckBox.class);
    target.cbHeadNum = Utils.findRequiredViewAsType(source, R.id.cb_head_num, "field 'cbHeadNum'", CheckBox.class);
    target.cbHeadSex = Utils.findRequiredViewAsType(source, R.id.cb_head_sex, "field 'cbHeadSex'", CheckBox.class);
    target.cbHeadAlreadyTest = Utils.findRequiredViewAsType(source, R.id.cb_head_has_test, "field 'cbHeadAlreadyTest'", CheckBox.class);
    // The clear-cache button is bound like the other three, so it too reaches onViewClicked
    // through a debounced click.
    view = Utils.findRequiredView(source, R.id.button_clear_cache, "field 'buttonClearCache' and method 'onViewClicked'");
    target.buttonClearCache = Utils.castView(view, R.id.button_clear_cache, "field 'buttonClearCache'", Button.class);
    buttonClearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The group spinner and group number field are bound like the rest; the dialog only changes
    // their visibility when the query mode changes.
    target.spGroup = Utils.findRequiredViewAsType(source, R.id.sp_group, "field 'spGroup'", AppCompatSpinner.class);
    target.etGroupNum = Utils.findRequiredViewAsType(source, R.id.et_group_num, "field 'etGroupNum'", AutoCompleteTextView.class);
    target.tvGrade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'tvGrade'", TextView.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'tvGroup'", TextView.class);
    target.tvClass = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tvClass'", TextView.class);
  }

  /**
   * Must be called at most once: the target is cleared first, so a repeated call fails fast
   * instead of touching null views.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectInputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields drops the dialog's references to the views once the bindings are
    // released.
    target.buttonQueryByClass = null;
    target.buttonQueryByGroup = null;
    target.rgQuery = null;
    target.tvInfo = null;
    target.ivClose = null;
    target.tvTotal = null;
    target.tvHasTest = null;
    target.cbSingleSelect = null;
    target.etStuNum = null;
    target.rlClose = null;
    target.spSchool = null;
    target.spGrade = null;
    target.spClass = null;
    target.buttonSearch = null;
    target.recyclerView = null;
    target.cbSelectAll = null;
    target.buttonEntering = null;
    target.cbHeadGrade = null;
    target.cbHeadClass = null;
    target.cbHeadName = null;
    target.cbHeadNum = null;
    target.cbHeadSex = null;
    target.cbHeadAlreadyTest = null;
    target.buttonClearCache = null;
    target.spGroup = null;
    target.etGroupNum = null;
    target.tvGrade = null;
    target.tvGroup = null;
    target.tvClass = null;

    // Removing each listener breaks the link from the view back to the dialog through the
    // anonymous listener classes; the saved view references are then cleared too.
    rlCloseView.setOnClickListener(null);
    rlCloseView = null;
    buttonSearchView.setOnClickListener(null);
    buttonSearchView = null;
    buttonEnteringView.setOnClickListener(null);
    buttonEnteringView = null;
    buttonClearCacheView.setOnClickListener(null);
    buttonClearCacheView = null;
  }
}
