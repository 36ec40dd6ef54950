/*
 * Holds the devices found by a search in the order they were added and shows each as a row with
 * its camera ID and name. addData skips a device whose camera ID is already listed, so repeated
 * hits for one camera give one row.
 */
package com.dorlalor.cn.recorder.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalor.cn.recorder.R;
import com.dorlalor.cn.recorder.manager.entity.CameraData;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    /**
     * Backing list that getItem and getView index by position; the item ID is simply the position.
     */
    private final List<CameraData> dataList = new ArrayList<>();

    public SearchDeviceListAdapter(Context context) {
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds a device unless one with an equal camera ID is already listed; for example, adding IDs
     * A, B, A leaves two entries.
     */
    public void addData(CameraData cameraData) {
        if (dataList != null) {
            if (dataList.size() > 0
                    && dataList.stream().anyMatch(s -> s.getCameraID().equals(cameraData.getCameraID()))) {
                return;
            }
            dataList.add(cameraData);
        }
    }

    /**
     * View holder stored as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    public static final class SearchListItem {
        public TextView devID;
        public TextView devName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchListItem searchListItem;
        // A row is inflated and its text views looked up only when no recycled view is passed in;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {
            searchListItem = new SearchListItem();
            convertView = listContainer.inflate(R.layout.search_device_list_item, null);
            searchListItem.devName = (TextView) convertView.findViewById(R.id.search_name);
            searchListItem.devID = (TextView) convertView.findViewById(R.id.search_id);
            convertView.setTag(searchListItem);
        } else {
            searchListItem = (SearchListItem) convertView.getTag();
        }

        if (dataList != null) {
            searchListItem.devID.setText(dataList.get(position).getCameraID());
            searchListItem.devName.setText(dataList.get(position).getCameraName());
        }
        return convertView;
    }
}
