// Stand-in for JNode (as used by libaums-javafs): a block device that holds a file system.
package org.jnode.driver.block;

import org.jnode.partitions.PartitionTableEntry;

import java.io.IOException;

public interface FSBlockDeviceAPI extends BlockDeviceAPI {
    int getSectorSize() throws IOException;

    PartitionTableEntry getPartitionTableEntry();
}
