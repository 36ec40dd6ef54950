/*
 * Plain holder for a paged student-list query: method name, page size, page index and device
 * number. The no-argument constructor leaves the numbers at 0 and the strings null, to be filled
 * through the setters. The other constructor sets all four at once.
 */
package com.mirefen.sport.bean.jds;

public class GetStu {
    String Method;
    int PageSize;
    int PageIndex;
    String DeviceNo;

    public GetStu() {
    }

    public GetStu(String method, int pageSize, int pageIndex, String deviceNo) {
        Method = method;
        PageSize = pageSize;
        PageIndex = pageIndex;
        DeviceNo = deviceNo;
    }

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }
}
