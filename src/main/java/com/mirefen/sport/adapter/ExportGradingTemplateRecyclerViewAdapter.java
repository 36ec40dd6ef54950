package com.mirefen.sport.adapter;

import java.util.List;

/**
 * Grading templates bundled in assets; the row button reports the position to export.
 */
public class ExportGradingTemplateRecyclerViewAdapter extends OneKeyBackupRecyclerViewAdapter {
    private final List<String> names;

    public ExportGradingTemplateRecyclerViewAdapter(List<String> items) {
        super(null);
        names = items;
    }

    @Override
    protected String getName(int position) {
        return names.get(position);
    }

    @Override
    protected String getButtonText() {
        return "导出";
    }

    @Override
    public int getItemCount() {
        return names == null ? 0 : names.size();
    }
}
