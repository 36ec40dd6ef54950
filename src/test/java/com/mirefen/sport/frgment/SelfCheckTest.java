package com.mirefen.sport.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplayManager;

/** HDMI adjust, self-checks: debug tool, IC card contents, jump board, vest check-in, command log. */
public class SelfCheckTest extends SettingsSupport {

    @Test
    public void hdmiAdjustChangesAndSavesScreenSize() throws Exception {
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        start();
        double w = Machine.getInstance().eyeScreenWide;
        double h = Machine.getInstance().eyeScreenHeight;
        View v = open(R.id.button_adjust_hdmi);
        assertTrue(home.getCurrentFragment() instanceof AdjustHDMIFragment);
        click(v, R.id.btn_x_up);
        click(v, R.id.btn_x_up);
        click(v, R.id.btn_y_down);
        assertEquals(w, reloaded().eyeScreenWide, 0.001);
        click(v, R.id.btn_save_xy);
        Machine m = reloaded();
        assertEquals(w + 200, m.eyeScreenWide, 0.001);
        assertEquals(h - 100, m.eyeScreenHeight, 0.001);
        assertTrue(texts(v), texts(v).contains("saved wide:" + (w + 200)));
    }

    @Test
    public void logPanelShowsReceivedFramesOnlyWhileSwitchedOn() throws Exception {
        startStation();
        android.widget.TextView received = home.findViewById(R.id.tv_receive_log);
        // log off (the default): a station's frame is handled but not shown
        feed(frame(0x82, 1, 1));
        idle(300);
        assertTrue(com.mirefen.sport.usb.IServer.powerMap.containsKey(1));
        assertEquals("", received.getText().toString());
        View settings = open(R.id.home_button_base_setting);
        click(settings, R.id.cb_show_log);
        open(R.id.button_home);
        feed(frame(0x82, 2, 2));
        idle(300);
        String frame = com.mirefen.sport.usb.BaseServer.bytesToHexString(frame(0x82, 2, 2), 8);
        assertTrue(received.getText().toString(), received.getText().toString().endsWith(frame));
        assertTrue(texts(home.getWindow().getDecorView()).contains(frame));
    }

    @Test
    public void debugToolFindsCommandModuleAmongSerialPorts() throws Exception {
        new java.io.File(dev, "ttyS1").createNewFile();
        java.io.File s3 = new java.io.File(dev, "ttyS3");
        new java.io.File(dev, "out.ttyS3").createNewFile();
        start();
        // ttyS3 answers the NetSet frame as a command module does: command and checksum one up
        byte[] echo = new com.mirefen.sport.entity.set.NetSet(Machine.getInstance().deviceType,
                Machine.getInstance().channel).getBytes();
        echo[1]++;
        echo[echo.length - 1]++;
        java.nio.file.Files.write(s3.toPath(), echo);
        View v = open(R.id.button_debug_tool);
        waitFor(10000, () -> "/dev/ttyS3".equals(Machine.getInstance().cmdSerial) && texts(v).contains("update serial"));
        assertEquals("/dev/ttyS3", Machine.getInstance().cmdSerial);
        assertEquals("/dev/ttyS3", reloaded().cmdSerial);
        String shown = texts(v);
        assertTrue(shown, shown.contains("check CRC OK") && shown.contains("update serial:/dev/ttyS3"));
        // the frame went out on every port that opened
        byte[] sent = java.nio.file.Files.readAllBytes(new java.io.File(dev, "out.ttyS3").toPath());
        echo[1]--;
        echo[echo.length - 1]--;
        assertTrue(hex(sent), hex(sent).contains(hex(echo)));
    }

    @Test
    public void jumpBoardSelfCheckShowsBoardReportAndSwitchesOneLed() throws Exception {
        startStation();
        View v = open(R.id.button_device_auto_check);
        int id = Machine.getInstance().singleTestClientId;
        click(v, R.id.button_start);
        pass(500);
        // the self-check is broadcast to all boards
        String start = spaced(com.mirefen.sport.entity.command.Command.creatOrder((byte) 6, (byte) 0, (byte) -5, new byte[]{3}).getBytes());
        assertTrue(sent(), sent().contains(start));
        // the board reports its receiving poles 1-8: pole 2 and 4 blocked
        feed(frame(0xD0, id, 1, 0x0A));
        pass(500);
        android.widget.ListView list = v.findViewById(R.id.listview);
        // one row per report (poles LSB first) and the module-error row
        assertEquals(2, list.getAdapter().getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("01010000"));
        // switch LED 300 on: sent until the board acknowledges
        type(v, R.id.et_led, "300");
        click(v, R.id.button_open);
        pass(500);
        String led = spaced(com.mirefen.sport.entity.command.Command.creatOrder((byte) 18, (byte) 0, (byte) id, new byte[]{1, 1, 0x2C}).getBytes());
        assertTrue(sent(), sent().contains(led));
        feed(frame(0xFF, id));
        pass(500);
        assertTrue(texts(v), texts(v).contains("300 success"));
        assertEquals("", ((android.widget.TextView) v.findViewById(R.id.et_led)).getText().toString());
    }

