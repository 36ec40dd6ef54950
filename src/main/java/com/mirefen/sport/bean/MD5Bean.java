/*
 * Base class that gathers its subclass's @MD5 field values into a map sorted by field name.
 */
package com.mirefen.sport.bean;

import com.mirefen.sport.annotation.MD5;

import java.lang.reflect.Field;
import java.util.TreeMap;

/**
 * 用于获取带@MD5 的字段,按字段名a-z给map排序,生成签名
 */

public abstract class MD5Bean {
    /***
     *
     * @return TreeMap of the @MD5 field values, ordered by field name
     */
    public TreeMap getTreeMapForMD5(){
        TreeMap map=new TreeMap();
        // getDeclaredFields sees only fields declared on the runtime class, not inherited ones; a
        // field that can't be read is logged and left out, and a null value is stored as null.
        Field[] fields=this.getClass().getDeclaredFields();
        for(Field f:fields){
            boolean hasAnnos = f.isAnnotationPresent(MD5.class);
            if (hasAnnos) {
                try {
                    map.put(f.getName(),f.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
