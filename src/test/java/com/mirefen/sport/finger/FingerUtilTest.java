/*
 * Places a canned identify reply in the fingerprint module's packet buffer and calls the module's
 * private response handler by reflection. It then checks that the student bound to the matched
 * finger becomes Machine.testStudent. The finger table is emptied first, so finger 7 maps only to
 * student 123.
 */
package com.mirefen.sport.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;

import org.junit.Test;

/** Fingerprint module (no module attached here: its reply is put in the packet buffer). */
public class FingerUtilTest extends HardwareSupport {
    @Test
    public void matchReplyIdentifiesTheEnrolledStudent() throws Exception {
        HomeActivity home = startApp();
        student("123", "王五", "男");
        FingerUtil finger = FingerUtil.getInstence();
        FingerUtil.db.delete(Finger.class);
        FingerUtil.db.save(new Finger(7, "123"));
        home.showFragmentById(R.id.home_button_single_test);
        idle(300);
        // the module's reply to identify (293 = 0x125): return code 0, finger number 7
        java.util.Arrays.fill(finger.m_abyPacket, 0, 12, (byte) 0);
        // The reply code is written low byte first into bytes 2 and 3, matching the 0x125 passed
        // to the handler.
        finger.m_abyPacket[2] = 0x25;
        finger.m_abyPacket[3] = 0x01;
        finger.m_abyPacket[8] = 7;
        java.lang.reflect.Method reply = FingerUtil.class.getDeclaredMethod("DisplayResponsePacket", short.class);
        reply.setAccessible(true);
        reply.invoke(finger, (short) 293);
        // Lets posted work finish before Machine.testStudent is read.
        idle(500);
        assertNotNull(Machine.testStudent);
        assertEquals("123", Machine.testStudent.getStuNum());
    }
}
