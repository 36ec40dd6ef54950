// Stand-in for JNode (as used by libaums-javafs): marker for an API a Device offers.
package org.jnode.driver;

public interface DeviceAPI {
}
