/*
 * Reuses the backup dialog's directory scan and file list but turns it into a restore picker. The
 * bottom buttons are hidden, the title changes, and a recovery adapter is supplied. Tapping a row
 * asks the presenter to restore from that file instead of deleting it.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.OneKeyBackupRecyclerViewAdapter;
import com.mirefen.sport.adapter.OneKeyRecoveryRecyclerViewAdapter;
import com.mirefen.sport.excel.common.CommonProgressListener;
import com.mirefen.sport.presenter.DataManagerPresenter;

import java.io.File;
import java.util.List;

/**
 * 一键恢复dialog
 */
public class OneKeyRecoveryDialog extends OneKeyBackUpDialog {


    public OneKeyRecoveryDialog(@NonNull Context context, DataManagerPresenter dataManagerPresenter) {
        super(context, dataManagerPresenter);
    }

    public OneKeyRecoveryDialog(Context context, int themeResId, DataManagerPresenter dataManagerPresenter) {
        super(context, themeResId, dataManagerPresenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate binds the views and runs init, so llBottom and tvTitle can be used only
        // after it returns.
        super.onCreate(savedInstanceState);
        llBottom.setVisibility(View.GONE);//隐藏底部
        tvTitle.setText(getContext().getString(R.string.dbm_onekey_recovery));
    }

    @Override
    protected OneKeyBackupRecyclerViewAdapter getRcyclerViewAdapter(List<File> list) {
        return new OneKeyRecoveryRecyclerViewAdapter(list);
    }

    @Override
    public void onItemClick(int id) {
        if (id >= list.size())
            return;
        File databaseFile = list.get(id);
        // The dialog closes whether the restore reports success or failure, and the list is not
        // rescanned.
        dataManagerPresenter.recoveryData(databaseFile, new CommonProgressListener() {
            @Override
            public void onSuccess() {
                dismiss();//完成，关闭
            }

            @Override
            public void onFailed(String msg) {
                dismiss();//完成，关闭
            }
        });
    }


}
