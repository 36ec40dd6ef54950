/*
 * Builds the IRfid for a platform by mapping its name to a class name through Constant and
 * instantiating that class from this package by reflection.
 */
package com.mirefen.sport.rfid;

import android.util.Log;

import com.mirefen.sport.common.Constant;

public class RfidFactory {

    public static String getFullRfidClassName(String platformName){
        String platformRfid = Constant.getRfidClassNameByPlatform(platformName);
        // E.g. a mapped name "NingBoRfid" gives "com.mirefen.sport.rfid.NingBoRfid".
        return "com.mirefen.sport.rfid."+platformRfid;
    }

    public static IRfid getRfid(String platformName){
        String className = getFullRfidClassName(platformName);
        return getRfidByClassFullName(className);

    }

    public static IRfid getRfidByClassFullName(String fullClassName){
        try {
            Class<?> clazz = Class.forName(fullClassName);
            // Needs an accessible no-argument constructor; a missing class, a failed construction
            // or a class that does not implement IRfid throws, and the catch logs it and returns a
            // NoneRfid.
            return (IRfid) clazz.newInstance();
        } catch (Exception e) {
            Log.e("rfidFactory",e.getMessage());
            return new NoneRfid();
        }
    }
}