    @Test
    public void vestCheckInNumbersTagsResortsAndSaves() throws Exception {
        start();
        View v = open(R.id.button_long_running_auto_check);
        click(v, R.id.button_reset);
        assertEquals(home.getString(R.string.msg_reset_success), toast());
        android.support.v7.widget.RecyclerView list = v.findViewById(R.id.recyclerView);
        // a long press fills 100 vests by hand
        v.findViewById(R.id.button_reset).performLongClick();
        idle(100);
        assertEquals(100, list.getAdapter().getItemCount());
        click(v, R.id.button_reset);
        assertEquals(0, list.getAdapter().getItemCount());
        // tags read in the order 30, 7, 12 (and 7 again) get numbers 1, 2, 3
        com.mirefen.sport.usb.LongRunningUSBServer reader = new com.mirefen.sport.usb.LongRunningUSBServer(home);
        for (byte[] f : new byte[][]{vestTag(0x30, 7), vestTag(0x07, 7), vestTag(0x12, 7), vestTag(0x07, 7)}) {
            reader.parserReadData(f, f.length);
        }
        idle(200);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2", MyDBUtils.getDaoSession().getVestInfoDao().load("00000007").getNum());
        click(v, R.id.button_resort);
        idle(500);
        assertEquals(home.getString(R.string.msg_data_sort_finish), toast());
        click(v, R.id.button_confirm);
        assertEquals("1", MyDBUtils.getDaoSession().getVestInfoDao().load("00000007").getNum());
        assertEquals("3", MyDBUtils.getDaoSession().getVestInfoDao().load("00000030").getNum());
    }

    /** Block contents of the card: number and name in sector 1, sex/grade/class in 2, a jump score in 3. */
    private static byte[] block(int sec, int blk) {
        byte[] b = new byte[16];
        java.util.Arrays.fill(b, (byte) ' ');
        byte[] text = null;
        if (sec == 1 && blk == 0) text = "2024001?Li".getBytes();
        if (sec == 1 && blk == 1) text = "Lei".getBytes();
        if (sec == 2 && blk == 1) text = new byte[]{1, 3, 5};
        if (sec == 3 && blk == 1) text = "215".getBytes();
        if (text != null) System.arraycopy(text, 0, b, 0, text.length);
        return b;
    }

    @Test
    public void icCardContentsAreReadBlockByBlock() throws Exception {
        final java.io.File in = device("ttyS5");
        final java.io.File out = new java.io.File(dev, "out.ttyS5");
        prefs().edit().putString("key_rfid_serial", "/dev/ttyS5").commit();
        // the card reader is switched on with the screen open; it answers each frame in turn
        final boolean[] on = {false};
        Thread reader = new Thread(() -> {
            int done = 0;
            try {
                while (!Thread.interrupted()) {
                    byte[] o = java.nio.file.Files.readAllBytes(out.toPath());
                    if (o.length - done < 7 || o.length - done < o[done + 4] + 7) {
                        Thread.sleep(2);
                        continue;
                    }
                    byte cmd = o[done + 1], sec = o[done + 2], blk = o[done + 3];
                    done += o[done + 4] + 7;
                    if (!on[0]) continue;
                    byte[] data = cmd == (byte) 0xC2 ? new byte[]{0x11, 0x22, 0x33, 0x44}
                            : cmd == (byte) 0xC3 ? block(sec, blk) : new byte[0];
                    java.nio.file.Files.write(in.toPath(), rfidReply(sec, blk, data), java.nio.file.StandardOpenOption.APPEND);
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        reader.setDaemon(true);
        reader.start();
        View settings = start();
        click(settings, R.id.rb_read_iccard_content);
        View v = open(R.id.button_read_score);
        on[0] = true;
        String jump = "323135";   // "215" as the screen shows block data
        // The program waits for each answer by its clock and sends the next command by real
        // time: its clock runs at four times real time, so each answer is taken before the next
        // command goes out, however busy the machine is.
        long last = System.currentTimeMillis(), end = last + 8000;
        while (!texts(v).contains(jump) && last < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4 * (now - last)));
            last = now;
        }
        String shown = texts(v);
        assertEquals("2024001", ((android.widget.TextView) v.findViewById(R.id.tv_stu_num)).getText().toString());
        assertTrue(((android.widget.TextView) v.findViewById(R.id.tv_name)).getText().toString().startsWith("Li"));
        assertEquals(com.mirefen.sport.common.Constant.MAN, ((android.widget.TextView) v.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("3", ((android.widget.TextView) v.findViewById(R.id.tv_grade)).getText().toString());
        assertEquals("5", ((android.widget.TextView) v.findViewById(R.id.tv_class)).getText().toString());
        // the jump score (sector 3 block 1) in the standing long jump row
        assertTrue(shown, shown.contains("立定跳远|" + jump));
        reader.interrupt();
    }
}
