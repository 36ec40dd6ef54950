/*
 * Adapts a libaums block driver and partition entry into a JNode Device by registering one
 * FSBlockDeviceWrapper under both the FSBlockDeviceAPI and BlockDeviceAPI keys, so a lookup by
 * either interface returns the same object.
 */
package com.github.sellenex.libaums.javafs.wrapper.device;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.partition.PartitionTableEntry;

import org.jnode.driver.Device;
import org.jnode.driver.block.BlockDeviceAPI;
import org.jnode.driver.block.FSBlockDeviceAPI;

public class DeviceWrapper extends Device {

    public DeviceWrapper(BlockDeviceDriver blockDevice, PartitionTableEntry entry) {
        super("");
        FSBlockDeviceAPI fsBlockDeviceWrapper = new FSBlockDeviceWrapper(blockDevice, entry);
        registerAPI(FSBlockDeviceAPI.class, fsBlockDeviceWrapper);
        registerAPI(BlockDeviceAPI.class, fsBlockDeviceWrapper);
    }
}
