package com.mirefen.sport.bean;

import com.mirefen.sport.db.entities.Student;

/**
 * used: responses that implement this make a Student through makeStudent()
 */

public interface IMakeStudent {
    /**
     * Maps one response record to a Student entity.
     */
    Student makeStudent();
}
