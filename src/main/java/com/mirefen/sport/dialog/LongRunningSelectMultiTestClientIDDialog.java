/*
 * Reuses the layout and views of SelectMultiTestClientIDDialog to choose vest numbers. The entries
 * come from LongRunningPresenter and are shown in a three-column grid. The cache checkbox, its
 * label and the save-ids button are hidden, and confirming stores the presenter's chosen vest
 * numbers in Machine.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemLongRunningSelectMultiClientIDRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.presenter.LongRunningPresenter;

public class LongRunningSelectMultiTestClientIDDialog extends SelectMultiTestClientIDDialog {
    @BindView(R.id.tv_cache)
    TextView tvCache;
    ItemLongRunningSelectMultiClientIDRecyclerViewAdapter adapter;

    public LongRunningSelectMultiTestClientIDDialog(@NonNull Context context) {
        super(context);
    }

    public LongRunningSelectMultiTestClientIDDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is not called, so this method sets the layout, binds the views and builds
        // the adapter itself.
        setContentView(R.layout.dialog_select_multi_test_client_id);
        ButterKnife.bind(this);
        adapter = new ItemLongRunningSelectMultiClientIDRecyclerViewAdapter(LongRunningPresenter.getInstance().getVestInfos());
        recyclerView.setAdapter(adapter);
        ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(3);
        adapter.notifyDataSetChanged();
        // With these three controls hidden, only Confirm and the close area can end the dialog.
        cbUseCache.setVisibility(View.GONE);
        tvCache.setVisibility(View.GONE);
        buttonSaveIds.setVisibility(View.GONE);
        initTitle();
    }

    @Override
    protected void initTitle(){
        tvTitle.setText(mContext.getString(R.string.ui_select_vest_num));
    }

    @OnClick({R.id.rl_close,R.id.button_confirm,R.id.button_save_ids})
    @Override
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_confirm:
                // The chosen numbers are read from LongRunningPresenter.getUseVestNums(), not from
                // any state kept in this dialog.
                Machine.getInstance().saveHashSetClientIds(LongRunningPresenter.getInstance().getUseVestNums());
                dismiss();
                break;
            case R.id.rl_close:
                dismiss();
                break;
        }
    }
    /**
     * The empty body replaces the parent's checked-change handling, so toggles routed here have no
     * effect in this dialog.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
