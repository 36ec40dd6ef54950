/*
 * Callback contract for face recognition, reporting a matched student or only its ID.
 */
package com.mirefen.sport.frgment;

import com.mirefen.sport.db.entities.Student;

public interface IFaceRecognition {
    void onFaceCallBackStudent(Student student);

    void onFaceCallBackStudentId(String studentId);
}
