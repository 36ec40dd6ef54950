/*
 * Contract shared by the printer back ends in this package: set up with init, print a list of
 * scores, one score or plain text, and release with stop.
 */
package com.mirefen.sport.print;

import android.content.Context;

import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

public interface Iprint {
    void init(Context context);
    // 打印成绩
    void print(List<Student> students, List<Score> res);
    // 打印成绩
    void print(Student student, Score res);
    // 打印文本
    void print(String str);
    // 停止
    void stop();
}
