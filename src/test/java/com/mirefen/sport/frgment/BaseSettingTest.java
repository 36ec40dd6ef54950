package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

import org.junit.Test;

import common.lib.utils.PrefUtils;

/** Base settings screen. */
public class BaseSettingTest extends SettingsSupport {

    @Test
    public void switchesAndFieldsSurviveRestart() throws Exception {
        View v = start();
        assertTrue(home.getCurrentFragment() instanceof BaseSettingFragment);
        boolean temp = Machine.getInstance().isAllowTemp();
        boolean log = Machine.getInstance().isShowLog;
        click(v, R.id.cb_temp_num);
        click(v, R.id.cb_show_log);
        click(v, R.id.cb_show_instructions);
        click(v, R.id.cb_camera);
        click(v, R.id.rb_upload_pc);
        click(v, R.id.rb_sports_meet);
        click(v, R.id.rb_next_group);
        click(v, R.id.rb_get_curr);
        type(v, R.id.et_device_mac, "AA:BB:CC:DD:EE:FF");
        type(v, R.id.et_socket_ip, "127.0.0.1");
        type(v, R.id.et_request, "api/list");
        // a rejected delay stops the save after MAC and PC address, before the delay
        type(v, R.id.et_interval, "200");
        type(v, R.id.et_delay_sec, "11");
        click(v, R.id.button_save);
        assertTrue(home.getCurrentFragment() instanceof BaseSettingFragment);
        assertEquals("AA:BB:CC:DD:EE:FF", reloaded().getMac());
        assertEquals("", SPUtils.getInstance().getString("ETREQUEST", ""));
        // an interval out of 50..999 is rejected too
        type(v, R.id.et_interval, "20");
        type(v, R.id.et_delay_sec, "5");
        click(v, R.id.button_save);
        assertTrue(home.getCurrentFragment() instanceof BaseSettingFragment);
        type(v, R.id.et_interval, "200");
        click(v, R.id.button_save);
        assertTrue(home.getCurrentFragment() instanceof HomeFragment);

        Machine m = reloaded();
        assertEquals(!temp, m.isAllowTemp());
        assertEquals(!log, m.isShowLog);
        assertFalse(m.isShowInstructions);
        assertFalse(m.isUploadToWeb());
        assertFalse(m.isSportTest());
        assertEquals(4, m.getIncrementType());
        assertFalse(m.isBest());
        assertEquals("127.0.0.1", m.getSocketServer());
        assertEquals(200, m.interval);
        assertEquals(5, m.autoSaveDelayTime);
        assertTrue(SPUtils.getInstance().getBoolean("CAMERA"));
        assertEquals("api/list", SPUtils.getInstance().getString("ETREQUEST"));
        // the screen shows the stored values when opened again
        v = open(R.id.home_button_base_setting);
        assertEquals(!temp, ((CheckBox) v.findViewById(R.id.cb_temp_num)).isChecked());
        assertTrue(texts(v), texts(v).contains("AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void fiveTapsOnPlatformOpenServerUrlDialog() throws Exception {
        View v = start();
        for (int i = 0; i < 4; i++) click(v, R.id.view_platform);
        assertFalse(dialog() instanceof com.mirefen.sport.dialog.PlatformDialog);
        click(v, R.id.view_platform);
        assertEquals(View.VISIBLE, v.findViewById(R.id.sp_select_platform).getVisibility());
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.et_server_url, " http://127.0.0.1:9/api ");
        type(d, R.id.et_school_no, "S01");
        click(d, R.id.btn_confirm);
        String platform = Machine.getInstance().platform;
        Machine m = reloaded();
        assertEquals("http://127.0.0.1:9/api", m.url);
        assertEquals("S01", m.schoolNum);
        assertEquals("http://127.0.0.1:9/api", PrefUtils.getStringForKey(platform));
        // leaving settings hides the platform spinner again
        open(R.id.button_home);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.sp_select_platform).getVisibility());
    }

    /** Writes the module's echo of the NetSet frame to the serial file name. */
    private void echoNetSet(String name, int bump) throws Exception {
        byte[] b = new com.mirefen.sport.entity.set.NetSet(Machine.getInstance().deviceType,
                Machine.getInstance().channel).getBytes();
        b[1] += bump;
        b[b.length - 1] += bump;
        java.nio.file.Files.write(new java.io.File(dev, name).toPath(), b);
    }

    @Test
    public void autoCheckFindsCommandModuleOnSerial() throws Exception {
        new java.io.File(dev, "ttyS1").createNewFile();
        new java.io.File(dev, "ttyS3").createNewFile();
        View v = start();
        echoNetSet("ttyS3", 1);
        click(v, R.id.cb_auto_check);
        idle(2000);
        assertEquals("/dev/ttyS3", Machine.getInstance().cmdSerial);
        assertTrue(((android.widget.RadioButton) v.findViewById(R.id.rb_cmd_module_serial)).isChecked());
        assertFalse(((CheckBox) v.findViewById(R.id.cb_auto_check)).isChecked());
        Machine m = reloaded();
        assertFalse(m.isUsbModule);
        assertFalse(m.isAutoCheckCmdModule);
        assertEquals("/dev/ttyS3", m.cmdSerial);
        assertTrue(texts(v), texts(v).contains("/dev/ttyS3"));
    }

    @Test
    public void serialChoiceWithoutAnsweringModuleFallsBackToUsb() throws Exception {
        new java.io.File(dev, "ttyS3").createNewFile();
        View v = start();
        // an echo whose command byte is not cmd + 1 is no command module
        echoNetSet("ttyS3", 0);
        click(v, R.id.rb_cmd_module_serial);
        idle(2000);
        assertTrue(((android.widget.RadioButton) v.findViewById(R.id.rb_cmd_module_usb)).isChecked());
        assertTrue(reloaded().isUsbModule);
        assertEquals(home.getString(R.string.not_found_match_serial), toast());
    }

    @Test
    public void factoryResetAfterLoginClearsSettingsAndHandsRestartToHome() throws Exception {
        View v = start();
        Machine.getInstance().setMac("AA:BB");
        click(v, R.id.button_recover_factory);
        login("wrong");
        assertEquals(home.getString(R.string.msg_password_error), toast());
        dialog().dismiss();
        click(v, R.id.button_recover_factory);
        login(PWD);
        click(dialog().getWindow().getDecorView(), R.id.button_confirm);
        idle(500);
        assertTrue(home.isFinishing());
        assertTrue(home.factoryResetRestart != null);
        // the relaunch of the launcher screen is prepared; it is scheduled only after teardown
        android.content.Intent launch = new android.content.Intent(home, com.mirefen.sport.activity.LoadingActivity.class)
                .setAction(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        assertTrue(android.app.PendingIntent.getActivity(home, 0x2C49, launch,
                android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_IMMUTABLE) != null);
        assertEquals(null, org.robolectric.Shadows.shadowOf((android.app.AlarmManager)
                home.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(home.getSharedPreferences("config", android.content.Context.MODE_PRIVATE).getAll().toString(),
                home.getSharedPreferences("config", android.content.Context.MODE_PRIVATE).getAll().isEmpty());
        Machine m = reloaded();
        assertEquals("", m.getMac());
        assertTrue(m.isFirstRun);
    }

    @Test
    public void changeEditionAfterLoginStoresTypeAndRestartsHome() throws Exception {
        View v = start();
        click(v, R.id.button_change_app);
        login(PWD);
        View d = dialog().getWindow().getDecorView();
        click(d, R.id.rb_nation);
        click(d, R.id.btn_confirm);
        idle(200);
        assertTrue(home.isFinishing());
        assertEquals(1, reloaded().appType);
    }

    @Test
    public void cardReaderChoiceIsStoredAndInsideReaderRefusedOnCommandPort() throws Exception {
        View v = start();
        click(v, R.id.rb_read_iccard_content);
        click(v, R.id.cb_usb_read_idcard);
        assertEquals(1, reloaded().getReadCardType());
        assertTrue(Machine.getInstance().useUsbReadId);
        // the built-in ID reader's port is the serial command module's port
        Machine.getInstance().setUsbModule(false);
        Machine.getInstance().setCmdSerial(Machine.getInstance().insideIdSerial);
        click(v, R.id.rb_read_idcard_inside);
        assertTrue(toasted(home.getString(R.string.msg_serial_cmd_use)));
        assertEquals(1, reloaded().getReadCardType());
        assertTrue(((android.widget.RadioButton) v.findViewById(R.id.rb_read_iccard_content)).isChecked());
        Machine.getInstance().setCmdSerial("/dev/ttyS1");
        click(v, R.id.rb_read_idcard_inside);
        assertEquals(3, reloaded().getReadCardType());
    }

    @Test
    public void serialPrinterIsFoundAndTestPrintGoesToIt() throws Exception {
        java.io.File port = new java.io.File(dev, "ttyS2");
        // the printer answers its status request with one non-zero byte
        java.nio.file.Files.write(port.toPath(), new byte[]{0x12});
        java.io.File out = new java.io.File(dev, "out.ttyS2");
        out.createNewFile();
        View v = start();
        click(v, R.id.cb_auto_print);
        click(v, R.id.rb_serial_print);
        idle(2000);
        Machine m = reloaded();
        assertEquals(1, m.printType);
        assertTrue(m.isAutoPrint);
        assertEquals("/dev/ttyS2", m.printSerial);
        click(v, R.id.btn_serial_print_test);
        String printed = new String(java.nio.file.Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(printed, printed.startsWith("\u0010\u0004\u0001"));
        assertTrue(printed, printed.endsWith("/dev/ttyS2\r\n\r\n"));
        assertEquals(home.getString(R.string.msg_print_finish), toast());
    }

    @Test
    public void bluetoothPrinterSearchListsNoPrinterAndConnectFails() throws Exception {
        View v = start();
        click(v, R.id.rb_bth_print);
        assertEquals(3, reloaded().printType);
        assertTrue(home.getCurrentFragment() instanceof FrgSearchBluetoothPrinter);
        View b = home.getCurrentFragment().getView();
        click(b, R.id.btn_search_printer);
        android.widget.ListView list = b.findViewById(R.id.lv);
        assertEquals(0, list.getAdapter().getCount());
        type(b, R.id.et_input, "hello");
        click(b, R.id.btn_print_string);
        assertEquals(home.getString(R.string.print_not_connect), toast());
        // a device that is found is listed once and its address kept when picked
        android.bluetooth.BluetoothDevice d = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:11:22:33:44:55");
        android.content.Intent found = new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, d);
        home.sendBroadcast(found);
        home.sendBroadcast(found);
        idle(100);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("00:11:22:33:44:55", reloaded().getBluetoothPrinterAddress());
        click(b, R.id.btn_connect_printer);
        idle(300);
        assertEquals(home.getString(R.string.connect_failed), toast());
        assertTrue(texts(b), texts(b).contains(home.getString(R.string.connect_failed) + ", BT: 00:11:22:33:44:55"));
    }

    @Test
    public void cameraSearchWithNoCameraKeepsNoId() throws Exception {
        Machine.getInstance();
        com.blankj.utilcode.util.SPUtils.getInstance().put("CAMERA", true);
        View v = start();
        click(v, R.id.tv_camera_search);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("搜索完成，未搜索到摄像头", toast());
        // a typed id is checked against the cameras on the network
        android.widget.TextView id = v.findViewById(R.id.tv_camera_id);
        id.setText("VSTC-123");
        id.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("验证失败，请检查摄像头网络是否正常", toast());
        assertEquals("", SPUtils.getInstance().getString("DEVICEID", "x"));
    }

    @Test
    public void volumeBarSetsMediaVolume() throws Exception {
        View v = start();
        android.media.AudioManager am = (android.media.AudioManager) home.getSystemService(android.content.Context.AUDIO_SERVICE);
        int before = am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        android.widget.SeekBar bar = v.findViewById(R.id.sb_volume);
        assertEquals(am.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC), bar.getMax());
        bar.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(before + 1, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        assertEquals(before + 1, bar.getProgress());
    }

    @Test
    public void titleTapShowsAbout() throws Exception {
        start();
        click(home.getCurrentFragment().getHeadlayout(), R.id.tv_title);
        assertTrue(dialog() instanceof com.mirefen.sport.dialog.AboutusDialog);
        String shown = texts(dialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(home.getString(R.string.ui_ver_name2) + "1.0"));
    }
}
