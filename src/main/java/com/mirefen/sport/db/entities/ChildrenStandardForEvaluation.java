/*
 * One row of a children's scoring standard: a project, a height band, a score, the critical value
 * that earns it, the unit and a sex id. Rows are sorted by their critical value. Before sorting,
 * setFloatCriticalValue must be called on every row to parse the string into floatCriticalValue.
 * Level, weight and project unit are not kept here, so the IEvaluation getters for them return
 * empty strings.
 */
package com.mirefen.sport.db.entities;

import android.support.annotation.NonNull;

import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public class ChildrenStandardForEvaluation implements IEvaluation, Comparable<ChildrenStandardForEvaluation> {
    public Long projectId;
    @CnNameFieldAnnotation(cnName = "项目名称")
    public String projectName;
    @CnNameFieldAnnotation(cnName = "身高段")
    public String height;
    @CnNameFieldAnnotation(cnName = "得分")
    public String score;
    @CnNameFieldAnnotation(cnName = "临界值")
    public String criticalValue;
    @CnNameFieldAnnotation(cnName = "单位")
    public String unit;
    @CnNameFieldAnnotation(cnName = "性别")
    public String sex;
    @CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;

    /**
     * Parsed copy of criticalValue that compareTo relies on. It stays 0 until
     * setFloatCriticalValue runs.
     */
    public float floatCriticalValue;

    public void setFloatCriticalValue() {
        // Throws NumberFormatException for non-numeric text and NullPointerException when
        // criticalValue is null.
        this.floatCriticalValue = Float.parseFloat(criticalValue);
    }

    /**
     * The sex label field is not set here, only sexId.
     */
    public ChildrenStandardForEvaluation(Long projectId, String projectName, String height, String score, String criticalValue, String unit,String sexId) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.height = height;
        this.score = score;
        this.criticalValue = criticalValue;
        this.unit=unit;
        this.sexId=sexId;
    }

    public ChildrenStandardForEvaluation() {

    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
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

    @Override
    public String getScore() {
        return score;
    }

    /**
     * This standard has no grade level, so it reports an empty string.
     */
    @Override
    public String getLevel() {
        return "";
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public String getCriticalValue() {
        return criticalValue;
    }

    @Override
    public String getWeight() {
        return "";
    }

    /**
     * Weight is not stored for this type, so the value passed in is dropped.
     */
    @Override
    public void setWeight(String weight) {

    }

    public void setCriticalValue(String criticalValue) {
        this.criticalValue = criticalValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String getSexId() {
        return sexId;
    }

    /**
     * The unit is kept in the unit field; this interface method still returns an empty string.
     */
    @Override
    public String getProjectUnit() {
        return "";
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    @Override
    public int compareTo(@NonNull ChildrenStandardForEvaluation o) {
        // The float difference is scaled by 1000 and truncated to int. For example, 8.5 against
        // 8.2 gives 300, so the row sorts after. Values less than 0.001 apart compare as equal.
        return (int) (((this.floatCriticalValue - o.floatCriticalValue) * 1000));
    }

}
