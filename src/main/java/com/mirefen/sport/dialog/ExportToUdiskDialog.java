/*
 * Lets the user pick how to export Excel data to a USB drive: the current format, the new format,
 * or a custom set of columns. Column properties come from ExcelUtils, and a set of selected
 * properties starts with defaults and is toggled by the list adapter. The custom button hands that
 * set to onCustomVer. A checkbox stores whether the selection should be remembered; when it is on,
 * the custom button also saves the selected names to Machine.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.SelectCustomExportExcelRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.MyDbProperty;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.utils.ExcelUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 导出到U盘时选择格式
 */
public class ExportToUdiskDialog extends FullScreenDialog implements SelectCustomExportExcelRecyclerViewAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cb_record)
    CheckBox cbRecord;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    @BindView(R.id.button_custom)
    Button buttonCustom;

    protected String title;
    ConfirmCallBack confirmCallBack;
    SelectCustomExportExcelRecyclerViewAdapter excelRecyclerViewAdapter;
    /**
     * The selected export columns: seeded in onCreate, changed by onItemClick, and passed to
     * onCustomVer.
     */
    Set<MyDbProperty> set = new HashSet<>();

    public ExportToUdiskDialog(@NonNull Context context) {
        super(context);
    }

    public ExportToUdiskDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ExportToUdiskDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The title is applied again here because onCreate runs only once, so a title set before a
     * later show still takes effect.
     */
    public void show(ConfirmCallBack confirmCallBack) {
        super.show();
        if (title != null) {
            tvTitle.setText(title);
        }
        this.confirmCallBack = confirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_export_to_udisk);
        ButterKnife.bind(this);
        if (title != null) {
            tvTitle.setText(title);
        }
        List<MyDbProperty> list = ExcelUtils.initAndGetReflectProperties();
        if (list != null) {
            // 默认选中前三项
            for (int i = 0; i < 3; i++) {
                set.add(list.get(i));
            }
            // EyesightCheckPro devices also preselect the fifth property (index 4), but only when
            // the list has more than four entries; index 3 stays unselected.
            if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro && list.size() > 4) {
                set.add(list.get(4));
            }
            excelRecyclerViewAdapter = new SelectCustomExportExcelRecyclerViewAdapter(list);
            excelRecyclerViewAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(excelRecyclerViewAdapter);
            excelRecyclerViewAdapter.notifyDataSetChanged();
        }
        // The saved state is set before the listener is attached, so this initial setChecked does
        // not write back to Machine.
        cbRecord.setChecked(Machine.getInstance().isRemLastExcelSelect);
        cbRecord.setOnCheckedChangeListener(this);
    }

    /**
     * Returns this so the call can be chained with setTitle before show.
     */
    public ExportToUdiskDialog setDialogCancelable(boolean flag) {
        setCancelable(flag);
        return this;
    }

    @OnClick({R.id.rl_close, R.id.button_cancel, R.id.button_confirm, R.id.button_custom})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                // The close area sends no callback and only reaches dismiss.
                break;
            case R.id.button_cancel:
                // 默认当前版本
                if (confirmCallBack != null) {
                    confirmCallBack.onCompVer();
                }
                break;
            case R.id.button_confirm:
                // 默认新版本
                if(confirmCallBack != null)
                    confirmCallBack.onNewVer();
                break;
            case R.id.button_custom:
                // 记录Excel预选中的项
                if (Machine.getInstance().isRemLastExcelSelect) {
                    Set<String> remSet = new HashSet<>();
                    for (MyDbProperty p : set) {
                        remSet.add(p.name);
                    }
                    Machine.getInstance().setRemExcelSelectSet(remSet);
                }
                // 自定义
                if (confirmCallBack != null)
                    confirmCallBack.onCustomVer(set);
                break;
        }
        // Runs after every button, so each callback fires at most once per dialog showing.
        dismiss();
    }

    @Override
    public void onItemClick(MyDbProperty property, boolean isChecked) {
        // Adding or removing from a set is idempotent, so repeated reports for the same property
        // leave one entry or none.
        if (isChecked) {
            set.add(property);
        } else {
            set.remove(property);
        }
    }

    // 记录选择
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Machine.getInstance().setRemLastExcelSelect(isChecked);
    }

    public interface ConfirmCallBack {
        void onNewVer();

        void onCompVer();

        void onCustomVer(Set<MyDbProperty> select);
    }
}
