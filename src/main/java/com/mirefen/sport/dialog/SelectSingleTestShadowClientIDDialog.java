package com.mirefen.sport.dialog;

import android.content.Context;

import com.mirefen.sport.adapter.ItemSelectClientIDRecyclerViewAdapter;
import com.mirefen.sport.adapter.ItemSelectFootBallClientIDRecyclerViewAdapter;

import java.util.List;

/**
 * For single tests with a second station (pull-back point, start and end): an odd id is picked and
 * the next even id goes with it, as ProjectUtil.changeSingleTest pairs id and id + 1.
 */
public class SelectSingleTestShadowClientIDDialog extends SelectSingleTestClientIDDialog {

    public SelectSingleTestShadowClientIDDialog(Context context) {
        super(context);
    }

    @Override
    protected ItemSelectClientIDRecyclerViewAdapter getRecyclerViewAdapter(List<Integer> list) {
        return new ItemSelectFootBallClientIDRecyclerViewAdapter(list);
    }

    @Override
    protected int[] getOffsets() {
        return new int[]{0, 1};
    }
}
