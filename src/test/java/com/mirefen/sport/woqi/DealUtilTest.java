/*
 * Checks the long-run tag reader link. With the project set to 1000米跑 and one vest stored, opening
 * the multi-run screen listens on local TCP port 7110. A tag frame sent in two pieces is joined,
 * recorded in IServer.longRunningMap under the eight-digit tag, and mapped both ways between tag
 * and vest number by LongRunningPresenter. tagRead builds the frame the test sends, closed by a
 * CRC-16.
 */
package com.mirefen.sport.woqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.VestInfo;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.usb.IServer;

import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.Socket;

/** Long-run tag reader (woqi) on TCP port 7110. */
public class DealUtilTest extends HardwareSupport {
    @Before
    public void freshVestReads() {
        // longRunningMap is static and outlives each test, so reads left from earlier tests could
        // otherwise satisfy the assertions.
        IServer.longRunningMap.clear();
    }

    /** A5 09 length | 04 00 00 id(3) power | CRC-XModem of the part between. */
    static byte[] tagRead(int id) {
        // The id is split high byte first into three bytes, so 12345 = 0x003039 gives 00 30 39.
        // The last byte, power, is 0.
        byte[] body = {0x04, 0, 0, (byte) (id >> 16), (byte) (id >> 8), (byte) id, 0};
        int crc = 0;
        for (byte b : body) {
            for (int i = 0; i < 8; i++) {
                // Bitwise CRC with polynomial 0x1021 and start value 0, data bits taken high bit
                // first. When the top CRC bit differs from the next data bit, the polynomial is
                // XORed in after the shift.
                boolean bit = ((b >> (7 - i)) & 1) == 1, c15 = ((crc >> 15) & 1) == 1;
                crc <<= 1;
                if (c15 ^ bit) crc ^= 0x1021;
            }
        }
        byte[] f = new byte[body.length + 5];
        f[0] = (byte) 0xA5;
        f[1] = 0x09;
        // The length byte counts the body plus the two CRC bytes, 7 + 2 = 9, making the whole
        // frame 3 + 7 + 2 = 12 bytes.
        f[2] = (byte) (body.length + 2);
        System.arraycopy(body, 0, f, 3, body.length);
        // crc grows past 16 bits through the shifts, but only its low 16 bits are written, high
        // byte first.
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    @Test
    public void tagReadOnTheReaderFindsTheVest() throws Exception {
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_project_name", "1000米跑");
        HomeActivity home = startApp();
        // "00012345" is tag 12345 padded to eight digits, the key the assertions look up, and "5"
        // is the vest number expected back for it.
        MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(new VestInfo("00012345", "5", false, 0));
        home.showFragmentById(R.id.home_button_multi_test_running);
        idle(300);
        try (Socket reader = new Socket("127.0.0.1", 7110)) {
            OutputStream out = reader.getOutputStream();
            byte[] read = tagRead(12345);
            // Only header, command, length and the first two body bytes go out here. The listener
            // must hold them until the rest arrives 200 ms later.
            out.write(read, 0, 5);   // the frame comes in two reads
            out.flush();
            Thread.sleep(200);
            out.write(read, 5, read.length - 5);
            out.flush();
            // The result of waitFor is not checked here; the assertions below fail if the read
            // never arrived.
            waitFor(3000, () -> LongRunningPresenter.getInstance().getCardOrNum("00012345") != null);
        }
        assertTrue(IServer.longRunningMap.containsKey("00012345"));
        // the vest's number is known by its tag and the other way round
        assertEquals("5", LongRunningPresenter.getInstance().getCardOrNum("00012345"));
        assertEquals("00012345", LongRunningPresenter.getInstance().getCardOrNum("5"));
    }
}
