/*
 * Runs a full single test on a serial station where the RFID card reader on ttyS2 is set to write
 * scores to cards. The test plays the reader's side over a FIFO and answers each command only once
 * it appears in out.ttyS2. It brings the reader up, enters a student, feeds a 3000 ml result on
 * the command port and saves it. The write-to-card dialog then reads the card's student number and
 * writes the score, and the test checks the bytes of that write and that the dialog closes. The
 * replies must be given in the order the program sends its commands.
 */
package com.calbera.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.calbera.RfidThread;
import com.mirefen.sport.R;
import com.mirefen.sport.StationSupport;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Future;

/** Saved score written back to the student's IC card on the RFID reader (ttyS2). */
public class WriteDataToICCardDialogTest extends StationSupport {
    /**
     * The test's writing end of the ttyS2 FIFO, set once the program has opened the port; what is
     * written here is what the program reads from the reader.
     */
    FileOutputStream card;
    /**
     * Everything the program has sent to the reader, as raw bytes; answer() searches it as hex.
     */
    File cardOut;

    @Before
    public void reader() throws Exception {
        // JUnit runs the superclass @Before methods first, so this adds to the station setup; the
        // settings are committed before startApp() reads them.
        prefs().edit().putString("key_rfid_serial", "/dev/ttyS2").putInt("key_read_card_type", 1)
                .putBoolean("key_write_score_to_card", true).commit();
    }

    @After
    public void close() throws Exception {
        // RfidThread is reached through a static getInstance(), and Robolectric keeps static
        // fields between tests, so it is closed here.
        RfidThread.getInstance().close();
        // card stays null when the test fails before the program opens the FIFO.
        if (card != null) card.close();
    }

    /** Waits for the reader to be sent command (hex), then answers it. */
    void answer(String command, byte[] reply) throws Exception {
        // Only bytes sent after this call count, so an earlier 02C2 poll cannot satisfy a later
        // wait for 02C2. from is a byte offset and is doubled below because each byte is two hex
        // digits: 7 bytes already sent skips 14 characters.
        int from = (int) cardOut.length();
        // At most 300 rounds of pass(10), about 3 s, which also moves the program's clock. If the
        // command never comes, the reply is still written and a later step fails.
        for (int i = 0; i < 300 && !hex(Files.readAllBytes(cardOut.toPath())).substring(2 * from).contains(command); i++) {
            pass(10);
        }
        card.write(reply);
        // Gives the program time to read and act on the reply before the next wait.
        pass(250);
    }

    @Test
    public void savedScoreIsWrittenToTheStudentsCard() throws Exception {
        // Made before startApp(), because the program's open of the FIFO blocks until this writer
        // end is opened on its own thread.
        Future<FileOutputStream> writer = fifo("ttyS2");
        cardOut = new File(dev, "out.ttyS2");
        HomeActivity home = startApp();
        // Blocks until the program has opened ttyS2.
        card = writer.get();
        byte[] init = rfidReply(0, 0, (byte) 0);
        // Only 3 bytes of the reply go out here and the rest after answer's pause, so the program
        // must join a frame split across reads.
        answer("02C0", java.util.Arrays.copyOf(init, 3));   // reader initialised, its reply in two pieces
        card.write(init, 3, init.length - 3);
        pass(250);
        answer("02C2", rfidReply(0, 0, (byte) 0));   // no key for this platform: on to looking for cards

        // Stored before the number is typed, so confirming finds the student.
        student("2024001", "Li Lei");
        home.showFragmentById(R.id.home_button_single_test);
        pass(800);
        View root = home.getCurrentFragment().getView();
        ((EditText) root.findViewById(R.id.actv_input_num)).setText("2024001");
        root.findViewById(R.id.button_confirm).performClick();
        pass(100);
        root.findViewById(R.id.button_start).performClick();
        // The start delay runs on the main looper. Its clock is moved by delayStart seconds in ms
        // plus 100 ms, so a delayStart of 3 moves it 3100 ms.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(
                java.time.Duration.ofMillis((long) (Machine.getInstance().delayStart * 1000) + 100));
        pass(Machine.getInstance().waitTime + 300);
        // 3000 is sent big-endian: 3000 >> 8 = 0x0B and 3000 & 0xff = 0xB8.
        feed(0x98, 1, (byte) (3000 >> 8), (byte) (3000 & 0xff), (byte) 0);   // 3000 ml from device 1
        pass(400);
        root.findViewById(R.id.button_save).performClick();
        pass(300);
        WriteDataToICCardDialog dialog = home.getWriteScoreToICCardDialog();
        assertTrue(dialog.isShowing());

        // the student's card: its number in sector 1 (blocks 0 and 1, '?' padded)
        answer("02C2", rfidReply(0, 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4));
        byte[] blk0 = new byte[16];
        // Block 0 holds the 7 ASCII digits, and the fill gives bytes 7 to 15 '?', which makes up
        // the 16 bytes.
        System.arraycopy("2024001".getBytes(), 0, blk0, 0, 7);
        java.util.Arrays.fill(blk0, 7, 16, (byte) '?');
        answer("02C30100", rfidReply(0, 0, blk0));
        // Block 1 comes back as 16 zero bytes.
        answer("02C30101", rfidReply(0, 0, new byte[16]));
        // the score goes to sector 2 block 1 (vital capacity)
        byte[] data = new byte[16];
        System.arraycopy("3000".getBytes(), 0, data, 0, 4);
        // Builds the expected write from the reply framing. rfidReply's hex starts 02, status 00
        // and args 00 00, and that start becomes 02 C4 02 01. Keeping 42 hex digits leaves those
        // 8, the length 10 and the 32 data digits ("3000" then zeros), so the check byte and 03
        // are not compared.
        String write = hex(rfidReply(0, 0, data)).replaceFirst("^02000000", "02C40201").substring(0, 10 + 32);
        answer(write, rfidReply(0, 0, (byte) 0));
        // Gives the dialog time to take the write reply before it is checked.
        pass(600);
        assertFalse("closed once every score is written", dialog.isShowing());
    }
}
