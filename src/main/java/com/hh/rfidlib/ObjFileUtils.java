package com.hh.rfidlib;

import com.elvishew.xlog.XLog;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Reads back an object written with Java serialization, such as a dumped ObjIDCardMsg.
 */
public class ObjFileUtils {

    /**
     * Returns null when the file is missing or does not hold a serialized object.
     */
    public static Object readObjectFromFile(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            XLog.i("read object from " + path + " failed:" + e);
            return null;
        }
    }
}
