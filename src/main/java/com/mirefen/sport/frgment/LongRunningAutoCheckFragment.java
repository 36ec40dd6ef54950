/*
 * Lets the user collect long-running vest entries from tag and smart-card reads, view and edit
 * them in a list, and save them. All data lives in the LongRunningPresenter singleton. Card events
 * and button actions change that data, and onDataChange, called because this fragment registers as
 * the presenter's observer, reloads the adapter and the count in the title. Card events arrive
 * through EventBus only while the auto-check box is ticked, since ticking registers this fragment
 * and unticking unregisters it. Confirm writes every entry to the database and returns to the
 * previous screen.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.LongRunningAutoCheckRecyclerViewAdapter;
import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.VestInfo;
import com.mirefen.sport.dialog.LongRunningModifyItemDialog;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.view.Headlayout;
import com.mirefen.sport.woqi.SmartCard;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LongRunningAutoCheckFragment extends BaseFragment implements LongRunningAutoCheckRecyclerViewAdapter.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener, LongRunningPresenter.IDataChange {
    @BindView(R.id.button_reset)
    Button buttonReset;
    @BindView(R.id.button_gun_confirm)
    Button buttonGunConfirm;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    @BindView(R.id.cb_auto_check)
    CheckBox cbAutoCheck;
    @BindView(R.id.button_resort)
    Button buttonResort;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    protected LongRunningAutoCheckRecyclerViewAdapter longRunningAutoCheckRecyclerViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.frg_long_running_auto_check, container, false);
        ButterKnife.bind(this, layout);
        // The adapter starts with the presenter's current list; later refreshes pass that list
        // again or, after a reset, an empty one.
        longRunningAutoCheckRecyclerViewAdapter =
                new LongRunningAutoCheckRecyclerViewAdapter(LongRunningPresenter.getInstance().getVestInfos());
        recyclerView.setAdapter(longRunningAutoCheckRecyclerViewAdapter);
        longRunningAutoCheckRecyclerViewAdapter.setOnItemLongClickListener(this);
        longRunningAutoCheckRecyclerViewAdapter.notifyDataSetChanged();
        cbAutoCheck.setOnCheckedChangeListener(this);
        // The box is ticked after the listener is attached, so when it starts unticked this change
        // registers the fragment with EventBus.
        cbAutoCheck.setChecked(true);
        buttonReset.setOnLongClickListener(this);
        LongRunningPresenter.getInstance().registerObserver(this);
        return layout;
    }

    @OnClick({R.id.button_reset, R.id.button_gun_confirm, R.id.button_confirm, R.id.button_resort})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_reset:
                // Reset clears the presenter and empties the list at once; a long press on the
                // same button instead adds a card by hand (see onLongClick).
                LongRunningPresenter.getInstance().reset();
                longRunningAutoCheckRecyclerViewAdapter.refresh(new ArrayList<>());
                ToastUtils.showShort(R.string.msg_reset_success);
                break;
            case R.id.button_gun_confirm:
                break;
            case R.id.button_confirm:
                if (KeyboardUtils.isSoftInputVisible(getHomeActivity())) {
                    // 隐藏软键盘
                    KeyboardUtils.hideSoftInput(getHomeActivity());
                }
                // insertOrReplaceInTx writes the whole list in one transaction and replaces rows
                // whose key already exists, before the screen goes back.
                MyDBUtils.getDaoSession().getVestInfoDao()
                        .insertOrReplaceInTx(LongRunningPresenter.getInstance().getVestInfos());

                showPreviousFragment();
                break;
            case R.id.button_resort:
                LongRunningPresenter.getInstance().resort();
                break;
        }
    }


    /**
     * Tag reads arrive only on this tagged channel and smart-card reads on the untagged one below.
     * Both are delivered on the main thread and go straight into the presenter, and both stop
     * while the fragment is unregistered.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_long_running_card")

    public void onEventUpdata(BiaoQian item) {
        LongRunningPresenter.getInstance().add(item);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventUpdata(SmartCard.Card item) {
        LongRunningPresenter.getInstance().add(item);
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding is handled. The box is unticked, which unregisters from EventBus, and
        // showing the fragment does not tick it again, so reads stop until the user ticks it.
        if (hidden) {
            cbAutoCheck.setChecked(false);
        }
    }

    @Override
    public boolean isTitleEnabled() {
        return false;
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // The title is the self-check text followed by the entry count in brackets; for example,
        // 12 entries give [12] after the text.
        headlayout.setTitle(mContext.getString(R.string.ui_check_myself) + "[" + LongRunningPresenter.getInstance().getVestInfos().size() + "]");
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onItemLongClick(VestInfo item) {
        new LongRunningModifyItemDialog(mContext, item).show();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses on other views keep the base fragment's handling, while on reset a long
        // press adds a card manually.
        if (v.getId() != R.id.button_reset) {
            super.onLongClick(v);
        } else {
            LongRunningPresenter.getInstance().manualAddCard();
        }
        // Returning true means the long press is consumed, so ButterKnife's click on reset does
        // not also fire.
        return true;
    }

    @Override
    public void onDataChange() {
        // Called by the presenter when its data changes; the title count is rebuilt the same way
        // as in afterSetOnHeadClickListener.
        longRunningAutoCheckRecyclerViewAdapter.refresh(LongRunningPresenter.getInstance().getVestInfos());
        headlayout.setTitle(mContext.getString(R.string.ui_check_myself) + "[" + LongRunningPresenter.getInstance().getVestInfos().size() + "]");
    }
}
