package com.mirefen.sport.utils;

import static org.junit.Assert.assertTrue;

import com.mirefen.sport.HardwareSupport;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import org.junit.After;
import org.junit.Test;

/** Receipt printing. */
public class PrintUtilTest extends HardwareSupport {
    @After
    public void stop() {
        PrintUtil.stop();
    }

    @Test
    public void serialPrinterPrintsTheResult() throws Exception {
        common.lib.utils.PrefUtils.saveIntForKeyUnNotifyChanged("key_print_type", 1);
        common.lib.utils.PrefUtils.saveStringForKeyUnNotifyChanged("key_print_serial", "/dev/ttyS3");
        device("ttyS3");
        startApp();
        Student student = new Student();
        student.setStuNum("20240001");
        student.setName("张三");
        Score score = new Score();
        score.stuNum = "20240001";
        score.projectName = "肺活量";
        score.res = "3500";
        score.unit = "毫升";
        PrintUtil.print(student, score);
        waitFor(4500, () -> new String(sent("ttyS3"), "GB2312").endsWith("\u001bd\u0003"));
        String printed = new String(sent("ttyS3"), "GB2312");
        assertTrue(printed, printed.contains("肺活量") && printed.contains("20240001")
                && printed.contains("张三") && printed.contains("3500毫升"));
        // paper feed after the receipt
        assertTrue(printed.endsWith("\u001bd\u0003"));
    }
}
