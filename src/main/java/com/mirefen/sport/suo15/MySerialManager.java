/*
 * Opens serial ports under /dev by name and caches them, so a repeat request for the same name
 * returns the same SerialPort. close() shuts every cached port whose input stream exists, then
 * empties the cache.
 */
package com.mirefen.sport.suo15;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class MySerialManager extends SerialManager {
    private static final String TAG = SerialManager.class.getCanonicalName();
    private HashMap<String, SerialPort> mHashMap = new HashMap<String, SerialPort>();

    public SerialPort getSerialPorts(String name, int baudrate)
    {
        // For a name that is already cached, the baudrate argument is ignored and the existing
        // port is returned.
        if(mHashMap.containsKey(name))
        {
            return mHashMap.get(name);
        }
        SerialPort mSerialPort = new SerialPort(new File("/dev/"+name), baudrate);
        if(mSerialPort == null){
            Log.e(TAG, "Cannot new " + name);
        }else{
            mHashMap.put(name, mSerialPort);
        }

        return mSerialPort;
    }

    @Override
    public void close()
    {
        Iterator<Map.Entry<String, SerialPort>> iter = mHashMap.entrySet().iterator();
        while(iter.hasNext())
        {
			Map.Entry<String, SerialPort> entry = iter.next();
            String name = entry.getKey();
            SerialPort sp = entry.getValue();

            // Only ports with an input stream are closed. The map is cleared afterwards, so every
            // entry is dropped either way.
            if(sp.getFileInputStream() != null)
            {
                sp.SerialPortClose();
                Log.d(TAG, name + " closed");
            }
        }
        mHashMap.clear();
    }
}
