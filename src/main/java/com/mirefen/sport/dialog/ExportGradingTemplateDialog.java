/*
 * Reuses the OneKeyBackUpDialog layout, hiding its bottom bar and tip, to list grading-template
 * workbooks bundled in the app's assets. Tapping a row asks GradingPresenter to export that file
 * by name. The adapter's positions index straight into the list of file names.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ExportGradingTemplateRecyclerViewAdapter;
import com.mirefen.sport.presenter.DataManagerPresenter;
import com.mirefen.sport.presenter.GradingPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExportGradingTemplateDialog extends OneKeyBackUpDialog implements ExportGradingTemplateRecyclerViewAdapter.OnItemClickListener {
    /**
     * Asset file names in listing order; an adapter position equals an index here.
     */
    List<String> list = new ArrayList<>();
    GradingPresenter mGradingPresenter;

    public ExportGradingTemplateDialog(@NonNull Context context, int themeResId, DataManagerPresenter presenter, GradingPresenter gradingPresenter) {
        super(context, themeResId, presenter);
        mGradingPresenter = gradingPresenter;
    }

    public ExportGradingTemplateDialog(@NonNull Context context, DataManagerPresenter presenter, GradingPresenter gradingPresenter) {
        super(context, presenter);
        this.mGradingPresenter = gradingPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llBottom.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        tvTitle.setText(getContext().getString(R.string.ui_export_grading_template));
    }

    @Override
    protected void init() {
        try {
            // list("") returns the top-level asset entries, and only names ending in the template
            // suffix are kept; if listing throws, no adapter is attached.
            String[] arr = mContext.getAssets().list("");
            for (String fileName : arr) {
                if (fileName.endsWith("评分模板.xlsx")) {
                    list.add(fileName);
                }
            }

            ExportGradingTemplateRecyclerViewAdapter adapter = new ExportGradingTemplateRecyclerViewAdapter(list);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Positions past the end of the list are ignored instead of throwing.
        if (position >= list.size()) {
            return;
        }
        String name = list.get(position);
        // With no presenter, a tap does nothing.
        if (mGradingPresenter != null) {
            mGradingPresenter.exportTemplate(name);
        }
    }
}
