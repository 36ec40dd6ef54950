/*
 * Holds the member name examEventCode, which the exam event annotations share, for looking them up
 * by name.
 */
package com.mirefen.sport.annotation;

public interface ExamEvent {
    String methodName = "examEventCode";
}
