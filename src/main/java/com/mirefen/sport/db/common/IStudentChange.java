/*
 * Listener with one method, called when student data has changed.
 */
package com.mirefen.sport.db.common;

public interface IStudentChange {
    void notifyStudentChange();
}
