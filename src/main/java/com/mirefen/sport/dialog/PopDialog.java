/*
 * Dialog that shows a list in a ListView built with EasyAdapter. show(list, callBack) wraps the
 * string callback in an item listener and hands it to showList with PopHolder rows. showList opens
 * the window, sets the adapter and wraps that listener again, so each tap first dismisses and then
 * reports. Subclasses call showList with their own row holder and listener.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;

import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;

/**
 * Pick-one list of strings; a tap reports the string and its position and closes the list.
 */
public class PopDialog extends FullScreenDialog {
    @BindView(R.id.listview)
    ListView listview;

    public PopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_listdialog);
        ButterKnife.bind(this);
    }

    public void show(final List<String> list, final StringCallBack callBack) {
        showList(list, PopHolder.class, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a null callback the tap still closes the list.
                if (callBack != null)
                    callBack.callback(list.get(position), position);
            }
        });
    }

    /**
     * Shows the items with the given row holder; a tap closes the dialog, then reaches the
     * listener.
     */
    protected void showList(List<?> list, Class<? extends ItemViewHolder> holder, final AdapterView.OnItemClickListener listener) {
        // The window is shown first so onCreate has run and listview is bound before the adapter
        // is set; setting the adapter before the first show would find the field still null.
        super.show();
        listview.setAdapter(new EasyAdapter<>(getContext(), holder, list));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public interface StringCallBack {
        void callback(String name, int position);
    }
}
