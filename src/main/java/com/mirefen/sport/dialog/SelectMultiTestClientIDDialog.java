/*
 * Full-screen dialog that lets the user pick several numbered client ids, holding the picks as
 * strings in a set seeded from the shared Machine state. onCreate builds the id range and sets an
 * adapter that reports row taps to onItemClick. It also wires the cache checkbox to
 * onCheckedChanged, which rebuilds the set either from saved ids or from the test person count.
 * Confirm hands the set to Machine and save persists it through Machine; both clear the caller's
 * dismiss listener first, so only other exits report back to it. Subclasses change the title, the
 * adapter and how a tap maps to ids.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemSelectMultiClientIDRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectMultiTestClientIDDialog extends FullScreenDialog implements ItemSelectMultiClientIDRecyclerViewAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cb_use_cache)
    CheckBox cbUseCache;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    @BindView(R.id.button_save_ids)
    Button buttonSaveIds;

    /**
     * Selected ids as decimal strings, for example tapping row 7 adds "7"; subclasses use it
     * directly, and it is replaced outright whenever the cache checkbox changes.
     */
    protected Set<String> hashSet = new HashSet<>();
    protected ItemSelectMultiClientIDRecyclerViewAdapter clientIDRecyclerViewAdapter;
    /**
     * Set only by show(listener) and nulled by save and confirm, so dismiss() reports to it only
     * for the other ways out, such as the close button.
     */
    DialogInterface.OnDismissListener onDismissListener;

    public SelectMultiTestClientIDDialog(@NonNull Context context) {
        super(context);
    }

    public SelectMultiTestClientIDDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_multi_test_client_id);
        ButterKnife.bind(this);
        // Row numbers 1..N that the adapter shows; N depends on the device type.
        List<Integer> list = new ArrayList<>();
        // device type 202 only offers 12 client ids
        if (Machine.getInstance().deviceType != Constant.DeviceType.StepPro) {
            for (int i = 1; i <= 60; i++) {
                list.add(i);
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                list.add(i);
            }
        }
        // Start from the ids Machine already holds, so reopening the dialog keeps the earlier
        // picks.
        hashSet.addAll(Machine.getInstance().hashSetClientIds);
        // Built through the overridable factory so a subclass can swap the row adapter without
        // repeating this setup.
        clientIDRecyclerViewAdapter = getRecyclerViewAdapter(list);
        recyclerView.setAdapter(clientIDRecyclerViewAdapter);
        clientIDRecyclerViewAdapter.setOnItemClickListener(this);
        clientIDRecyclerViewAdapter.notifyDataSetChanged();
        // The checked state is restored before the listener is attached, so restoring it here does
        // not run onCheckedChanged and wipe the selection just loaded.
        cbUseCache.setChecked(Machine.getInstance().isUseIDCache());
        cbUseCache.setOnCheckedChangeListener(this);
        // Called last as a hook; subclasses override it to show a different title.
        initTitle();
    }

    protected void initTitle() {
        tvTitle.setText(mContext.getString(R.string.ui_select_client_id));
    }

    /**
     * Factory hook for the list adapter; subclasses return their own adapter subclass built from
     * the same list.
     */
    public ItemSelectMultiClientIDRecyclerViewAdapter getRecyclerViewAdapter(List<Integer> list) {
        return new ItemSelectMultiClientIDRecyclerViewAdapter(list);
    }


    @OnClick({R.id.rl_close, R.id.button_confirm, R.id.button_save_ids})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
            // Persists the current selection through Machine's save method and closes without
            // notifying the caller's listener.
            case R.id.button_save_ids:
                Machine.getInstance().saveHashSetClientIds(hashSet);
                onDismissListener = null;
                ToastUtils.showShort(R.string.msg_save_success);
                dismiss();
                break;
            case R.id.button_confirm:
                // An empty selection is refused with a toast and the dialog stays open; the save
                // button has no such check.
                if (hashSet.size() == 0) {
                    ToastUtils.showShort(R.string.msg_target_ids_canot_empty);
                    return;
                }
                Machine.getInstance().setHashSetClientIds(hashSet);
                onDismissListener = null;
                dismiss();

                break;
        }
    }

    @Override
    public void show() {
        super.show();
        Log.i("xxx", "resetStudentSerialNum targedIds:" + hashSet);
    }

    /**
     * The listener is attached after showing and is called from dismiss() unless save or confirm
     * cleared it first.
     */
    public void show(DialogInterface.OnDismissListener onDismissListener) {
        super.show();
        this.onDismissListener = onDismissListener;
        Log.i("xxx", "resetStudentSerialNum targedIds:" + hashSet);
    }

    @Override
    public void onItemClick(int key, boolean isSelect) {
        if (isSelect) {
            hashSet.add(String.valueOf(key));
        } else {
            hashSet.remove(String.valueOf(key));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_use_cache) {
            // The preference is stored first, and the selection is then always rebuilt, discarding
            // any taps made so far.
            Machine.getInstance().setUseIDCache(isChecked);
            hashSet = new HashSet<>();
            if (isChecked) {
                //选中,选中缓存
                hashSet = Machine.getInstance().getHashSSaveSetClientIds();
                if (hashSet.size() == 0) {
                    // For every project outside the first pair, the second pair rounds the count
                    // up to even (7 people give ids 1..8), and all others use the count as it is
                    // (7 gives 1..7).
                    if (!Machine.getInstance().projectName.equals("50米跑") &&
                            !Machine.getInstance().projectName.equals("60米肩梯跑")) {
                        if (Machine.getInstance().projectName.equals("往返跑")  ||
                                Machine.getInstance().projectName.equals("400米疏散物资救援人")) {
                            int total;
                            if (Machine.getInstance().testPersonCount % 2 == 0) {
                                total = Machine.getInstance().testPersonCount;
                            } else {
                                total = Machine.getInstance().testPersonCount + 1;
                            }
                            for (int i = 1; i <= total; i++) {
                                hashSet.add(String.valueOf(i));
                            }
                        } else {
                            for (int i = 1; i <= Machine.getInstance().testPersonCount; i++) {
                                hashSet.add(String.valueOf(i));
                            }
                        }
                    }else{
                        // For the first two project names the count is rounded up to even and
                        // halved: 7 people give 8, then 4, so ids 1..4; a count of 0 gives no ids.
                        int total;
                        if (Machine.getInstance().testPersonCount % 2 == 0) {
                            total = Machine.getInstance().testPersonCount;
                        } else {
                            total = Machine.getInstance().testPersonCount + 1;
                        }
                        total /= 2;
                        for (int i = 1; i <= total; i++) {
                            hashSet.add(String.valueOf(i));
                        }
                    }
                }
            } else {
                // Unchecked: the same three defaults are built from testPersonCount without
                // consulting the saved ids.
                if (Machine.getInstance().projectName.equals("50米跑") ||
                        Machine.getInstance().projectName.equals("60米肩梯跑")) {
                    int total;
                    if (Machine.getInstance().testPersonCount % 2 == 0) {
                        total = Machine.getInstance().testPersonCount;
                    } else {
                        total = Machine.getInstance().testPersonCount + 1;
                    }
                    total /= 2;
                    for (int i = 1; i <= total; i++) {
                        hashSet.add(String.valueOf(i));
                    }
                } else if (Machine.getInstance().projectName.equals("往返跑") ||
                        Machine.getInstance().projectName.equals("400米疏散物资救援人")) {
                    int total;
                    if (Machine.getInstance().testPersonCount % 2 == 0) {
                        total = Machine.getInstance().testPersonCount;
                    } else {
                        total = Machine.getInstance().testPersonCount + 1;
                    }
                    for (int i = 1; i <= total; i++) {
                        hashSet.add(String.valueOf(i));
                    }
                } else {
                    for (int i = 1; i <= Machine.getInstance().testPersonCount; i++) {
                        hashSet.add(String.valueOf(i));
                    }
                }
                // Only this branch hands the new set to Machine; both now refer to the same set
                // object, so later taps change Machine's ids too. The checked branch leaves
                // Machine's ids alone until confirm.
                Machine.getInstance().hashSetClientIds = hashSet;

            }
            // Rebinds the rows after the selection has been replaced.
            clientIDRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        // The normal dismiss runs first; then the stored listener, if any, receives this dialog.
        super.dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }


}
