/*
 * greenDAO column Property extended with the Java field, a Chinese display name, a sort index and
 * a tag, ordered by index.
 */
package com.mirefen.sport.bean;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;

import org.greenrobot.greendao.Property;

public class MyDbProperty extends Property implements Comparable<MyDbProperty> {
    public Field field;
    public String cnName;//中文名
    public int index;//下标
    public String tag="";

    public MyDbProperty(Property property) {
        // Copies ordinal, type, name, primary-key flag and column name from the given property;
        // field and cnName start null, index starts at 0 and tag starts empty.
        super(property.ordinal, property.type, property.name, property.primaryKey, property.columnName);
    }

    @Override
    public int compareTo(@NonNull MyDbProperty o) {
        return index - o.index;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("name:")
                .append(name)
                .append(",columnName:")
                .append(columnName)
                .append(",cnName:")
                .append(cnName)
                .append(",")
                .append(index)
                .append(",tag:")
                .append(tag)
                .toString();
    }
}
