/*
 * Selectable sync platform with a display name, a default server, a flag for showing the school
 * name, a server table field name and its ServerAnnotation; it prints as its name and sorts by it.
 */
package com.mirefen.sport.bean;

import android.support.annotation.NonNull;

import com.mirefen.sport.annotation.ServerAnnotation;

public class PlatformItem implements Comparable<PlatformItem> {
    public String name, defaultUrl;//显示用的name,默认服务器
    public boolean showSchool;//是否显示学校名称
    public String fieldName;// 服务器表的字段名
    public ServerAnnotation server;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public boolean isShowSchool() {
        return showSchool;
    }

    public void setShowSchool(boolean showSchool) {
        this.showSchool = showSchool;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public ServerAnnotation getServer() {
        return server;
    }

    public void setServer(ServerAnnotation server) {
        this.server = server;
    }

    @Override
    public String toString() {
        // Only the name is returned, leaving out the URL and the other fields.
        return name;
    }

    @Override
    public int compareTo(@NonNull PlatformItem o) {
        // Case-sensitive String order on name, so "B" sorts before "a"; a null name throws
        // NullPointerException.
        return name.compareTo(o.name);
    }
}
