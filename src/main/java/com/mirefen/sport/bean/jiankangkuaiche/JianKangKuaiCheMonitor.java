/*
 * Holds one start or stop monitoring command: student exam numbers, the device MAC, the exam
 * event, an exam time and the command name, all read once at construction. Gson turns it into the
 * request body, and the static date formatter is left out because Gson skips static fields.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import android.text.TextUtils;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JianKangKuaiCheMonitor {

    public String deviceNumber = Machine.getInstance().mac;
    public String studentExamNumber, projectNumber;
    public String examTime;
    public String command;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public JianKangKuaiCheMonitor(List<Student> studentList, Control control) {
        StringBuffer sb = new StringBuffer();
        String examDate = null;
        for (Student s : studentList) {
            sb.append(s.stuNum);
            sb.append(",");
            // Keeps the first non-null exam date. An empty one also sticks here, and then the
            // fallback below is used.
            if (examDate == null)
                examDate = s.examDate;
        }
        // Each number is followed by a comma, so students A1 and A2 give "A1,A2,".
        this.studentExamNumber = sb.toString();
        this.projectNumber = Machine.getInstance().examEvent;
        // The fallback is today's date and the school number, in the form yyyy-MM-dd-schoolNum.
        examTime = TextUtils.isEmpty(examDate) ?
                String.format("%s-%s", sdf.format(new Date()), Machine.getInstance().schoolNum) :
                examDate;
        // The enum constant's name, "start" or "stop", is sent as the command text.
        this.command = control.name();
    }

    public JianKangKuaiCheMonitor(Student student, Control control) {
        this.studentExamNumber = student.stuNum;
        this.projectNumber = Machine.getInstance().examEvent;
        String examDate = student.examDate;
        examTime = TextUtils.isEmpty(examDate) ?
                String.format("%s-%s", sdf.format(new Date()), Machine.getInstance().schoolNum) :
                examDate;
        this.command = control.name();
    }

    enum Control {
        /**
         * 结束监控
         */
        stop,
        /**
         * 开始监控
         */
        start
    }
}
