/*
 * Variant of the multi-select dialog in which each row stands for a pair of consecutive ids: rows
 * show the odd numbers 1 to 29, and a tap on row k selects or clears both k and k + 1. Its
 * onCreate rebuilds the list with this odd-numbered range, then wires the adapter, the cache
 * checkbox and the title the same way the parent does.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemSelectMultiClientIDRecyclerViewAdapter;
import com.mirefen.sport.adapter.ItemSelectMultiClientIDRecyclerViewAdapter50MRound;
import com.mirefen.sport.bean.Machine;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiTestClientIDDialog50MRound extends SelectMultiTestClientIDDialog {

    public SelectMultiTestClientIDDialog50MRound(@NonNull Context context) {
        super(context);
    }

    public SelectMultiTestClientIDDialog50MRound(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initTitle() {
        tvTitle.setText(mContext.getString(R.string.ui_select_running_way));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_multi_test_client_id);
        ButterKnife.bind(this);
        List<Integer> list = new ArrayList<>();
        // Only odd i is kept, giving 15 rows (1, 3, ..., 29) that cover ids 1 to 30 in pairs.
        for (int i = 1; i <= 30; i++) {
            if (i % 2 == 1) {
                list.add(i);
            }
        }

        hashSet.addAll(Machine.getInstance().hashSetClientIds);
        clientIDRecyclerViewAdapter = getRecyclerViewAdapter(list);
        recyclerView.setAdapter(clientIDRecyclerViewAdapter);
        clientIDRecyclerViewAdapter.setOnItemClickListener(this);
        clientIDRecyclerViewAdapter.notifyDataSetChanged();
        cbUseCache.setChecked(Machine.getInstance().isUseIDCache());
        cbUseCache.setOnCheckedChangeListener(this);
        initTitle();
    }

    @Override
    public ItemSelectMultiClientIDRecyclerViewAdapter getRecyclerViewAdapter(List<Integer> list) {
        return new ItemSelectMultiClientIDRecyclerViewAdapter50MRound(list);
    }

    @Override
    public void onItemClick(int key, boolean isSelect) {
        // A tap on row 5 adds "5" and "6", and clearing it removes both, so the two ids of a pair
        // change together here.
        if (isSelect) {
            hashSet.add(String.valueOf(key));
            hashSet.add(String.valueOf(key + 1));
        } else {
            hashSet.remove(String.valueOf(key));
            hashSet.remove(String.valueOf(key + 1));
        }
    }

}
