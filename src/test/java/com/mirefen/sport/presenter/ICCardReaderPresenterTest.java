/*
 * Covers two card-reading paths. The first is an RFID reader on ttyS2, where the test writes
 * replies through a FIFO and the card number must find an existing roster student. The second is a
 * built-in ID-card module on ttyS3, where a test thread answers each command with a frame built by
 * idReply and the cardholder must be added as a new student. Each test closes its reader in
 * finally, so this also happens when an assertion fails.
 */
package com.mirefen.sport.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calbera.RfidThread;
import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.concurrent.Future;

/** IC card reading on the RFID serial reader. */
public class ICCardReaderPresenterTest extends HardwareSupport {
    @Test
    public void cardNumberReadOnTheReaderFindsTheStudent() throws Exception {
        // The reader's port is saved before startApp so that the app opens ttyS2.
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_rfid_serial", "/dev/ttyS2");
        Future<FileOutputStream> reader = fifo("ttyS2");
        HomeActivity home = startApp();
        Student s = student("20240001", "张三", null);
        // 0x04030201 is 67305985, and padded to ten digits it becomes 0067305985. That is the
        // number the card reply below has to map to.
        s.setCardNum("0067305985");
        MyDBUtils.getDaoSession().getStudentDao().update(s);
        home.showFragmentById(R.id.home_button_single_test);
        // get() waits until the write end of the FIFO is available; replies written before that
        // would have nowhere to go.
        FileOutputStream card = reader.get();
        try {
            run(300);
            // the reader is initialised first (C0), then gets its key (C1) and looks for cards (C2)
            assertTrue(hex(sent("ttyS2")).startsWith("02C0000000C203"));
            // These two replies carry no card bytes; only the later reply holds a card number.
            card.write(rfidReply(0, 0, (byte) 0));
            run(500);
            card.write(rfidReply(0, 0, (byte) 0));
            run(500);
            // card 01 02 03 04 -> number 0x04030201 in ten digits; its reply comes in two pieces
            byte[] found = rfidReply(0, 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4);
            // Remembers how much output came before, so the wait only counts a C2 search sent
            // after this point.
            int asked = hex(sent("ttyS2")).length();
            // The wait's result is not asserted, so a missing C2 shows up as a failed lookup
            // further down.
            waitFor(3000, () -> hex(sent("ttyS2")).substring(asked).contains("02C2"));
            // Writes the reply in two pieces, 8 bytes and then the rest, so the student is only
            // found if the app puts the pieces back together.
            card.write(found, 0, 8);
            run(300);
            card.write(found, 8, found.length - 8);
            run(1000);
            assertNotNull(Machine.testStudent);
            assertEquals("20240001", Machine.testStudent.getStuNum());
        } finally {
            RfidThread.getInstance().close();
            card.close();
        }
    }

    /** ID-card module reply: AA AA AA 96 69, length, 00 00, status, body, check byte. */
    static byte[] idReply(int status, byte[] body) {
        // The 11 extra bytes are the 10 header bytes before the body plus the final check byte.
        byte[] f = new byte[body.length + 11];
        f[0] = f[1] = f[2] = (byte) 0xAA;
        f[3] = (byte) 0x96;
        f[4] = 0x69;
        // The length is big-endian and counts everything from byte 7 onward, which is body length
        // plus 4. An 8-byte body gives 12, so f[5] is 0 and f[6] is 12. A 1284-byte body gives
        // 1288 (0x0508), so f[5] is 5 and f[6] is 8.
        f[5] = (byte) ((f.length - 7) >> 8);
        f[6] = (byte) (f.length - 7);
        f[9] = (byte) status;
        System.arraycopy(body, 0, f, 10, body.length);
        return f;
    }

    @Test
    public void builtInIdCardReaderAddsTheCardholder() throws Exception {
        // Chooses the card reader type used here and puts the built-in reader on ttyS3.
        common.lib.utils.PrefUtils.saveIntForKeyUnNotifyChanged("key_read_card_type", 3);
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_inside_id_reader_serial", "/dev/ttyS3");
        device("ttyS3");
        // text: name (15 chars), sex, nation, birth date, address (35), id number (18), in UTF-16LE
        String text = String.format("%-15s1%02d%s%-35s%-18s", "李四", 1, "20100203", "某市某路1号", "110101201002030011");
        // The body is 4 leading bytes, a 256-byte text area and a 1024-byte area; the text is
        // copied in at offset 4.
        byte[] body = new byte[4 + 256 + 1024];
        byte[] t = text.getBytes("UTF-16LE");
        System.arraycopy(t, 0, body, 4, t.length);
        Thread module = new Thread(() -> {
            // done counts how many output bytes have already been answered; the thread waits until
            // a full 10-byte command follows them.
            int done = 0;
            try {
                while (!Thread.interrupted()) {
                    byte[] o = sent("ttyS3");
                    if (o.length - done < 10) {
                        Thread.sleep(5);
                        continue;
                    }
                    // Reads the command at offset 7 and its parameter at offset 8 of the 10-byte
                    // command, then moves past it.
                    byte cmd = o[done + 7], para = o[done + 8];
                    done += 10;
                    // find card: found; select: ok; read: the card's text and photo
                    feed("ttyS3", cmd == 0x20 && para == 1 ? idReply(0x9F, new byte[4])
                            : cmd == 0x20 ? idReply(0x90, new byte[8]) : idReply(0x90, body));
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // The thread is started before startApp, so it is already polling when the app sends its
        // first command.
        module.start();
        try {
            HomeActivity home = startApp();
            home.showFragmentById(R.id.home_button_single_test);
            // Waits up to 15 s for the full find, select and read exchange to end in a test
            // student.
            waitFor(15000, () -> Machine.testStudent != null);
            assertNotNull(Machine.testStudent);
            // The student number becomes the ID number from the card text, and a row under that
            // key must exist.
            assertEquals("110101201002030011", Machine.testStudent.getStuNum());
            assertEquals("李四", Machine.testStudent.getName());
            assertNotNull(MyDBUtils.getDaoSession().getStudentDao().load("110101201002030011"));
        } finally {
            com.hh.rfidlib.RxShenfenReader.getInstance(RuntimeEnvironment.getApplication()).close();
            // Interrupting stops the loop at its next check, or by the exception thrown while it
            // sleeps.
            module.interrupt();
        }
    }
}
