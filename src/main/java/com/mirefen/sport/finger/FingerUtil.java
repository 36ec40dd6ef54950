/*
 * Drives a USB fingerprint module by wrapping its packets in 8-byte SCSI-style command blocks sent
 * through UsbController, and posts each outcome as a FinMsg on EventBus. Requests and replies
 * share the 64 KB buffer m_abyPacket: sendCmd or the template methods build a packet there, the
 * USB_* methods write it and read the reply back into the same bytes, and DisplayResponsePacket
 * decodes that reply, may start another wait, then posts a message. init must run before open, and
 * open before sendCmd. Most commands run on an xUtils background task via sendData, while template
 * read (266) and write (267) run on the caller's thread. Every packet field is a little-endian
 * 16-bit word: prefix, command, length, then data, followed by a 16-bit sum of the preceding
 * bytes.
 */
package com.mirefen.sport.finger;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;

import java.io.File;
import java.util.Arrays;

import org.simple.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.task.AbsTask;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * A singleton whose packet buffer and template are instance fields shared by every call, so only
 * one exchange should be in flight apart from a queued cancel.
 */
public final class FingerUtil {
    /**
     * Set lazily by getInstence; it stays null if x.getDb throws, and the next getInstence call
     * then tries again.
     */
    public static DbManager db;
    /**
     * The single instance, created on the first getInstence call.
     */
    private static FingerUtil hehui;

    /**
     * Product and vendor ids that init passes to UsbController to find the module.
     */
    private final static int PID = 0x7638;
    private final static int VID = 0x2009;
    /**
     * Command and response packets are 22 bytes plus a 2-byte checksum at offsets 22 and 23, so
     * each command write and response read moves 24 bytes.
     */
    public final static int CMD_PACKET_LEN = 22;
    /**
     * Set to the 24 bytes of the last response read by USB_ReceiveAck or USB_ReceiveCancel.
     */
    public int m_nPacketSize;
    /**
     * Holds the outgoing packet and then the reply that overwrites it, so GetRetCode, GetCmdData
     * and GetDataLen only mean something after a read and before the next packet is built.
     */
    public byte[] m_abyPacket = new byte[1024 * 64];
    /**
     * Staging area for the payload read by USB_ReceiveDataAck before it is copied after the 6
     * header bytes in m_abyPacket.
     */
    public byte[] m_abyPacketTmp = new byte[1024 * 64];
    /**
     * Template bytes: replaced by readTemplate and writeTemplate, filled by the 282 reply, and
     * handed out only in the final FinMsg of DisplayResponsePacket.
     */
    byte[] m_TemplateData = new byte[900];
    /**
     * Created by init; open checks it for null, but sendCmd and the USB_* methods use it directly,
     * so init must come first.
     */
    private UsbController m_usbBase;

    /**
     * Set when a cancel command (304) is queued. While it is set, USB_SendPacket reads the reply
     * through USB_ReceiveCancel, and USB_ReceiveAck gives up after each read. USB_ReceiveCancel
     * clears it again. The cancel packet is built while holding this object, which a waiting
     * USB_ReceiveAck also holds for each read into m_abyPacket.
     */
    volatile boolean isCancel = false;

    private FingerUtil() {
    }

