/*
 * Adds the same fixed left and top gap, in pixels, before every RecyclerView item; both values are
 * set once in the constructor.
 */
package com.mirefen.sport.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap to the left of (and above) every item.
 */
public class LeftSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;

    public LeftSpaceItemDecoration(int left, int top) {
        this.left = left;
        this.top = top;
    }

    /**
     * Right and bottom are left untouched, so only the left and top edges get a gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.top = top;
    }
}
