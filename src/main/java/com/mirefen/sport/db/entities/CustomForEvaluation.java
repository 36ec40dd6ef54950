/*
 * A custom scoring-standard row: a project with its unit, a critical value, a weight, a score and
 * a level, keyed by grade id and sex id. Rows are sorted by the parsed critical value.
 * setFloatCriticalValue must be called on each row first, because compareTo reads only
 * floatCriticalValue. Unlike the children's standard, it implements every IEvaluation getter with
 * real fields, and setWeight actually stores its value.
 */
package com.mirefen.sport.db.entities;

import android.support.annotation.NonNull;

import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public class CustomForEvaluation implements IEvaluation ,Comparable<CustomForEvaluation> {
    private Long projectId;
    @CnNameFieldAnnotation(cnName = "项目名称")
    private String ProjectName;
    @CnNameFieldAnnotation(cnName = "单位")
    private String ProjectUnit;
    @CnNameFieldAnnotation(cnName = "临界值")
    public String criticalValue;
    /**
     * The constructor never sets this; it is filled only through setWeight.
     */
    @CnNameFieldAnnotation(cnName = "权重")
    public String weight;
    @CnNameFieldAnnotation(cnName = "得分")
    public String score;
    @CnNameFieldAnnotation(cnName = "等级")
    public String level;
    /**
     * grade and sex have no accessors and are not set by any constructor, so they are read or
     * written only as public fields.
     */
    @CnNameFieldAnnotation(cnName = "年级")
    public String grade;
    @CnNameFieldAnnotation(cnName = "年级ID")
    public String gradeId;
    @CnNameFieldAnnotation(cnName = "性别")
    public String sex;
    @CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;

    /**
     * The sort key; it stays 0 until setFloatCriticalValue parses criticalValue.
     */
    public float floatCriticalValue;

    public void setFloatCriticalValue() {
        this.floatCriticalValue = Float.parseFloat(criticalValue);
    }

    /**
     * The argument order puts projectUnit before criticalValue and score before level. Weight,
     * grade and sex are left null.
     */
    public CustomForEvaluation(Long projectId, String projectName, String projectUnit, String criticalValue, String score, String level, String gradeId, String sexId) {
        this.projectId = projectId;
        this.ProjectName = projectName;
        this.ProjectUnit = projectUnit;
        this.criticalValue = criticalValue;
        this.score = score;
        this.level = level;
        this.gradeId = gradeId;
        this.sexId = sexId;
    }
    public CustomForEvaluation() {

    }


    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        this.ProjectName = projectName;
    }

    @Override
    public String getProjectUnit() {
        return ProjectUnit;
    }

    public void setProjectUnit(String projectUnit) {
        this.ProjectUnit = projectUnit;
    }

    @Override
    public String getCriticalValue() {
        return criticalValue;
    }

    @Override
    public String getWeight() {
        return weight;
    }

    /**
     * Overrides the interface setter with a real store, so callers may set weight after building
     * the row.
     */
    @Override
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCriticalValue(String criticalValue) {
        this.criticalValue = criticalValue;
    }

    @Override
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    @Override
    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    @Override
    public int compareTo(@NonNull CustomForEvaluation customForEvaluation) {
        // The float difference is scaled by 1000 and then truncated. For example, 12.0 against
        // 12.5 gives -500. Differences under 0.001 yield 0.
        return (int) (((this.floatCriticalValue - customForEvaluation.floatCriticalValue) * 1000));
    }
    
}
