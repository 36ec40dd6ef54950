package com.github.sellenex.libaums.javafs.wrapper.device;

import com.github.mjdev.libaums.driver.BlockDeviceDriver;
import com.github.mjdev.libaums.partition.PartitionTableEntry;

import org.jnode.driver.block.FSBlockDeviceAPI;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Gives JNode byte-addressed access to one partition of a libaums block device. JNode offsets
 * are bytes from the partition start; libaums reads and writes whole blocks addressed by block
 * number, so unaligned parts go through a block-sized buffer.
 */
public class FSBlockDeviceWrapper implements FSBlockDeviceAPI {
    private final BlockDeviceDriver blockDevice;
    private final PartitionTableEntry entry;

    public FSBlockDeviceWrapper(BlockDeviceDriver blockDevice, PartitionTableEntry entry) {
        this.blockDevice = blockDevice;
        this.entry = entry;
    }

    @Override
    public int getSectorSize() {
        return blockDevice.getBlockSize();
    }

    /**
     * The libaums entry is not a JNode one; JNode's file systems do not need it.
     */
    @Override
    public org.jnode.partitions.PartitionTableEntry getPartitionTableEntry() {
        return null;
    }

    @Override
    public long getLength() {
        return (long) entry.getTotalNumberOfSectors() * blockDevice.getBlockSize();
    }

    @Override
    public void read(long devOffset, ByteBuffer dest) throws IOException {
        transfer(devOffset, dest, false);
    }

    @Override
    public void write(long devOffset, ByteBuffer src) throws IOException {
        transfer(devOffset, src, true);
    }

    @Override
    public void flush() {
    }

    private void transfer(long offset, ByteBuffer buf, boolean write) throws IOException {
        int blockSize = blockDevice.getBlockSize();
        ByteBuffer block = ByteBuffer.allocate(blockSize);
        while (buf.hasRemaining()) {
            long lba = entry.getLogicalBlockAddress() + offset / blockSize;
            int inBlock = (int) (offset % blockSize);
            int len = Math.min(blockSize - inBlock, buf.remaining());
            block.clear();
            blockDevice.read(lba, block);
            if (write) {
                ByteBuffer part = buf.duplicate();
                part.limit(part.position() + len);
                block.position(inBlock);
                block.put(part);
                block.clear();
                blockDevice.write(lba, block);
                buf.position(buf.position() + len);
            } else {
                block.position(inBlock);
                block.limit(inBlock + len);
                buf.put(block);
            }
            offset += len;
        }
    }
}
