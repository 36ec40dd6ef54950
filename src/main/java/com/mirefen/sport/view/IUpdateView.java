/*
 * One-method contract that lets chart views redraw themselves from a Student.
 */
package com.mirefen.sport.view;

import com.mirefen.sport.db.entities.Student;

public interface IUpdateView {
    void update(Student student);
}
