/*
 * Browses the USB disk root returned by UsbSdk.getRoot and hands the chosen entry to the
 * configured callback. Builder collects options into one UsbDiialogParams, and show() seeds path
 * with the root, so onCreateDialog can call refresh() at once. path works as a stack of folders:
 * tapping a folder pushes it, the '..' row pops it, and refresh() rebuilds entries and the adapter
 * rows from the top folder. File and UsbFile entries are handled alike through the name and
 * isDirectory helpers.
 */
package com.syrozo.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the USB disk (see UsbSdk) and lets the user walk its folders and pick one file or one
 * folder. The pick is handed to the SelectCallBack as it is: a UsbFile, or a java.io.File when
 * the disk is a configured folder. Entries are shown only when their whole name matches the
 * filter regex, folders included.
 */
public class UsbDialogFrament extends DialogFragment {
    /**
     * This is the same object the Builder holds, so Builder setters called after show() still
     * change this dialog.
     */
    private UsbDiialogParams params;
    /** the folder shown, and the folders above it up to the root */
    private final List<Object> path = new ArrayList<>();
    /**
     * Holds the listed files of the shown folder in row order; the adapter rows show the same
     * names, shifted down by one when the '..' row is present.
     */
    private final List<Object> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvPath;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        tvPath = new TextView(getActivity());
        tvPath.setPadding(24, 16, 24, 16);
        tvPath.setTextColor(Color.WHITE);
        tvPath.setBackgroundColor(color(params.styleColor));
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCustomTitle(tvPath)
                .setView(listView)
                .setNegativeButton("取消", null);
        // Only folder mode gets this button, and it reports the folder currently shown, not a
        // tapped row.
        if (params.selectMode == SelectMode.SelectSingleDir) {
            builder.setPositiveButton("选择当前文件夹", (dialog, which) -> select(current()));
        }
        refresh();
        return builder.create();
    }

    private Object current() {
        // path always holds at least the root, since show() adds it and onItemClick pops only when
        // the size is above 1.
        return path.get(path.size() - 1);
    }

    private void onItemClick(int position) {
        // Row 0 is '..' only below the root; at the root it is the first entry.
        if (position == 0 && path.size() > 1) {
            path.remove(path.size() - 1);
            refresh();
            return;
        }
        // Skips the '..' row: with path [root, A], row 3 maps to entries[2].
        Object entry = entries.get(position - (path.size() > 1 ? 1 : 0));
        // Folders are always opened, in either mode; in folder mode a tapped file does nothing.
        if (isDirectory(entry)) {
            path.add(entry);
            refresh();
        } else if (params.selectMode == SelectMode.SelectSingleFile) {
            select(entry);
            // The dialog closes only after a file pick; the positive button closes it by itself.
            dismiss();
        }
    }

    private void select(Object file) {
        if (params.callBack != null) params.callBack.onSelectSingleCallBack(file);
    }

    /** fills the list with the shown folder: ".." first when below the root */
    private void refresh() {
        entries.clear();
        adapter.clear();
        StringBuilder title = new StringBuilder("U盘");
        // Index 0 is the root, so it appears only as the fixed label: path [root, A, B] gives
        // 'U盘/A/B'.
        for (int i = 1; i < path.size(); i++) title.append('/').append(name(path.get(i)));
        tvPath.setText(title);
        if (path.size() > 1) adapter.add("..");
        try {
            Object dir = current();
            // File.listFiles can return null; if UsbFile.listFiles throws, the catch leaves the
            // list as filled so far.
            Object[] files = dir instanceof File ? ((File) dir).listFiles() : ((UsbFile) dir).listFiles();
            if (files != null) {
                for (Object f : files) {
                    // With a null regex every entry is listed; otherwise folder names must match
                    // too, so '.*\.txt' lists no folders.
                    if (params.regex == null || name(f).matches(params.regex)) {
                        entries.add(f);
                        adapter.add(isDirectory(f) ? name(f) + "/" : name(f));
                    }
                }
            }
        } catch (Exception e) {
            XLog.i("list usb files failed:" + e);
        }
    }

    private static String name(Object f) {
        return f instanceof File ? ((File) f).getName() : ((UsbFile) f).getName();
    }

    private static boolean isDirectory(Object f) {
        return f instanceof File ? ((File) f).isDirectory() : ((UsbFile) f).isDirectory();
    }

    private static int color(StyleColor style) {
        // A null style falls back to the same colour as the default case.
        if (style == null) return Color.rgb(0xE5, 0x39, 0x35);
        switch (style) {
            case Blue:
                return Color.rgb(0x1E, 0x88, 0xE5);
            case Green:
                return Color.rgb(0x43, 0xA0, 0x47);
            case Army:
                return Color.rgb(0x55, 0x6B, 0x2F);
            default:
                return Color.rgb(0xE5, 0x39, 0x35);
        }
    }

    public static class Builder {
        private final UsbDiialogParams params = new UsbDiialogParams();

        public Builder(FragmentActivity activity) {
            params.activity = activity;
            // Single-file mode is the default until setSelectMode changes it.
            params.selectMode = SelectMode.SelectSingleFile;
        }

        /** regex a whole entry name must match to be listed */
        public Builder setFilter(String regex) {
            params.regex = regex;
            return this;
        }

        public Builder setSelectCallBack(SelectCallBack callBack) {
            params.callBack = callBack;
            return this;
        }

        public Builder setSelectMode(SelectMode selectMode) {
            params.selectMode = selectMode;
            return this;
        }

        public Builder setStyleColor(StyleColor styleColor) {
            params.styleColor = styleColor;
            return this;
        }

        /**
         * Shows the dialog at the disk root, or a toast when no disk is there.
         */
        public UsbDialogFrament show() {
            Object root = UsbSdk.getRoot();
            if (root == null) {
                Toast.makeText(params.activity, "未检测到U盘", Toast.LENGTH_SHORT).show();
                // Returns null when no disk is present, so callers must check the result before
                // using it.
                return null;
            }
            UsbDialogFrament dialog = new UsbDialogFrament();
            dialog.params = params;
            dialog.path.add(root);
            dialog.show(params.activity.getSupportFragmentManager(), UsbDialogFrament.class.getSimpleName());
            return dialog;
        }
    }
}
