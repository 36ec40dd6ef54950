// Stand-in for JNode (as used by libaums-javafs): an entry of a partition table (no member is used).
package org.jnode.partitions;

public interface PartitionTableEntry {
}
