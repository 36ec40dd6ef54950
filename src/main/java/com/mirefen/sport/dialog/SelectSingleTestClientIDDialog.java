/*
 * Client-id picker. onCreate fills ids 1..max into an adapter from getRecyclerViewAdapter, and
 * taps come back to onItemClick. A tap on a new id removes the controllers kept under old id plus
 * each getOffsets value and stores the new id in Machine. It then registers those controllers
 * under new id plus offset with updated commands and rewrites the same ids in ProjectUtil's id
 * list.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemSelectClientIDRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the client id of the single test. The running controller is moved to the new id, so the
 * test goes on with the chosen device.
 */
public class SelectSingleTestClientIDDialog extends FullScreenDialog implements ItemSelectClientIDRecyclerViewAdapter.OnItemClickListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public SelectSingleTestClientIDDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_single_test_client_id);
        ButterKnife.bind(this);
        tvTitle.setText(mContext.getString(R.string.ui_select_client_id));
        List<Integer> list = new ArrayList<>();
        // A StepPro device gives 12 rows, ids 1 to 12; any other device type gives 60.
        int max = Machine.getInstance().deviceType == Constant.DeviceType.StepPro ? 12 : 60;
        for (int i = 1; i <= max; i++) {
            list.add(i);
        }
        ItemSelectClientIDRecyclerViewAdapter adapter = getRecyclerViewAdapter(list);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    protected ItemSelectClientIDRecyclerViewAdapter getRecyclerViewAdapter(List<Integer> list) {
        return new ItemSelectClientIDRecyclerViewAdapter(list);
    }

    /**
     * Ids that move with the chosen one: the single test runs one controller per id listed here.
     */
    protected int[] getOffsets() {
        return new int[]{0};
    }

    @OnClick(R.id.rl_close)
    public void onViewClicked(View view) {
        dismiss();
    }

    @Override
    public void onItemClick(int id) {
        int oldId = Machine.getInstance().singleTestClientId;
        // Tapping the current id only closes the dialog.
        if (id != oldId) {
            int[] offsets = getOffsets();
            List<ProIml> moved = new ArrayList<>();
            // All controllers are taken out before any is put back. With offsets {0, 1}, moving
            // from 3 to 4 removes those at 3 and 4 first, so the one put at 4 is not lost when 4
            // is cleared.
            for (int offset : offsets) {
                moved.add(ProjectUtil.getControler().remove(oldId + offset));
            }
            Machine.getInstance().setSingleTestClientId(id);
            for (int i = 0; i < offsets.length; i++) {
                ProIml proIml = moved.get(i);
                // An old id with no controller yields null and is skipped, but its entry in the id
                // list is still rewritten.
                if (proIml != null) {
                    proIml.updateCommand(id + offsets[i]);
                    ProjectUtil.put(id + offsets[i], proIml);
                }
                int index = ProjectUtil.getIds().indexOf(oldId + offsets[i]);
                if (index >= 0)
                    ProjectUtil.getIds().set(index, id + offsets[i]);
            }
            XLog.i("single test client id " + oldId + " -> " + id);
        }
        dismiss();
    }
}
