/*
 * Row of an awarded-marks standard: a threshold value and the marks it gives for one grade level,
 * project and sex id, all stored as strings. Sorting needs setFloatValue on every element first.
 * That call caches the absolute value of value in floadValue, and compareTo orders by that cached
 * value alone.
 */
package com.mirefen.sport.db.entities;

import android.support.annotation.NonNull;

public class StandardAwardedMarks implements Comparable<StandardAwardedMarks> {
    public String gradeLevel;

    public Long projectId;
    public String projectName;
    public String unit;
    public String awardedMarks;

    public String value;

    public String sexId;

    /**
     * Stays 0 until setFloatValue runs, so rows that were never prepared all compare as equal.
     */
    public float floadValue;

    //提前转换浮点值  排序使用
    public void setFloatValue() {
        // Math.abs sorts by magnitude: values "-3" and "2" become 3 and 2, so "2" sorts first. A
        // null value throws NullPointerException and non-numeric text throws
        // NumberFormatException.
        this.floadValue = Math.abs (Float.parseFloat (this.value));
    }

    public StandardAwardedMarks() {
    }

    public StandardAwardedMarks(String gradeLevel, Long projectId, String projectName, String unit, String awardedMarks, String value, String sexId) {
        this.gradeLevel = gradeLevel;
        this.projectId = projectId;
        this.projectName = projectName;
        this.unit = unit;
        this.awardedMarks = awardedMarks;
        this.value = value;
        this.sexId = sexId;
    }

    /**
     * Parses on every call and keeps the sign, unlike floadValue.
     */
    public float getScoreValue() {
        return Float.parseFloat (value);
    }

    /**
     * Throws the same way as getScoreValue when awardedMarks is null or not numeric.
     */
    public float getAwardedMarksValue() {
        return Float.parseFloat (awardedMarks);
    }


    public String getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(String gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAwardedMarks() {
        return awardedMarks;
    }

    public void setAwardedMarks(String awardedMarks) {
        this.awardedMarks = awardedMarks;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    /**
     * Needs setFloatValue on both sides first. Orders by the stored float value, ascending.
     */
    @Override
    public int compareTo(@NonNull StandardAwardedMarks standardAwardedMarks) {
        return Float.compare (this.floadValue, standardAwardedMarks.floadValue);
    }
}
