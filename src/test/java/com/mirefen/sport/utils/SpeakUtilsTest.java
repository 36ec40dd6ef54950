/*
 * Checks the speech prompts. Opening the single-test screen speaks exactly one welcome prompt, and
 * once Machine's voice broadcast is off, a hint adds nothing spoken.
 */
package com.mirefen.sport.utils;

import static org.junit.Assert.assertEquals;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Speech prompts. */
public class SpeakUtilsTest extends HardwareSupport {
    private static List<String> prompts() {
        List<String> list = new ArrayList<>();
        for (String msg : spoken()) {
            // the empty text that SpeakUtils queues at its first start is no prompt
            String prompt = msg.replaceAll("^speak: (\\S*).*", "$1");
            if (!prompt.isEmpty()) list.add(prompt);
        }
        return list;
    }

    @Test
    public void promptsAreSpokenOnlyWhenVoicePromptsAreOn() throws Exception {
        HomeActivity home = startApp();
        home.showFragmentById(R.id.home_button_single_test);
        idle(800);
        assertEquals("[欢迎使用肺活量测试仪]", prompts().toString());

        com.mirefen.sport.bean.Machine.getInstance().setVoiceBroadcast(false);
        SpeakUtils.broadcastHint("请输入学号");
        idle(300);
        // Still only the welcome prompt, so broadcastHint spoke nothing while voice broadcast was
        // off.
        assertEquals(1, prompts().size());
    }
}
