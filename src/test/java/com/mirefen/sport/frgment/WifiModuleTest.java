/*
 * Tests the two wireless-module settings screens through the SettingsSupport helpers. type, click
 * and toast act on the views, sent() returns the bytes written out as spaced hex, and feed pushes
 * reply bytes in as if the module had answered. The first test covers input checks on the
 * parameters screen, then the frame sent, the stored preference, the echoed reply and the value
 * shown on reopening. The second logs in to the network-setup screen, lets a device report its
 * setup into the fields, changes its id, and waits for the confirming frames and the success
 * message.
 */
package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.set.NetSet;

import org.junit.Test;

import common.lib.utils.PrefUtils;

/** Wireless module network setup, wireless module parameters. */
public class WifiModuleTest extends SettingsSupport {

    @Test
    public void parametersAreCheckedSavedSentAndReplyShown() throws Exception {
        startStation();
        View v = open(R.id.button_wifi_parameters_setting);
        assertTrue(home.getCurrentFragment() instanceof WifiParametersSettingFragment);
        type(v, R.id.et_netid, "");
        click(v, R.id.btn_set);
        // An empty net id is refused with this toast before anything is sent.
        assertEquals(home.getString(R.string.msg_parameters_cannot_empty), toast());
        type(v, R.id.et_netid, "8a");
        click(v, R.id.btn_set);
        // A net id holding a letter is refused, and the preference stays at its empty default.
        assertEquals(home.getString(R.string.msg_parameters_only_digit), toast());
        assertEquals("", PrefUtils.getStringForKey("key_wifi_parameters_setting", ""));
        // Empties the captured output so that writes made before this point cannot satisfy the
        // later sent() check.
        java.nio.file.Files.write(cmdOut.toPath(), new byte[0]);

        type(v, R.id.et_netid, "8216");
        type(v, R.id.et_channel, "5");
        click(v, R.id.btn_set);
        // The expected frame is built by NetSet from the machine's device type and the channel 5
        // typed above. The bytes sent must end with its spaced hex.
        byte[] frame = new NetSet(Machine.getInstance().deviceType, 5).getBytes();
        assertTrue(sent(), sent().endsWith(spaced(frame)));
        // The saved preference is JSON, and its "xindao" key holds the channel as text.
        assertTrue(PrefUtils.getStringForKey("key_wifi_parameters_setting", "").contains("\"xindao\":\"5\""));
        // the module echoes the frame with command and checksum one up
        frame[1]++;
        frame[frame.length - 1]++;
        feed(frame);
        idle(300);
        // The screen has to show the echo's hex after "Receive Data:".
        assertTrue(texts(v), texts(v).contains("Receive Data:" + hex(frame)));
        // the screen opens again with the values last sent
        open(R.id.button_home);
        v = open(R.id.button_wifi_parameters_setting);
        assertTrue(texts(v), texts(v).contains("8216"));
    }

    @Test
    public void deviceReportsItsSetupAndTakesNewIdAfterLogin() throws Exception {
        startStation();
        // The button is found by its label text, and the screen behind it only opens after the
        // password login.
        click(home.getCurrentFragment().getView(), home.getString(R.string.button_wifi_module_setting));
        login(PWD);
        assertTrue(home.getCurrentFragment() instanceof WifiModuleNetworkSettingFragment);
        View v = home.getCurrentFragment().getView();
        pass(800);
        // the module is first set to device type 0 on the station's channel
        assertTrue(sent(), sent().startsWith(spaced(new NetSet(0, Machine.getInstance().channel).getBytes())));
        // device 3 reports net id 0x2018, type 5, id 3, channel 66
        feed(frame(0x80, 3, 0x20, 0x18, 5, 3, 66));
        pass(500);
        // The target id shown comes from the reporting device, 3.
        assertEquals("3", ((android.widget.TextView) v.findViewById(R.id.tv_target_id)).getText().toString());
        int[] ids = {R.id.et_netid_h, R.id.et_netid_l, R.id.et_devicetype, R.id.et_channel, R.id.et_deviceid};
        // The two net id bytes show as decimals in separate fields: 0x20 is 32 and 0x18 is 24.
        String[] want = {"32", "24", "5", "66", "3"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], ((android.widget.TextView) v.findViewById(ids[i])).getText().toString());
        }
        feed(frame(0xFF, 3));
        pass(300);
        // Only the device id is changed, from 3 to 7.
        type(v, R.id.et_deviceid, "7");
        click(v, R.id.btn_set);
        pass(500);
        // The expected order's payload keeps the report's layout: net id 0x20 0x18, type 5, then
        // the new id 7 and channel 66. Only the id differs from the report.
        String config = spaced(com.mirefen.sport.entity.command.Command.creatOrder((byte) 1, (byte) 0, (byte) 3,
                new byte[]{0x20, 0x18, 5, 7, 66}).getBytes());
        assertTrue(sent(), sent().contains(config));
        // the device confirms from its new id and answers the exit command
        feed(frame(0x81, 7));
        pass(500);
        feed(frame(0xFF, 7));
        pass(500);
        assertTrue(toasted(home.getString(R.string.msg_config_success)));
        // The result line names both the old id 3 and the new id 7 around the success text.
        assertTrue(texts(v), texts(v).contains("device id:3," + home.getString(R.string.msg_config_success) + ",new id:7"));
    }
}
