/*
 * The same multi-select dialog as its parent, differing only in the title text and the row
 * adapter; the id range, the selection set, and the confirm, save and cache handling are inherited
 * unchanged.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemSelectMultiClientIDRecyclerViewAdapter;
import com.mirefen.sport.adapter.ItemSelectMultiClientIDRecyclerViewAdapter2;

import java.util.List;

public class SelectMultiTestClientIDDialog2 extends SelectMultiTestClientIDDialog {
    public SelectMultiTestClientIDDialog2(@NonNull Context context) {
        super(context);
    }

    public SelectMultiTestClientIDDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initTitle() {
        tvTitle.setText(mContext.getString(R.string.ui_select_running_way));
    }

    @Override
    public ItemSelectMultiClientIDRecyclerViewAdapter getRecyclerViewAdapter(List<Integer> list) {
        return new ItemSelectMultiClientIDRecyclerViewAdapter2(list);
    }
}
