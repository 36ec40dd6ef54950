/*
 * Read-only view of a student: ids, card number, name, school, grade, sex, class and two score
 * strings.
 */
package com.mirefen.sport.db.common;

public interface IUser {
    String getStudentId();

    String getCardNum();

    String getStudentName();

    String getSchoolName();

    String getGrade();

    String getSex();

    String getClassName();

    String getScore_1();

    String getScore_2();

}