    /**
     * Returns the shared instance and opens FINGER.db (version 1, transactions allowed) in the
     * directory made by creatDir; the upgrade listener only logs the old version.
     */
    public static FingerUtil getInstence() {
        if (hehui == null)
            hehui = new FingerUtil();
        if (db == null) {
            String path = creatDir();
            DbManager.DaoConfig config = new DbManager.DaoConfig();
            config.setDbDir(new File(path))
                    .setAllowTransaction(true)
                    .setDbName("FINGER.db")
                    .setDbVersion(1)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            Log.e("数据库","版本："+oldVersion);
                        }
                    });
            // On DbException the stack trace is printed, db stays null and the instance is still
            // returned.
            try {
                db = x.getDb(config);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return hehui;
    }


    /**
     * Callbacks given to UsbController; each only logs, so connection state is not kept here and
     * the other methods rely on IsInit instead.
     */
    IUsbConnState usbConnState = new IUsbConnState() {
        @Override
        public void onUsbConnected() {
            Log.e("USB","连接成功");
        }

        @Override
        public void onUsbPermissionDenied() {
            Log.e("USB","没有权限");
        }

        @Override
        public void onDeviceNotFound() {
            Log.e("USB","没有设备");
        }
    };

    /**
     * Only creates the controller bound to the activity; the device is opened later by open.
     */
    public void init(Activity parentActivity) {
        m_usbBase = new UsbController(parentActivity, usbConnState, VID, PID);
    }

    /**
     * Throws with a localized message when init was not called; otherwise it calls
     * m_usbBase.init() only while IsInit is false, so repeated calls do nothing more.
     */
    public void open() throws Throwable {
        if (m_usbBase == null) {
            String msg = MyApplication.getContext().getString(R.string.msg_not_init);
            throw new Exception(msg);
        }
        if (!m_usbBase.IsInit()) {
            m_usbBase.init();
        }
        Log.i("xxx5", "finger open finish");
    }

    /**
     * Ignores cmd and always writes the template with command 267, synchronously on the caller's
     * thread; it does nothing while the device is not initialised.
     */
    public void sendCmd(short cmd,int num,byte[] template) {
        if (m_usbBase.IsInit() == false) return;
        writeTemplate(num,template);
    }

    /**
     * Command 266 is handled synchronously by readTemplate; every other code is built into
     * m_abyPacket and exchanged asynchronously by sendData. Codes outside the switch build
     * nothing, so sendData acts on whatever prefix the buffer still holds, and a zeroed buffer
     * makes it only wait for a reply.
     */
    public void sendCmd(short cmd, int num) {
        if (m_usbBase.IsInit() == false) return;
        if (cmd == 266) {
            readTemplate(num);
            return;
        } else {
            switch (cmd) {
                case 258:
                case 262:
                case 263:
                case 293:
                    // These commands carry no parameter: a header with data length 0 followed by
                    // the checksum.
                    InitPacket(cmd, true);
                    AddCheckSum(true);
                    break;
                case 259:
                    // The number goes into bytes 6-7 with data length 2; for num 5 the bytes are
                    // 05 00 and the length bytes 02 00.
                    InitPacket(cmd, true);
                    SetDataLen((short) 2);
                    SetCmdData((short) num, true);
                    AddCheckSum(true);
                    break;
                case 266:
                    memset(m_TemplateData, (byte) 0, 900);
                    InitPacket((short) 266, true);
                    SetDataLen((short) 2);
                    SetCmdData((short) num, true);
                    AddCheckSum(true);
                    break;
                case 267:
                    InitPacket((short) 267, true);
                    SetDataLen((short) 2);
                    SetCmdData((short) num, true);
                    AddCheckSum(true);
                    break;
                case 304:
                    // Holding the lock keeps a waiting USB_ReceiveAck from clearing the buffer
                    // mid-build, and the flag is raised only after the checksum, so a reader that
                    // sees it finds a complete cancel packet.
                    synchronized (this) {
                        InitPacket((short) 304, true);
                        SetDataLen((short) 0);
                        AddCheckSum(true);
                        isCancel = true;
                    }
                    break;

                default:
                    break;
            }
        }
        Log.e("USB", "ME4");
        // Runs even when the switch built nothing, which is how a code left out of the switch
        // becomes a plain wait for a reply.
        sendData(cmd);
    }

    /**
     * Releases the device only when it was initialised, so calling it twice or before init does
     * nothing.
     */
    public void close() {
        if (m_usbBase != null && m_usbBase.IsInit()) {
            m_usbBase.uninit();
        }
    }

    /**
     * Chooses the exchange from the first two bytes of m_abyPacket: a command packet is written
     * and its reply read, a data packet likewise, and any other prefix (such as a buffer cleared
     * by DisplayResponsePacket) only reads the next reply for cmd.
     */
    private void sendData(final short cmd) {

        AbsTask<Boolean> task = new AbsTask<Boolean>() {
            @Override
            protected Boolean doBackground() throws Throwable {
                boolean w_blRet = false;
                // Bytes are signed, so each is masked before combining; bytes 55 AA give (0xAA <<
                // 8) & 0xFF00 = 0xAA00, ORed with 0x55 to give 0xAA55.
                short w_wPrefix = (short) (((m_abyPacket[1] << 8) & 0xFF00) |
                        (m_abyPacket[0] & 0xFF));
                // 0xAA55: command packet, 0xA55A: data packet, anything else: wait for a reply
                if (w_wPrefix == (short) 0xAA55)
                {
                    w_blRet = USB_SendPacket(cmd);
                } else if (w_wPrefix == (short) 0xA55A)
                {
                    w_blRet = USB_SendDataPacket(cmd);
                } else
                {
                    // A wait for 282 expects a data packet reply; every other command expects a
                    // 22-byte response.
                    if (cmd != 282) {
                        w_blRet = USB_ReceiveAck(cmd);
                    } else {
                        w_blRet = USB_ReceiveDataPacket(cmd);
                    }

                }
                Log.e("USB", "接收:" + w_blRet + "命令：" + cmd);

                return w_blRet;
            }

            @Override
            protected void onSuccess(Boolean result) {
                if (result) {
                    // Decodes using the command code read back in bytes 2-3 of the reply, not the
                    // cmd that was sent.
                    short w_wCmd = (short) (((m_abyPacket[3] << 8) & 0xFF00) |
                            (m_abyPacket[2] & 0xFF));
                    DisplayResponsePacket(w_wCmd);
                } else {
                    Log.e("USB", "send:发送失败");
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                Log.e("USB", "send:" + ex);
                // Exceptions from the background work are reported like a failed transfer, with
                // return code 1.
                postCommFail(cmd);
            }
        };
        x.task().start(task);
    }

    /**
     * Sends 266 with the template number, then reads the total size from bytes 8-9 of the
     * response. A size of 570 arrives in one data packet; any other size is gathered from data
     * packets whose template bytes start at offset 10, until the copied count equals the size
     * exactly or a read fails. The result, with m_TemplateData, is posted through
     * DisplayResponsePacket.
     */
    private void readTemplate(int num) {
        boolean w_blRet = false;
        int w_nTemplateNo = num;
        // Each read starts with a new 900-byte buffer, which is replaced by a larger one when the
        // device declares more bytes.
        m_TemplateData = new byte[900];
        InitPacket((short) 266, true);
        SetDataLen((short) 2);
        SetCmdData((short) w_nTemplateNo, true);
        AddCheckSum(true);
        if (!USB_SendPacket((short) 266)) {
            postCommFail((short) 266);
            return;
        }
        // A nonzero return code is shown at once and no data packet is read.
        if (GetRetCode() != 0) {
            DisplayResponsePacket((short) 266);
            return;
        }

        int w_nLen;
        // Bytes 8-9 of the 266 response hold the template size; 570 takes the single-packet
        // branch.
        if ((GetCmdData(false)) != 570) {
            w_nLen = GetCmdData(false);
            if (w_nLen > m_TemplateData.length) m_TemplateData = new byte[w_nLen];

            int w_nBufOffset = 0;
            do {
                w_blRet = USB_ReceiveDataPacket((short) 266);
                if (w_blRet) {
                    if (GetRetCode() == 0) {
                        // A data length above 502 is turned into a failure: bytes 6-9 become
                        // return code 1 and data 112, which GetErrorMsg shows as "Invalid
                        // Parameter".
                        if (GetDataLen() > 502) {
                            SetCmdData((short) 1, true);
                            SetCmdData((short) 112, false);
                            DisplayResponsePacket((short) 266);
                            return;
                        } else {
                            // The data length counts the two words at bytes 6-9, so GetDataLen() -
                            // 4 template bytes follow from offset 10; a length of 502 copies 498
                            // bytes.
                            System.arraycopy(
                                    m_abyPacket,
                                    10,
                                    m_TemplateData,
                                    w_nBufOffset,
                                    GetDataLen() - 4);
                            w_nBufOffset += GetDataLen() - 4;
                        }
                    } else {
                        DisplayResponsePacket((short) 266);
                        return;
                    }
                } else
                    break;
            } while (w_nBufOffset != w_nLen);

        } else {
            w_blRet = USB_ReceiveDataPacket((short) 266);

            // A 570-byte template is copied from offset 10 even if the receive failed, but then
            // only a failure is reported.
            System.arraycopy(
                    m_abyPacket,
                    10,
                    m_TemplateData,
                    0,
                    570);
        }
        // A failed receive in either branch is reported as a communication error instead of
        // decoding the buffer.
        if (!w_blRet) {
            postCommFail((short) 266);
            return;
        }

        DisplayResponsePacket((short) 266);
    }

    /**
     * Posts return code 1, data 0 and no template, used whenever a USB transfer or background task
     * fails.
     */
    private void postCommFail(short cmd) {
        EventBus.getDefault().post(new FinMsg(cmd, (short) 1, (short) 0, null, "Result : Fail\r\nCommunication Error"));
    }

    /**
     * Sends 267 with the template size, then the template in data packets: 570 or 498 bytes go in
     * one packet with the number in bytes 6-7 and the data from byte 8, while other sizes go in
     * 498-byte chunks with the number and chunk length in bytes 6-9 and the data from byte 10. A
     * failed transfer returns without posting any event.
     */
    private void writeTemplate(int num, byte[] template) {
        boolean w_blRet = false;

        // Keeps the caller's array, which the final FinMsg from DisplayResponsePacket then
        // carries.
        m_TemplateData = template;
        int m_nTemplateSize = template.length;
        InitPacket((short) 267, true);
        SetDataLen((short) 2);
        SetCmdData((short) m_nTemplateSize, true);
        AddCheckSum(true);
        if (!USB_SendPacket((short) 267)) {
            return;
        }

        // A nonzero return code for the size packet ends the write before any data is sent.
        if (GetRetCode() != 0) {
            DisplayResponsePacket((short) 267);
            return;
        }

        // templates of other sizes are sent in chunks of 498 bytes
        if (m_nTemplateSize != 570 && m_nTemplateSize != 498) {
            // For 1200 bytes this gives 2 full chunks covering 996 bytes and a remainder of 204
            // sent from offset 996.
            int w_nDataCnt = m_nTemplateSize / 498;
            int w_nRemainDataCnt = m_nTemplateSize % 498;

            int w_nI = 0;
            for (w_nI = 0; w_nI < w_nDataCnt; w_nI++) {
                InitPacket((short) 267, false);
                // The data length is 498 + 4 = 502 because it counts the number and chunk-length
                // words before the data.
                SetDataLen((short) (498 + 4));
                SetCmdData((short) num, true);
                SetCmdData((short) 498, false);
                System.arraycopy(m_TemplateData,
                        w_nI * 498,
                        m_abyPacket,
                        10,
                        498);
                AddCheckSum(false);
                if (!USB_SendDataPacket((short) 267)) {
                    return;
                }
            }

            if (w_nRemainDataCnt > 0) {
                InitPacket((short) 267, false);
                SetDataLen((short) (w_nRemainDataCnt + 4));
                SetCmdData((short) num, true);
                SetCmdData((short) (w_nRemainDataCnt & 0xFFFF), false);
                System.arraycopy(m_TemplateData,
                        w_nI * 498,
                        m_abyPacket,
                        10,
                        w_nRemainDataCnt);
                AddCheckSum(false);
                if (!USB_SendDataPacket((short) 267)) {
                    return;
                }
            }
        } else {
            InitPacket((short) 267, false);
            // Here the length counts only the number word, so a 570-byte template gives 572.
            SetDataLen((short) (m_nTemplateSize + 2));
            SetCmdData((short) num, true);
            System.arraycopy(m_TemplateData,
                    0,
                    m_abyPacket,
                    8,
                    m_nTemplateSize);
            AddCheckSum(false);
            w_blRet = USB_SendDataPacket((short) 267);
            if (!w_blRet) {
                return;
            }
        }

        // Shows the response to the last data packet, since USB_SendDataPacket read it into
        // m_abyPacket.
        DisplayResponsePacket((short) 267);
    }

    /**
     * Clears only the first 22 bytes, so older bytes after them stay until overwritten. The prefix
     * bytes are 55 AA for a command packet (read back as 0xAA55) and 5A A5 for a data packet,
     * followed by the command code low byte first.
     */
    void InitPacket(short p_wCmd, boolean p_bCmdData) {
        memset(m_abyPacket, (byte) 0, CMD_PACKET_LEN);

        if (p_bCmdData) {
            m_abyPacket[0] = (byte) 0x55;
            m_abyPacket[1] = (byte) 0xAA;
        } else {
            m_abyPacket[0] = (byte) 0x5A;
            m_abyPacket[1] = (byte) 0xA5;
        }
        m_abyPacket[2] = (byte) (p_wCmd & 0xFF);
        m_abyPacket[3] = (byte) (((p_wCmd & 0xFF00) >> 8) & 0xFF);
    }

    /**
     * Fills the first nLen bytes; Arrays.fill throws when nLen exceeds the buffer length.
     */
    public void memset(byte[] buffer, byte nValue, int nLen) {
        Arrays.fill(buffer, 0, nLen, nValue);
    }

    /**
     * Adds the unsigned bytes before the checksum slot (22 for a command packet, data length + 6
     * for a data packet) in a short, so the sum wraps at 16 bits, and stores it low byte first.
     * For command 258 with no data the bytes 0x55, 0xAA, 0x02, 0x01 sum to 258, written as 02 01
     * at offsets 22-23.
     */
    short AddCheckSum(boolean p_bCmdData) {
        short w_wRet = 0;

        short w_wLen;
        if (p_bCmdData) {
            w_wLen = CMD_PACKET_LEN;
        } else {
            w_wLen = GetDataPacketLen();
        }

        for (int w_nI = 0; w_nI < w_wLen; w_nI++) {
            w_wRet += (short) (m_abyPacket[w_nI] & 0xFF);
        }

        m_abyPacket[w_wLen] = (byte) (w_wRet & 0xFF);

        m_abyPacket[w_wLen + 1] = (byte) (((w_wRet & 0xFF00) >> 8) & 0xFF);

        return w_wRet;
    }

    /**
     * Counts the 6 header bytes plus the data length; a data length of 502 gives 508, with the
     * checksum at offsets 508-509.
     */
    private short GetDataPacketLen() {
        return (short) ((((m_abyPacket[5] << 8) & 0xFF00) | (m_abyPacket[4] & 0xFF)) + 6);
    }

    /**
     * Writes the length low byte first into bytes 4-5, the field GetDataLen and GetDataPacketLen
     * read back.
     */
    public void SetDataLen(short p_wDataLen) {
        m_abyPacket[4] = (byte) (p_wDataLen & 0xFF);

        m_abyPacket[5] = (byte) (((p_wDataLen & 0xFF00) >> 8) & 0xFF);

    }

    /**
     * The first word sits at bytes 6-7 and the second at bytes 8-9, both low byte first.
     */
    public void SetCmdData(short p_wData, boolean p_bFirst) {
        if (p_bFirst) {
            m_abyPacket[6] = (byte) (p_wData & 0xFF);

            m_abyPacket[7] = (byte) (((p_wData & 0xFF00) >> 8) & 0xFF);
        } else {
            m_abyPacket[8] = (byte) (p_wData & 0xFF);

            m_abyPacket[9] = (byte) (((p_wData & 0xFF00) >> 8) & 0xFF);
        }
    }


    /**
     * Writes the 24-byte command packet in a block starting EF 11, with byte 4 set to 0x18, equal
     * to the 24 bytes written, and a 3000 ms timeout. The reply is then read over the same buffer,
     * through USB_ReceiveCancel when a cancel is queued and through USB_ReceiveAck otherwise.
     */
    public boolean USB_SendPacket(short wCMD) {
        byte[] btCDB = new byte[8];
        Arrays.fill(btCDB, (byte) 0);
        btCDB[0] = (byte) 0xEF;
        btCDB[1] = (byte) 0x11;
        btCDB[4] = (byte) 0x18;
        Log.e("USB", "send:" + ConvertUtils.bytes2HexString(Arrays.copyOfRange(m_abyPacket, 0, CMD_PACKET_LEN + 2)));
        boolean w_bRet = m_usbBase.UsbSCSIWrite(btCDB, 8, m_abyPacket,
                CMD_PACKET_LEN + 2, 3000 );
        if (!w_bRet) {
            return false;
        }
        Log.e("USB", "发送：" + w_bRet + "命令：" + wCMD);

        if (isCancel) {
            return USB_ReceiveCancel(wCMD);
        }

        return USB_ReceiveAck(wCMD);

    }

    /**
     * Polls for a response: a 24-byte read whose bytes are all 0xAF is taken as not ready and
     * repeated after 100 ms, with no limit on the count. The loop ends on a read failure, a queued
     * cancel or a real reply, which must then pass CheckReceive with prefix 0x55AA and the
     * expected command.
     */
    public boolean USB_ReceiveAck(short p_wCmd) {
        byte[] btCDB = new byte[8];
        byte[] w_abyWaitPacket = new byte[CMD_PACKET_LEN + 2];
        int w_dwTimeOut = 3000;

        // commands that wait for a finger get a longer timeout
        if (p_wCmd == 257
                || p_wCmd == 258
                || p_wCmd == 293
                || p_wCmd == 259
                || p_wCmd == 260
                ) {
            w_dwTimeOut = 61000;
        }

        Arrays.fill(btCDB, (byte) 0);

        Arrays.fill(w_abyWaitPacket, (byte) 0xAF);

        int      w_nLen;
        do
        {
            synchronized (this) {
                // A cancel queued meanwhile has its packet in m_abyPacket, so it isn't read over.
                if (isCancel) return false;
                Arrays.fill(m_abyPacket, (byte) 0);

                btCDB[0] = (byte)0xEF;
                btCDB[1] = (byte)0x12;
                w_nLen = CMD_PACKET_LEN + 2;

                // Reading under the lock means a cancel can only be built into m_abyPacket between
                // reads, never during one.
                if(!m_usbBase.UsbSCSIRead(btCDB, 8, m_abyPacket, w_nLen, w_dwTimeOut))
                    return false;
            }

            // A cancel built after the lock was released has replaced the reply just read, so the
            // buffer no longer holds a response to check.
            if (isCancel) return false;
            SystemClock.sleep(100);

        }while(memcmp(m_abyPacket, w_abyWaitPacket, CMD_PACKET_LEN + 2));


        m_nPacketSize = w_nLen;
        Log.e("USB","rec2:"+ConvertUtils.bytes2HexString(Arrays.copyOfRange(m_abyPacket, 0, CMD_PACKET_LEN + 2)));
        // The reply must carry the command being waited for, so a reply to another command is
        // rejected.
        if(!CheckReceive((short) 0x55AA, p_wCmd))
            return false;

        return true;
    }

    /**
     * Returns true when the first nLen bytes are all equal, unlike C memcmp, so the polling loops
     * repeat while the buffer still matches the 0xAF pattern.
     */
    public boolean memcmp(byte[] p1, byte[] p2, int nLen)
    {
        for(int i = 0; i < nLen; i++)
            if(p1[i] != p2[i])
                return false;

        return true;
    }

    // p_wPrefix: 0x55AA for a response packet, 0x5AA5 for a data packet
    boolean CheckReceive(short p_wPrefix, short p_wCmd) {
        short w_wTmpPrefix = (short) (((m_abyPacket[1] << 8) & 0xFF00) |
                (m_abyPacket[0] & 0xFF));
        short w_wTmpCmd = (short) (((m_abyPacket[3] << 8) & 0xFF00) |
                (m_abyPacket[2] & 0xFF));
        short w_wLen = 0;

        if (p_wPrefix != w_wTmpPrefix || p_wCmd != w_wTmpCmd) {
            return false;
        }
        if (p_wPrefix == (short) 0x55AA) {
            w_wLen = CMD_PACKET_LEN;
        } else {
            w_wLen = GetDataPacketLen();
        }

        short w_wCheckSum = (short) (((m_abyPacket[w_wLen + 1] << 8) & 0xFF00) |
                (m_abyPacket[w_wLen] & 0xFF));

        if (m_abyPacket[8] == 'A') {
            return true;
        } else {
            if (w_wCheckSum != GetCheckSum(p_wPrefix == (short) 0x55AA)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Recomputes the AddCheckSum sum over the received bytes so CheckReceive can compare it with
     * the stored one; it wraps at 16 bits the same way.
     */
    short GetCheckSum(boolean p_bCmdData) {
        short w_wRet = 0;

        if (p_bCmdData) {
            for (int w_nI = 0; w_nI < CMD_PACKET_LEN; w_nI++) {
                w_wRet += (short) (m_abyPacket[w_nI] & 0xFF);
            }
        } else {

            for (short w_nI = 0; w_nI < GetDataPacketLen(); w_nI++) {
                w_wRet += (short) (m_abyPacket[w_nI] & 0xFF);
            }
        }
        return w_wRet;
    }


    /**
     * Sends the whole data packet including its checksum in a block starting EF 13, with the byte
     * count low byte first in bytes 4-5. A 570-byte template write has data length 572, so 580
     * bytes (0x244) are sent, encoded as 44 02.
     */
    boolean USB_SendDataPacket(short wCMD) {
        byte[] btCDB = new byte[8];

        short w_wLen = (short) (GetDataPacketLen() + 2);

        memset(btCDB, (byte) 0, 8);

        btCDB[0] = (byte) 0xEF;
        btCDB[1] = (byte) 0x13;
        btCDB[4] = (byte) (w_wLen & 0xFF);
        btCDB[5] = (byte) (((w_wLen & 0xFF00) >> 8) & 0xFF);

        if (!m_usbBase.UsbSCSIWrite(btCDB, 8, m_abyPacket,
                GetDataPacketLen() + 2, 3000  ))
            return false;
        return USB_ReceiveDataAck(wCMD);
    }

    /**
     * Reads a data reply in two steps: a 6-byte header block (EF 15), polled every 100 ms until it
     * is no longer all 0xAF, then the payload and checksum (EF 14), which are copied after the
     * header. The timeout is 15000 ms, or 61000 ms for the same commands that USB_ReceiveAck waits
     * longer for.
     */
    boolean USB_ReceiveDataAck(short p_wCmd) {
        byte[] btCDB = new byte[8];
        byte[] w_WaitPacket = new byte[8];
        int w_dwTimeOut = 15000;

        if (p_wCmd == 257
                ||p_wCmd==258
                || p_wCmd==293
                || p_wCmd==259
                ||p_wCmd==260
                ) {
            w_dwTimeOut = 61000;
        }

        int w_nLen;

        memset(btCDB, (byte) 0, 8);
        memset(w_WaitPacket, (byte) 0xAF, 8);
        // Clearing the staging buffer keeps bytes from an earlier reply out of this one.
        Arrays.fill(m_abyPacketTmp, (byte) 0);
        do {

            btCDB[0] = (byte) 0xEF;
            btCDB[1] = (byte) 0x15;
            w_nLen = 6;

            if (!m_usbBase.UsbSCSIRead(btCDB, 8, m_abyPacket, w_nLen, w_dwTimeOut))
                return false;
            SystemClock.sleep(100);
        } while (memcmp(m_abyPacket, w_WaitPacket, 6));

        do {
            // Reads the data bytes plus 2 checksum bytes; a data length of 572 reads 574 bytes
            // into offsets 6 to 579.
            w_nLen = GetDataLen() + 2;


            if (!USB_ReceiveRawData(m_abyPacketTmp, w_nLen))
                return false;
            System.arraycopy(
                    m_abyPacketTmp,
                    0,
                    m_abyPacket,
                    6, w_nLen
            );
            SystemClock.sleep(100);

        } while (memcmp(m_abyPacket, w_WaitPacket, 4));
        Log.e("USB","rece:"+ConvertUtils.bytes2HexString(Arrays.copyOfRange(m_abyPacket, 0, CMD_PACKET_LEN + 2)));

        // The joined packet must have the data prefix, the expected command and a matching sum,
        // unless byte 8 is 'A'.
        if (!CheckReceive((short) 0x5AA5, p_wCmd)) {
            return false;
        }

        return true;
    }

    /**
     * Read as a signed short, so a length above 32767 comes back negative.
     */
    public short GetDataLen() {
        return (short) (((m_abyPacket[5] << 8) & 0xFF00) | (m_abyPacket[4] & 0xFF));
    }

    /**
     * One read in a block starting EF 14, with a fixed 3000 ms timeout, into the caller's buffer.
     */
    boolean USB_ReceiveRawData(byte[] pBuffer, int nDataLen) {
        int w_nDataCnt = nDataLen;
        byte[] btCDB = new byte[8];

        memset(btCDB, (byte) 0, 8);
        btCDB[0] = (byte) 0xEF;
        btCDB[1] = (byte) 0x14;

        if (!m_usbBase.UsbSCSIRead(btCDB, 8, pBuffer, w_nDataCnt, 3000 ))
            return false;

        return true;
    }

    /**
     * Both data reply paths go through USB_ReceiveDataAck, so the header and checksum handling is
     * the same.
     */
    public boolean USB_ReceiveDataPacket(short wCMD) {
        return USB_ReceiveDataAck(wCMD);
    }

    /**
     * Reads the return code (bytes 6-7), data (8-9), second data word (10-11) and length (4-5) as
     * signed shorts, builds a message for the command code, then may start another wait before
     * posting a FinMsg. Bytes F1 FF read as -15, which the prompt cases below compare against.
     */
    private void DisplayResponsePacket(short p_nCode) {
        short w_nData2;
        String msg="";
        short w_nRet = MAKEWORD(m_abyPacket[6], m_abyPacket[7]);
        short w_nData = MAKEWORD(m_abyPacket[8], m_abyPacket[9]);
        w_nData2 = MAKEWORD(m_abyPacket[10], m_abyPacket[11]);
        short w_nSize = MAKEWORD(m_abyPacket[4], m_abyPacket[5]);

        Log.e("USB", "处理：" + Integer.toHexString(p_nCode));
        switch (p_nCode) {
            case 257:
            case 258:
            case 259:

            case 260:

                // With return code 0, data -15, -13, -14 and -12 give step prompts, and any other
                // value is shown as a template number.
                if (w_nRet == 0) {
                    switch (w_nData) {
                        case -15:
                            msg="Input your finger";
                            break;
                        case -13:
                            msg="One More";
                            break;
                        case -14:
                            msg="Two More";
                            break;
                        case -12:
                            msg="Release your finger";
                            break;
                        default:
                            msg=String.format(
                                    "Result : Success\r\nTemplate No : %d",
                                    w_nData
                            );

                            break;
                    }
                } else {
                    // With a nonzero return code, data 65 still gives the success text; other
                    // values get the GetErrorMsg text, with a retry hint when the low byte is 33
                    // and the second word appended when the data is 25.
                    if (w_nData == 65) {
                        msg="成功";
                    } else {
                        msg=String.format("Result : Fail\r\n");
                        msg+=GetErrorMsg(w_nData);

                        if (LOBYTE(w_nData) == 33) {
                            msg+=("\r\nAgain... !");
                        } else if (w_nData
                                == 25) {
                            w_nData2 = MAKEWORD(m_abyPacket[10],
                                    m_abyPacket[11]);

                            msg+=(String.format(" %d.", w_nData2));
                        }
                    }

                }

                break;
            // These codes use the same prompts and error text as the group above.
            case 293:
            case 297:
            case 301:
            case 302:
            case 312:
            case 313:
                if (w_nRet == 0) {
                    switch (w_nData) {
                        case -15:
                            msg="Input your finger";
                            break;
                        case -13:
                            msg="One More";
                            break;
                        case -14:
                            msg="Two More";
                            break;
                        case -12:
                            msg="Release your finger";
                            break;
                        default:
                            msg=String.format(
                                    "Result : Success\r\nTemplate No : %d",
                                    w_nData
                            );

                            break;
                    }
                } else {
                    if (w_nData == 65) {
                        msg="成功";
                    } else {
                        msg=String.format("Result : Fail\r\n");
                        msg+=GetErrorMsg(w_nData);

                        if (LOBYTE(w_nData) == 33) {
                            msg+=("\r\nAgain... !");
                        } else if (w_nData
                                == 25) {
                            w_nData2 = MAKEWORD(m_abyPacket[10],
                                    m_abyPacket[11]);
                            msg+=(String.format(" %d.", w_nData2));
                        }
                    }

                }
                break;
            case 261:
                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nTemplate No : %d",
                            w_nData);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }

                break;
            case 262:
                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nCleared Template Count : %d",
                            w_nData);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 266:
                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nTemplate No : %d",
                            w_nData);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;

            case 275:

                if (w_nRet == 0) {
                    if (w_nData == 1) {

                        msg=String.format("Finger Detected.");
                    } else if (w_nData == 0) {

                        msg=String.format("Finger not Detected.");
                    }
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;

            case 300:
                if (w_nRet == 0) {
                    msg=String.format("Result : Receive Image Success");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 267:

                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nTemplate No : %d",
                            w_nData);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);

                    if (w_nData
                            == 25) {
                        w_nData2 = MAKEWORD(m_abyPacket[10],
                                m_abyPacket[11]);
                        msg+=(String.format(" %d.", w_nData2));
                    }
                }
                break;

            case 263:
                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nEmpty ID : %d",
                            w_nData);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 296:

                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nEnroll Count : %d",
                            w_nData);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 265:
                if (w_nRet == 0) {
                    w_nData2 = MAKEWORD(m_abyPacket[10],
                            m_abyPacket[11]);
                    msg=String.format(
                            "Result : Success\r\nBroken Template Count : %d\r\nFirst Broken Template ID : %d",
                            w_nData,
                            w_nData2);
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            // The low byte is printed first, so data 0x0201 shows as "1.2".
            case 274:
                if (w_nRet == 0) {
                    msg=String.format(
                            "Result : Success\r\nFirmware Version: %d.%d",
                            LOBYTE(w_nData),
                            HIBYTE(w_nData));
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 294:
                if (w_nRet == 0) {
                    msg=String.format("Result : Success.");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 311:
                if (w_nRet == 0) {
                    msg=String.format("Result : Adjust Success");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 295:
                if (w_nRet == 0) {
                    msg=String.format("Result : Success.");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 341:
                if (w_nRet == 0) {
                    msg=String.format("Result : Enter Standby Mode Success");
                } else {
                    msg=String.format("Result : Enter Standby Mode Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 369:
                if (w_nRet == 0) {
                    msg=String.format("Result : Success\r\nRunning ISP. Can you programming.");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 282:
                if (w_nRet == 0) {
                    // The reply must have data length 572, and then its 570 template bytes are
                    // copied from offset 8.
                    if (w_nSize != 572) {
                        msg=String.format("Result : Fail\r\nCommunication Error");
                    } else {
                        System.arraycopy(m_abyPacket, 8, m_TemplateData, 0, 570);
                        msg=String.format("Result : Success");
                    }
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            case 284: {

                if (w_nRet == 0) {
                    // (byte) 161 is -95, matching the signed LOBYTE result; in that case the
                    // method returns at once, posting nothing, starting no wait and leaving the
                    // buffer as it is.
                    if (LOBYTE(w_nData) == (byte) 161) {
                        String.format("Result : Download Success\r\nInput your finger");

                        return;
                    } else {
                        msg=String.format("Result : Identify OK.");

                    }
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            }
            case 304:
            {
                Log.e("取消","CMD_FP_CANCEL_CODE");
                if (w_nRet == 0) {
                    msg=String.format("Result : FP Cancel Success.");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;
            }

            case 315:
                if (w_nRet == 0) {
                    msg=String.format("Result : Success.");
                } else {
                    msg=String.format("Result : Fail\r\n");
                    msg+=GetErrorMsg(w_nData);
                }
                break;

            case 352:
            {
                // This code gets the same text whatever the return code is.
                msg=String.format("Received incorrect command !");

                break;
            }

            // Other codes leave msg empty, yet a FinMsg is still posted below.
            default:

        }


        // follow-up: keep waiting for the next step, send a cancel, or finish
        if (p_nCode == 293) {
            // For 293, return code 0 or a low byte other than 36, 65, 114 and 21 clears the buffer
            // and calls sendData again; with the prefix now zero it only waits for the next
            // response. Data 65 instead waits for a reply carrying 304, and the other three fall
            // through to the final post.
            if (w_nRet == 0
                    || (LOBYTE(w_nData) != 36
                        && LOBYTE(w_nData) != 65
                        && LOBYTE(w_nData) != 114
                        && LOBYTE(w_nData) != 21)) {
                memset(m_abyPacket, (byte) 0, 1024 * 64);
                Log.e("USB", "ME");
                sendData(p_nCode);
                EventBus.getDefault().post(new FinMsg(p_nCode,w_nRet,w_nData,null,msg));

                return;
            }
            if (w_nData == 65) {
                memset(m_abyPacket, (byte) 0, 1024 * 64);
                sendData((short) 304);
                EventBus.getDefault().post(new FinMsg(p_nCode,w_nRet,w_nData,null,msg));

                return;
            }
        } else if (p_nCode == 259 || p_nCode == 297) {
            // For 259 and 297, data 33 or one of the step prompts waits for the next response,
            // data 65 waits for a 304 reply, and anything else ends with the final post.
            if (w_nData == 33
                    || w_nData == -15
                    || w_nData == -13
                    || w_nData == -14
                    || w_nData == -12
                    ) {
                memset(m_abyPacket, (byte) 0, 1024 * 64);
                Log.e("USB", "ME2,准备接收");
                sendData(p_nCode);
                EventBus.getDefault().post(new FinMsg(p_nCode,w_nRet,w_nData,null,msg));

                return;
            } else if (w_nData == 65) {

                memset(m_abyPacket, (byte) 0, 1024 * 64);
                sendData((short) 304);
                EventBus.getDefault().post(new FinMsg(p_nCode,w_nRet,w_nData,null,msg));

                return;
            }
        }
        // Data -12 keeps 257, 258 and 260 waiting for the next response; 293 with -12 has already
        // been handled above.
        if ((p_nCode == 260
                || p_nCode == 257
                || p_nCode == 258
                || p_nCode == 293)
                && (w_nData == -12)) {
            memset(m_abyPacket, (byte) 0, 1024 * 64);
            Log.e("USB", "ME3");
            sendData(p_nCode);
            EventBus.getDefault().post(new FinMsg(p_nCode,w_nRet,w_nData,null,msg));

            return;
        }


        // The final post is the only one that carries m_TemplateData; each follow-up post above
        // passes null.
        memset(m_abyPacket, (byte) 0, 1024 * 64);
        Log.e("USB", "处理结束");
        EventBus.getDefault().post(new FinMsg(p_nCode,w_nRet,w_nData,m_TemplateData,msg));

    }

    /**
     * Combines two bytes low-first into a signed short: low 0xF1 and high 0xFF give 0xFFF1, which
     * is -15.
     */
    public short MAKEWORD(byte low, byte high) {
        return (short) (((high & 0xFF) << 8) & 0xFF00 | (low & 0xFF));
    }

    /**
     * Only the low byte selects the text and unlisted values give "Fail"; the text for 25 ends in
     * ": " so callers can append the second word.
     */
    private String GetErrorMsg(short p_wErrorCode) {
        String w_ErrMsg;
        switch (p_wErrorCode & 0xFF) {
            case 32:
                w_ErrMsg = "Too fast swiping";
                break;
            case 33:
                w_ErrMsg = "Bad Quality Image";
                break;
            case 48:
                w_ErrMsg = "Fail to Generalize";
                break;
            case 18:
                w_ErrMsg = "Identify NG";
                break;
            case 96:
                w_ErrMsg = "Invalid Template No";
                break;
            case 22:
                w_ErrMsg = "Empty Template no Exist";
                break;
            case 34:
                w_ErrMsg = "Small line Image";
                break;
            case 35:
                w_ErrMsg = "Time Out";
                break;
            case 17:
                w_ErrMsg = "Verify NG";
                break;
            case 112:
                w_ErrMsg = "Invalid Parameter";
                break;
            case 19:
                w_ErrMsg = "This Template is Already Empty";
                break;
            case 21:
                w_ErrMsg = "All Templates are Empty";
                break;
            case 23:
                w_ErrMsg = "Broken Template no Exist";
                break;
            case 20:
                w_ErrMsg = "Template of this ID Already Exist";
                break;

            case 24:
                w_ErrMsg = "Invalid Template Data";
                break;

            case 81:
                w_ErrMsg = "Memory Error ";
                break;
            case 80:
                w_ErrMsg = "Internal Error.";
                break;
            case 25:
                w_ErrMsg = "Duplicated ID : ";
                break;
            case 82:
                w_ErrMsg = "Exception Error ";
                break;
            case 114:
                w_ErrMsg = "Invalid Operation Mode";
                break;
            case 36:
                w_ErrMsg = "Device not authorized.";
                break;
            case 117:
                w_ErrMsg = "Finger is not detected.";
                break;
            case 118:
                w_ErrMsg = "Failed to adjust sensor.";
                break;
            case 113:
                w_ErrMsg = "No Release Finger Fail";
                break;
            case 65:
                w_ErrMsg = "Canceled.";
                break;
            case 116:
                w_ErrMsg = "Password was not set.";
                break;
            default:
                w_ErrMsg = "Fail";
                break;
        }
        return w_ErrMsg;
    }

    /**
     * Returns a signed byte, so 0x00A1 gives -95 and comparisons must cast their constant to byte.
     */
    public byte LOBYTE(short s) {
        return (byte) (s & 0xFF);
    }

    public byte HIBYTE(short s) {
        return (byte) ((s & 0xFF00) >> 8 & 0xFF);
    }


    /**
     * Polls like USB_ReceiveAck but without the lock, without a cancel check and without
     * CheckReceive, so any reply that is not all 0xAF counts as success.
     */
    public boolean USB_ReceiveCancel(short p_wCmd) {
        byte[] btCDB = new byte[8];
        byte[] w_abyWaitPacket = new byte[CMD_PACKET_LEN + 2];
        int w_dwTimeOut = 3000;

        Arrays.fill(btCDB, (byte) 0);

        Arrays.fill(w_abyWaitPacket, (byte) 0xAF);

        int      w_nLen;
        do
        {

            Arrays.fill(m_abyPacket, (byte) 0);

            btCDB[0] = (byte)0xEF;
            btCDB[1] = (byte)0x12;
            w_nLen = CMD_PACKET_LEN + 2;

            if(!m_usbBase.UsbSCSIRead(btCDB, 8, m_abyPacket, w_nLen, w_dwTimeOut))
                return false;
            SystemClock.sleep(100);
        }while(memcmp(m_abyPacket, w_abyWaitPacket, CMD_PACKET_LEN + 2));
        Log.e("USB","cancel:"+ConvertUtils.bytes2HexString(Arrays.copyOfRange(m_abyPacket, 0, CMD_PACKET_LEN + 2)));

        m_nPacketSize = w_nLen;
        // The flag is cleared only after a successful read; when the read fails it stays set, and
        // USB_ReceiveAck keeps returning false until a cancel exchange completes.
        isCancel = false;
        return true;
    }


    /**
     * Reads the same bytes 6-7 as GetCmdData(true), the word a response uses for its return code.
     */
    public short GetRetCode() {
        return (short) (((m_abyPacket[7] << 8) & 0xFF00) | (m_abyPacket[6] & 0xFF));
    }

    public short GetCmdData(boolean p_bFirst) {
        if (p_bFirst) {
            return (short) (((m_abyPacket[7] << 8) & 0xFF00) | (m_abyPacket[6] & 0xFF));
        } else {
            return (short) (((m_abyPacket[9] << 8) & 0xFF00) | (m_abyPacket[8] & 0xFF));
        }
    }
    /**
     * Creates two directories under the external storage root, logging each one that exists or was
     * made, and returns only the first, where getInstence puts FINGER.db.
     */
    private static String creatDir(){
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/lkfingerprint";
        Log.e("path",path);
        if(FileUtils.createOrExistsDir(new File(path))){
            Log.e("文件夹","文件创建成功");
        }
        String path2= Environment.getExternalStorageDirectory().getAbsolutePath()+"/lkfingerprintdb";
        if(FileUtils.createOrExistsDir(new File(path2))){
            Log.e("文件夹","指纹库创建成功");
        }
        return path;
    }

}
