package com.mirefen.sport.suo15;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 433 radio link on ttysWK0. */
public class StepSerialTest extends HardwareSupport {
    /** The radio is opened once per process, so each test starts without it. */
    @Before
    public void freshRadio() throws Exception {
        for (String name : new String[]{"serial", "sp"}) {
            java.lang.reflect.Field f = StepSerial.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void closeRadio() {
        StepSerial serial = StepSerial.getInstence();
        if (serial != null) serial.close();
        SPUtils.getInstance().put("433", false);   // SPUtils keeps its values from test to test
    }

    @Test
    public void startingATestAnnouncesTheStudentOnTheRadio() throws Exception {
        SPUtils.getInstance().put("433", true);
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_device_mac", "7");
        // base settings were done (their first run takes the only port for the printer)
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_first_run", false);
        device("ttysWK0");
        HomeActivity home = startApp();
        student("20240001", "张三", "男");
        home.showFragmentById(R.id.home_button_single_test);
        idle(600);
        View root = home.getCurrentFragment().getView();
        ((TextView) root.findViewById(R.id.actv_input_num)).setText("20240001");
        root.findViewById(R.id.button_confirm).performClick();
        // the station lets a test start 3 s after it came up
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        root.findViewById(R.id.button_start).performClick();
        waitFor(10000, () -> sent("ttysWK0").length > 0);
        String sent = hex(sent("ttysWK0")) + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // start order 0x51: station (mac 7), then the 16-byte student number (zero unless 32 hex digits)
        assertTrue(sent, sent.startsWith("E7EA51" ) && sent.contains("07" + "00000000000000000000000000000000"));
    }

    @Test
    public void radioOpensOnceItsPortIsThere() throws Exception {
        assertNull(StepSerial.getInstence());
        device("ttysWK0");
        StepSerial serial = StepSerial.getInstence();
        serial.write(new byte[]{1, 2});
        assertEquals(2, sent("ttysWK0").length);
    }

    /** Packets E7 EA cmd length data... (length + 6 bytes) come in whatever pieces the reads give. */
    @Test
    public void radioPacketsSplitOverReadsAreTakenOnce() {
        DealUtil.buf = null;
        byte[] p = {(byte) 0xE7, (byte) 0xEA, 0x51, 1, 7, 0x11, 0x22};
        assertEquals(0, DealUtil.dealPacket(java.util.Arrays.copyOf(p, 6)).size());
        assertArrayEquals(p, DealUtil.dealPacket(new byte[]{0x22, 0, 0, 0, 0, 0}).get(0));
        assertEquals(0, DealUtil.dealPacket(new byte[6]).size());
        // a header at the very end waits for the rest
        assertEquals(0, DealUtil.dealPacket(new byte[]{0, 0, 0, 0, 0, (byte) 0xE7}).size());
        assertArrayEquals(p, DealUtil.dealPacket(java.util.Arrays.copyOfRange(p, 1, 7)).get(0));
    }
}
