/*
 * Binds the check box and row layout of a multi-select client id row holder from the row's root
 * view, and unbind clears them. Releasing the same binding twice throws.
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

public class ItemSelectMultiClientIDRecyclerViewAdapter$ViewHolder_ViewBinding implements
        Unbinder {
    private ItemSelectMultiClientIDRecyclerViewAdapter.ViewHolder target;

    @UiThread
    public ItemSelectMultiClientIDRecyclerViewAdapter$ViewHolder_ViewBinding(ItemSelectMultiClientIDRecyclerViewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.cbId = Utils.findRequiredViewAsType(source, R.id.cb_id, "field 'cbId'", CheckBox.class);
        target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'llItem'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ItemSelectMultiClientIDRecyclerViewAdapter.ViewHolder target = this.target;
        // Resetting target before clearing the fields makes any later unbind call fail fast
        // instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cbId = null;
        target.llItem = null;
    }
}
