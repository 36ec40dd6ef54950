/*
 * Bundles a method name, a device number and a list of Data rows for an upload; convertData builds
 * the rows from exported results.
 */
package com.mirefen.sport.bean.jds;

import com.mirefen.sport.db.entities.OutputInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JdsUplodaer {
    String Method;
    String DeviceNo;
    List<Data> Data;

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> data) {
        Data = data;
    }

    /**
     * Replaces any earlier list. The date is formatted once per call, so every row shares the same
     * date in yyyy-MM-dd form.
     */
    public void convertData(List<OutputInfo> outputInfos) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        Data = new ArrayList<>();
        for (OutputInfo o : outputInfos) {
            // A result whose project code maps to "E000" is skipped and never reaches the upload.
            if (JdsSocketUtil.getProjectCode(o.getProjectCode()).equals("E000"))
                continue;
            Data.add(new Data(JdsSocketUtil.getProjectCode(o.getProjectCode()), o.getStuNum(), o.getTime(), o.getRes(), date));
        }
    }
}
