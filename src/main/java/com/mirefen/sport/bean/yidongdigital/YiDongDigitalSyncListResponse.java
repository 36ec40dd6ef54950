/*
 * Sync list reply that reduces each entry to its item_id.
 */
package com.mirefen.sport.bean.yidongdigital;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YiDongDigitalSyncListResponse extends YiDongDigitalBaseResponse {
    public List<SyncDigitalData> data;

    public List<String> getSyncList() {
        if (data == null) {
            // A missing data list yields null, not an empty list, so callers must check.
            return null;
        }
        List<String> list = new ArrayList<>();
        for (SyncDigitalData syncDigitalData : data) {
            // item_id is collected, not id; entries keep their order and duplicates stay.
            list.add(syncDigitalData.item_id);
        }
        Log.i("xxx6", "list size:" + list.size());
        return list;
    }


    public class SyncDigitalData {
        public String active_type;
        public String id;
        public String data_type;
        public String item_id;
        public String activetime;
    }
}
