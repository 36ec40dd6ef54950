/*
 * Every Iprint method here is empty, so init, each print overload and stop have no effect and
 * ignore their arguments, null included.
 */
package com.mirefen.sport.print;

import android.content.Context;

import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

public class NoPrinter implements Iprint{

    @Override
    public void init(Context context) {

    }

    @Override
    public void print(List<Student> students, List<Score> res) {

    }

    @Override
    public void print(Student student, Score res) {

    }

    @Override
    public void print(String str) {

    }

    @Override
    public void stop() {

    }
}
