/*
 * Multi-person test screen that reuses MultiTestFragment's behaviour, lists the shared
 * Machine.testStudents through a MultiTestMoreRecyclerViewAdapter, and does not react to
 * test-count setting changes.
 */
package com.mirefen.sport.frgment;

import android.support.v7.widget.SimpleItemAnimator;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.MultiTestMoreRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;

public class MultiTestMoreFragment extends MultiTestFragment {


    @Override
    public int getLayoutId() {
        return R.layout.frg_multi_test_more;
    }


    @Override
    protected void initRecyclerView() {
        recyclerViewAdapter = new MultiTestMoreRecyclerViewAdapter(Machine.testStudents);
        recyclerView.setAdapter(recyclerViewAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onValueChange(final String key) {
        // Keys ending in key_test_count stop here, so the parent never handles them; every other
        // key is passed up unchanged.
        if (!key.endsWith("key_test_count"))
            super.onValueChange(key);
    }


}
