package com.mirefen.sport.led;

import static org.junit.Assert.assertTrue;

import com.mirefen.sport.HardwareSupport;

import org.junit.After;
import org.junit.Test;

/** LED display on serial ttyS1. */
public class LEDUtilTest extends HardwareSupport {
    @After
    public void close() {
        LEDUtil.closeLED();
    }

    @Test
    public void serialLedShowsConnectedAtStart() throws Exception {
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_show_to_led", true);
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_is_wifi_led", false);
        device("ttyS1");
        startApp();
        String sent = hex(sent("ttyS1"));
        // frame AA CE, address 01, 17 data bytes: each Chinese character as 03 + GB2312 with the
        // top bits cleared, spaces up to the screen width, then the XOR check
        byte[] gb = "设".getBytes("GB2312");
        String first = String.format("03%02X%02X", gb[0] & 0x7f, gb[1] & 0x7f);
        assertTrue(sent, sent.startsWith("AACE0111" + first));
        assertTrue(sent, sent.substring(2 * 19, 2 * 21).equals("2020"));
    }
}
