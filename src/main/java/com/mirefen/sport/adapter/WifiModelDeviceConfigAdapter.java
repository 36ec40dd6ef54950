/*
 * A single-choice list of device ids, one row per id, using the platform
 * simple_list_item_single_choice layout. Each row looks its id up in the ProjectUtil controller
 * map. When the id maps to a WifiModuleSettingPro, its network id, type and channel are appended;
 * otherwise only "ID:" and the id are shown.
 */
package com.mirefen.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.project.WifiModuleSettingPro;

import java.util.List;

/**
 * Wi-Fi modules that answered, one single-choice row per device id with the network values it
 * reported.
 */
public class WifiModelDeviceConfigAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Integer> ids;

    public WifiModelDeviceConfigAdapter(Context context, List<Integer> ids) {
        mContext = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The device id itself serves as the row id.
        return ids.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        int id = ids.get(position);
        String text = "ID:" + id;
        ProIml pro = ProjectUtil.getControler().get(id);
        if (pro instanceof WifiModuleSettingPro) {
            WifiModuleSettingPro w = (WifiModuleSettingPro) pro;
            // Masking with 0xff keeps the low 8 bits as 0 to 255, so a value of -56 prints as 200.
            // For example, netIdHigh 1 and netIdLow -56 give "netId:1.200".
            text += String.format("  netId:%d.%d  type:%d  channel:%d", w.netIdHigh & 0xff, w.netIdLow & 0xff,
                    w.deviceType & 0xff, w.channel & 0xff);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
