/*
 * Same encrypted request as the sync total one, sent to syncList.
 */
package com.mirefen.sport.bean.yidongdigital;

public class YiDongDigitalSyncListRequest extends YiDongDigitalSyncTotalRequest {
    @Override
    public String getMethod() {
        return "syncList";
    }
}
