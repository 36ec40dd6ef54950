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

import org.junit.Before;
import org.junit.Test;

import java.io.FileOutputStream;
import java.util.concurrent.Future;

/** H4 IC card reading on the RFID serial reader. */
public class ICCardReaderPresenterTest extends HardwareSupport {
    /** The presenter registers itself once, on creation; the bus is emptied before each test. */
    @Before
    public void freshPresenter() throws Exception {
        java.lang.reflect.Field f = ICCardReaderPresenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Reader reply: 02, status 0, two args, length, data, XOR of the bytes before, 03. */
    static byte[] reply(int... data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 0x02;
        f[4] = (byte) data.length;
        for (int i = 0; i < data.length; i++) f[5 + i] = (byte) data[i];
        for (int i = 0; i < f.length - 2; i++) f[f.length - 2] ^= f[i];
        f[f.length - 1] = 0x03;
        return f;
    }

    @Test
    public void cardNumberReadOnTheReaderFindsTheStudent() throws Exception {
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_rfid_serial", "/dev/ttyS2");
        Future<FileOutputStream> reader = fifo("ttyS2");
        HomeActivity home = startApp();
        Student s = new Student();
        s.setStuNum("20240001");
        s.setName("张三");
        s.setCardNum("0067305985");
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
        home.showFragmentById(R.id.home_button_single_test);
        FileOutputStream card = reader.get();
        try {
            live(300);
            // the reader is initialised first (C0), then gets its key (C1) and looks for cards (C2)
            assertTrue(hex(sent("ttyS2")).startsWith("02C0000000C203"));
            card.write(reply(0));
            live(500);
            card.write(reply(0));
            live(500);
            // card 01 02 03 04 -> number 0x04030201 in ten digits
            card.write(reply(1, 2, 3, 4));
            live(1000);
            assertNotNull(Machine.testStudent);
            assertEquals("20240001", Machine.testStudent.getStuNum());
        } finally {
            RfidThread.getInstance().close();
            card.close();
        }
    }
}
