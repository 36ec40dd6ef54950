// Stand-in for JNode (as used by libaums-javafs): random access to a block device's bytes.
package org.jnode.driver.block;

import org.jnode.driver.DeviceAPI;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BlockDeviceAPI extends DeviceAPI {
    long getLength() throws IOException;

    void read(long devOffset, ByteBuffer dest) throws IOException;

    void write(long devOffset, ByteBuffer src) throws IOException;

    void flush() throws IOException;
}
