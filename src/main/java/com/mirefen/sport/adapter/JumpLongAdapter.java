/*
 * Feeds a ListView from a StandingLongJumpAutoCheckPro: the keys of its result map are copied and
 * sorted, giving one row per key plus one last row for the board error text. The key copy is
 * rebuilt in the constructor and on every notifyDataSetChanged. The owner must call that method
 * after the result map changes, or the row count and order go stale.
 */
package com.mirefen.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirefen.sport.project.StandingLongJumpAutoCheckPro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Results of the long-jump mat self check, one row per report: its remark, then the state of
 * each detection point (1 or 0, in groups of 8), followed by the module errors seen so far.
 */
public class JumpLongAdapter extends BaseAdapter {
    private final Context mContext;
    private final StandingLongJumpAutoCheckPro pro;
    private final List<String> keys = new ArrayList<>();

    public JumpLongAdapter(Context context, StandingLongJumpAutoCheckPro pro) {
        mContext = context;
        this.pro = pro;
        loadKeys();
    }

    private void loadKeys() {
        keys.clear();
        keys.addAll(pro.getResultMap().keySet());
        // Sorted so the rows keep a stable order whatever order the map's key set gives.
        Collections.sort(keys);
    }

    @Override
    public void notifyDataSetChanged() {
        loadKeys();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Plus one for the error row, so an empty map still shows one row.
        return keys.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < keys.size() ? pro.getCheckResult(keys.get(position)) : pro.getOldBoardErrorInfo();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        if (position < keys.size()) {
            StandingLongJumpAutoCheckPro.CheckResult result = pro.getCheckResult(keys.get(position));
            StringBuilder sb = new StringBuilder(result.remark == null ? "" : result.remark).append('\n');
            for (int i = 0; result.list != null && i < result.list.size(); i++) {
                // A space goes before every eighth value after the first; for example, ten values
                // 1111111100 become "11111111 00".
                sb.append(i > 0 && i % 8 == 0 ? " " : "").append(result.list.get(i));
            }
            tv.setText(sb);
        } else {
            tv.setText(pro.getOldBoardErrorInfo());
        }
        return convertView;
    }
}
