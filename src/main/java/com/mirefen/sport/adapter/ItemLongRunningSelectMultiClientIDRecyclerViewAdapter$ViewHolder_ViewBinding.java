/*
 * Binds the two views of a long-running multi-select row holder. The constructor looks up the
 * check box and the row layout in the row's root view and stores them on the holder. unbind clears
 * both again, and it may run only once for each binding.
 */
package com.mirefen.sport.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class ItemLongRunningSelectMultiClientIDRecyclerViewAdapter$ViewHolder_ViewBinding implements
        Unbinder {
    private ItemLongRunningSelectMultiClientIDRecyclerViewAdapter.ViewHolder target;

    @UiThread
    public ItemLongRunningSelectMultiClientIDRecyclerViewAdapter$ViewHolder_ViewBinding(ItemLongRunningSelectMultiClientIDRecyclerViewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.cbId = Utils.findRequiredViewAsType(source, R.id.cb_id, "field 'cbId'", CheckBox.class);
        target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'llItem'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ItemLongRunningSelectMultiClientIDRecyclerViewAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released at
        // most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The holder's view fields are cleared after target is reset, so this binding no longer
        // reaches the holder or its views.
        target.cbId = null;
        target.llItem = null;
    }
}
