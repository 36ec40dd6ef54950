package com.mirefen.sport.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** Command-module link, project controllers, wireless network mode. */
public class CommandLinkTest extends HardwareSupport {
    /** 0x55 len src target cmd data.. crc 0xAA; crc = ~sum(len..data). */
    static byte[] wireFrame(int src, int target, int cmd, int... data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 0x55;
        f[1] = (byte) (data.length + 4);
        f[2] = (byte) src;
        f[3] = (byte) target;
        f[4] = (byte) cmd;
        for (int i = 0; i < data.length; i++) f[5 + i] = (byte) data[i];
        byte s = 0;
        for (int i = 1; i < f.length - 2; i++) s += f[i];
        f[f.length - 2] = (byte) ~s;
        f[f.length - 1] = (byte) 0xAA;
        return f;
    }

    @Test
    public void serialLinkSendsCommandsAndParsesDeviceFrames() throws Exception {
        ShadowBuild.setModel("rk3288");   // board with the command module on a serial port
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_cmd_serial", "/dev/ttyS4");
        common.lib.utils.PrefUtils.saveIntForKeyUnNotifyChanged("key_channel", 30);
        device("ttyS4");
        HomeActivity home = startApp();
        assertTrue(ServerFactory.getInstance(home) instanceof RxSerialServer);
        home.showFragmentById(R.id.home_button_single_test);
        idle(1000);
        // the single test first sets the wireless module to this project's device type (5)
        // and the station's channel (30)
        String netSet = hex(sent("ttyS4"));
        assertTrue(netSet, netSet.startsWith("AA0105") && netSet.substring(10, 12).equals("1E"));
        // test station 1 reports its power (level 1 = 75 %): the link marks it connected and its
        // controller answers with an acknowledgement frame
        feed("ttyS4", wireFrame(1, 0, 0x82, 1));
        idle(500);
        assertEquals(Integer.valueOf(75), IServer.powerMap.get(1));
        assertEquals("connected", Integer.valueOf(R.drawable.ic_multi_stop), IServer.statusMap.get(1));
        assertTrue(hex(sent("ttyS4")).endsWith(hex(wireFrame(0, 1, 0xFF))));
    }

    @Test
    public void usbModuleLinkOnOtherBoards() throws Exception {
        plugUsbSerial();
        HomeActivity home = startApp();
        assertTrue(ServerFactory.getInstance(home) instanceof USBServer);
        home.showFragmentById(R.id.home_button_single_test);
        idle(1000);
        feed("ttyUSB0", wireFrame(1, 0, 0x82, 2));
        idle(500);
        assertEquals(Integer.valueOf(50), IServer.powerMap.get(1));
        assertTrue(hex(sent("ttyUSB0")).contains(hex(wireFrame(0, 1, 0xFF))));
    }
}
