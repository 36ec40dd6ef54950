package com.mirefen.sport.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Lists the schools a platform returned; the chosen one is handed to the callback, which syncs
 * that school's students.
 */
public class SyncBySchoolDialog extends PopDialog {

    public SyncBySchoolDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void show(final List<ISchool> list, final ISelectSchoolCallBack callBack) {
        showList(list, SchoolPopHolder.class, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack != null)
                    callBack.callback(list.get(position));
            }
        });
    }

    public interface ISchool {
        String getSchoolName();
    }

    public interface ISelectSchoolCallBack {
        void callback(ISchool school);
    }
}
