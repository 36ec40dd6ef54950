/*
 * Receives card reads for long-distance running. It scans each buffer for a fixed six-byte header,
 * turns the four following bytes into a hex card string and posts a BiaoQian on
 * tag_long_running_card. The wall-clock read time of each card is recorded in longRunningMap. It
 * sends nothing, and the shared usb instance and permission handling come from USBServer.
 */
package com.mirefen.sport.usb;

import android.content.Context;

import com.mirefen.sport.bean.BiaoQian;
import com.mirefen.sport.utils.MyRegexUtils;

import org.simple.eventbus.EventBus;

/**
 * 长跑的usb
 */
public final class LongRunningUSBServer extends USBServer {

    public LongRunningUSBServer(Context context) {
        super(context);
    }

    /**
     * 获取实例方法
     */
    public static USBServer getInstance(Context context) {

        // Creates the shared usb instance on first call and calls requestPermission while no sPort
        // is held.
        if (usb == null) {
            usb = new LongRunningUSBServer(context);
        }
        if (usb.sPort == null) {
            usb.requestPermission();
        }
        return usb;
    }

    @Override
    public boolean sendData(byte[] data) {
        // This server only listens; both send methods report failure.
        return false;
    }

    @Override
    public boolean sendBroadcast(byte[] data) {
        return false;
    }

    @Override
    public final void parserReadData(byte[] read, int len) {
        final byte[] fin = new byte[len];
        System.arraycopy(read, 0, fin, 0, len);

        if (len < 19) return;
        // i stays below len-18, so reads up to read[i+11] stay in range; buffers shorter than 19
        // bytes are skipped above.
        for (int i = 0; i < len - 18; i++) {
            if (read[i] == (byte) 0xAA && read[i + 1] == 0x01 && read[i + 2] == 0x00 && read[i + 3] == 0x01 && read[i + 4] == 0x00 && read[i + 5] == 0x0B) {
                byte[] cards = new byte[4];
                System.arraycopy(read, i + 6, cards, 0, cards.length);
                String card = getCard(cards);
                // A card string that fails checkIsDigit ends the whole scan, so later frames in
                // the same buffer are dropped.
                if (!MyRegexUtils.checkIsDigit(card)) {
                    return;
                }
                BiaoQian biaoQian = new BiaoQian(); // 生成标签
                biaoQian.cardNum = card; // 标签号
                // Byte i+11, read unsigned, so 0xC8 gives 200.
                biaoQian.sheId = read[i + 11] & 0xFF; // dev ID
                biaoQian.battery = 3; // 电量等级

                // Uses System.currentTimeMillis, unlike the elapsedRealtime stamps in BaseServer's
                // maps.
                longRunningMap.put(card, System.currentTimeMillis()); // 记录卡号读取时间
                EventBus.getDefault().post(biaoQian, "tag_long_running_card");
            }
        }
    }

    private String getCard(byte[] cards) {
        // Each byte becomes two lower-case hex digits, so 00 12 AB 05 gives "0012ab05".
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < cards.length; n++) {
            String stmp = Integer.toHexString(cards[n] & 0XFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString();
    }
}
