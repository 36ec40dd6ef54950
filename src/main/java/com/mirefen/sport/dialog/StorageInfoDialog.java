/*
 * Shows a full-screen dialog that lists the string-array rows passed to its constructor in a
 * RecyclerView; tapping the close area dismisses it.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.StorageInfoRecyclerViewAdapter;

import java.util.List;

public class StorageInfoDialog extends FullScreenDialog {

    @BindView(R.id.rl_close)
    RelativeLayout rlClose;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private StorageInfoRecyclerViewAdapter storageInfoRecyclerViewAdapter;
    /**
     * Set by the constructor and handed to the adapter in onCreate, so it must be supplied before
     * the dialog is shown.
     */
    List<String[]> list;

    public StorageInfoDialog(@NonNull Context context,List<String[]> list) {
        super(context);
        this.list = list;
    }

    public StorageInfoDialog(@NonNull Context context, int themeResId,List<String[]> list) {
        super(context, themeResId);
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_storage_info);
        ButterKnife.bind(this);
        // The adapter is created here because the RecyclerView exists only after binding.
        storageInfoRecyclerViewAdapter = new StorageInfoRecyclerViewAdapter(list);
        recyclerView.setAdapter(storageInfoRecyclerViewAdapter);
        storageInfoRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Only the close area is wired, and it just dismisses the dialog.
     */
    @OnClick(R.id.rl_close)
    public void onViewClicked(View view) {
        switch(view.getId()){
            case R.id.rl_close:
                dismiss();
                break;
        }
    }


}
