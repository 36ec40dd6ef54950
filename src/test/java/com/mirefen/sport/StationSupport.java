package com.mirefen.sport;

import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Station set up as a serial command-module device: the board model is one whose command module
 * is a serial port (so HomeActivity keeps the USB module off) and the command serial setting
 * names ttyS4 in the stand-in dev folder. Frames are fed to ttyS4 and answers read from out.ttyS4.
 */
public abstract class StationSupport extends AppTest {
    @Before
    public void stationOnSerial() throws Exception {
        // A station that has been up for a while (Robolectric's clock starts near 0).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        commandModuleOnSerial();
    }

    /** A grade 11 boy on the roster. */
    protected static Student student(String num, String name) {
        Student s = student(num, name, null);
        s.setSexId("1");
        s.setSex();
        s.setGradeId("11");
        MyDBUtils.getDaoSession().getStudentDao().update(s);
        return s;
    }

    /** A device frame from device id src to the station (id 0). */
    protected void feed(int cmd, int src, int... data) throws Exception {
        feed(frame(cmd, src, data));
    }
}
