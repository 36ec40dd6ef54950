// Stand-in for JNode (as used by libaums-javafs): a device with an id and the APIs registered on it.
package org.jnode.driver;

import java.util.HashMap;
import java.util.Map;

public class Device {
    private final String id;
    private final Map<Class<? extends DeviceAPI>, DeviceAPI> apis = new HashMap<>();

    public Device(String id) {
        this.id = id;
    }

    public final <T extends DeviceAPI> void registerAPI(Class<T> apiInterface, T impl) {
        apis.put(apiInterface, impl);
    }
}
