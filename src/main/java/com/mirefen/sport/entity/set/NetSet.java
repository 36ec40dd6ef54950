package com.mirefen.sport.entity.set;

import com.mirefen.sport.entity.Set;
import com.mirefen.sport.entity.command.CMD;

/**
 * Setup frame of the wireless module, 18 bytes:
 * 0xAA, cmd (Cmd_Wireless_Setup), device type, net id high, net id low, channel, power index,
 * baud index, 9 reserved zero bytes, checksum (sum of all bytes before it).
 * The module echoes the frame with cmd + 1 (and so checksum + 1).
 */
public class NetSet {
    /** 9600 baud in the baud list. */
    private static final int DEFAULT_BAUD = 4;
    /** 12dbm in the power list. */
    private static final int DEFAULT_POWER = 0;

    private final int deviceType;
    private final int netId;
    private final int channel;
    private final int power;
    private final int baud;

    public NetSet(int deviceType, int channel) {
        this(deviceType, (CMD.DEFAULT_NET_ID_H & 0xff) << 8 | (CMD.DEFAULT_NET_ID_L & 0xff), channel, DEFAULT_POWER, DEFAULT_BAUD);
    }

    public NetSet(Set set) {
        this(Integer.parseInt(set.getDeviceid()), Integer.parseInt(set.getNetid()), Integer.parseInt(set.getXindao()),
                Integer.parseInt(set.getPower()), Integer.parseInt(set.getBaud()));
    }

    private NetSet(int deviceType, int netId, int channel, int power, int baud) {
        this.deviceType = deviceType;
        this.netId = netId;
        this.channel = channel;
        this.power = power;
        this.baud = baud;
    }

    public byte[] getBytes() {
        byte[] b = new byte[18];
        b[0] = (byte) 0xAA;
        b[1] = CMD.Cmd_Wireless_Setup;
        b[2] = (byte) deviceType;
        b[3] = (byte) (netId >> 8);
        b[4] = (byte) netId;
        b[5] = (byte) channel;
        b[6] = (byte) power;
        b[7] = (byte) baud;
        byte sum = 0;
        for (int i = 0; i < b.length - 1; i++) sum += b[i];
        b[b.length - 1] = sum;
        return b;
    }
}
