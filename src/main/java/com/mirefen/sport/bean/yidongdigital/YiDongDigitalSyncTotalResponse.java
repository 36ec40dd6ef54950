/*
 * Sync total reply whose data is read for a numeric total, giving 0 when anything is missing,
 * invalid or fails to parse.
 */
package com.mirefen.sport.bean.yidongdigital;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mirefen.sport.utils.MyRegexUtils;

public class YiDongDigitalSyncTotalResponse extends YiDongDigitalBaseResponse {
    public Object data;

    public int getSyncTotal() {
        if (data == null) {
            return 0;
        }
        try {
            // data is held as a plain Object, so its string form is parsed into SyncTotalData; any
            // exception is caught and gives 0.
            SyncTotalData syncTotalData = new Gson().fromJson(data.toString(), SyncTotalData.class);
            // Only a non-empty total that passes MyRegexUtils.checkIsValue is parsed; a value too
            // large for int still throws and ends as 0.
            if (syncTotalData != null && !TextUtils.isEmpty(syncTotalData.total) && MyRegexUtils.checkIsValue(syncTotalData.total)) {
                return Integer.parseInt(syncTotalData.total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public class SyncTotalData {
        public String total;
    }
}
