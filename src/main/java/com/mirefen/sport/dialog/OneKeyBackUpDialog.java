/*
 * Lists the backup database files found in the app's database directory, oldest first, and lets
 * the user make a new backup, delete all backups, or delete one backup by tapping its row. init
 * scans the directory, fills the shared list, switches between the empty tip and the list, and
 * creates the adapter on first use; later calls reuse that adapter over the same list object. A
 * listener set on the presenter reports when a backup finishes, and it clears the list and
 * rescans. Subclasses supply a different adapter through getRcyclerViewAdapter and change what a
 * tap does through onItemClick.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.OneKeyBackupRecyclerViewAdapter;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.excel.common.CommonProgressListener;
import com.mirefen.sport.presenter.DataManagerPresenter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一键备份dialog
 */
public class OneKeyBackUpDialog extends FullScreenDialog implements OneKeyBackupRecyclerViewAdapter.OnItemClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.button_backup)
    Button buttonBackup;
    @BindView(R.id.button_delete_all)
    Button buttonDeleteAll;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    /**
     * The adapter and the subclass share this list. init appends to it without clearing it first,
     * so a rescan must clear it beforehand or the entries are repeated.
     */
    protected List<File> list = new ArrayList<>();
    protected OneKeyBackupRecyclerViewAdapter recyclerViewAdapter;

    protected DataManagerPresenter dataManagerPresenter;

    public OneKeyBackUpDialog(Context context, int themeResId, DataManagerPresenter dataManagerPresenter) {
        super(context, themeResId);
        this.dataManagerPresenter = dataManagerPresenter;
    }

    public OneKeyBackUpDialog(@NonNull Context context, DataManagerPresenter dataManagerPresenter) {
        super(context);
        this.dataManagerPresenter = dataManagerPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_one_key_backup);
        ButterKnife.bind(this);
        init();
    }

    protected void init() {
        File file = new File(MyDBUtils.getDataBasePath(getContext(), ""));
        File files[] = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The filter also changes the disk: any zero-length entry is deleted during the
                // scan and is never listed.
                if (pathname.length() == 0) {
                    pathname.delete();
                    return false;
                }
                // Only regular files ending in .db are kept. One fixed database name is excluded,
                // so that file never appears here and can't be deleted from this list.
                return pathname.isFile() && pathname.getName().endsWith(".db")
                        && !pathname.getName().equals("lingkangsports.db");
            }
        });
        for (File f : files) {
            list.add(f);
        }
        //排序:按修改时间排序
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Sorts by modification time, ascending. Files stamped 200 and 100 end up in the
                // order 100, then 200, so the newest backup is last.
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });

        if (list.size() == 0) {
            tvTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter is built only on the first init. It wraps this same list, so later rescans
        // need only the notify call below.
        if (recyclerViewAdapter == null) {
            recyclerViewAdapter = getRcyclerViewAdapter(list);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerViewAdapter.setOnItemClickListener(this);
        }
        recyclerViewAdapter.notifyDataSetChanged();

    }

    protected OneKeyBackupRecyclerViewAdapter getRcyclerViewAdapter(List<File> list) {
        return new OneKeyBackupRecyclerViewAdapter(list);
    }

    @OnClick({R.id.button_backup, R.id.button_delete_all, R.id.rl_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_backup:
                // The listener is registered before backupDatabase is called, so it is already in
                // place when success is reported.
                dataManagerPresenter.setCommonProgressListener(new CommonProgressListener() {
                    @Override
                    public void onSuccess() {
                        // Clearing the list before init is what stops the rescan from appending
                        // duplicate entries.
                        if (list != null)
                            list.clear();
                        if (recyclerViewAdapter != null)
                            recyclerViewAdapter.notifyDataSetChanged();
                        init();
                    }
                });
                //一键备份
                dataManagerPresenter.backupDatabase();
                break;
            case R.id.button_delete_all:
                //全部删除
                dataManagerPresenter.deleteAllBackup(list);
                recyclerViewAdapter.notifyDataSetChanged();
                ToastUtils.showShort(R.string.msg_backup_is_clear);
                init();
                break;
            case R.id.rl_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(int id) {
        // id is the position of the tapped row. Any value at or past the end of the list is
        // ignored.
        if (id >= list.size())
            return;
        File file = list.get(id);
        // Deletes the file from disk first, then removes it from the list, so the row and the file
        // disappear together.
        file.delete();
        list.remove(id);
        recyclerViewAdapter.notifyDataSetChanged();
    }
}
