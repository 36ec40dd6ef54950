/*
 * Checks the voice-control module on ttysWK2. A 12-byte frame with command 0x87 turns score and
 * voice broadcast on, stores key_sound_remind as true, and is answered by speech. A later read
 * holding 0x87 and 0x88 back to back is split into both frames, leaving voice broadcast off.
 */
package com.mirefen.sport.yuyin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.bean.Machine;

import org.junit.Test;

/** Voice-control module on serial ttysWK2. */
public class YuyinTest extends HardwareSupport {
    @Test
    public void voiceCommandTurnsOnSpokenPromptsAndIsAnswered() throws Exception {
        // Both preferences start false, so the true values after the frame can only come from the
        // command.
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_score_broadcast", false);
        common.lib.utils.PrefUtils.saveBooleanForKeyUnNotifyChanged("key_sound_remind", false);
        device("ttysWK2");
        startApp();
        assertFalse(Machine.getInstance().isVoiceBroadcast);
        // 12-byte frame from the module: 5A, command 0x87 "open voice broadcast"
        feed("ttysWK2", new byte[]{0x5A, (byte) 0x87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        idle(800);
        assertTrue(Machine.getInstance().isBroadcastScore);
        assertTrue(Machine.getInstance().isVoiceBroadcast);
        assertTrue(common.lib.utils.PrefUtils.getBooleanForKey("key_sound_remind"));
        boolean answered = false;
        // Any spoken message beginning with one of the three replies passes, and the test does not
        // fix which one. The |= keeps answered true once a match is found.
        for (String msg : spoken()) answered |= msg.matches("speak: (好的|明白|安排).*");
        assertTrue("spoken answer", answered);
        // two frames in one read: 0x87 again, then 0x88 "close voice broadcast"
        feed("ttysWK2", new byte[]{0x5A, (byte) 0x87, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0x5A, (byte) 0x88, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        idle(800);
        // Voice broadcast ending off shows the second frame in the same read was taken and handled
        // after the first, not dropped.
        assertFalse(Machine.getInstance().isVoiceBroadcast);
    }
}
