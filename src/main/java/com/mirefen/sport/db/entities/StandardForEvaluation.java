/*
 * One evaluation band for a project: a critical value maps to a score and a level for a grade id
 * and sex id, with an optional string weight, all served through IEvaluation. It needs the same
 * preparation as the body-mass-index standard: setFloatCriticalValue before sorting and
 * exportExcelPrepare before Excel export. The project name and unit fields are private and are
 * reached only through their accessors.
 */
package com.mirefen.sport.db.entities;

import android.support.annotation.NonNull;

import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.db.common.MappingType;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public class StandardForEvaluation implements IEvaluation, Cloneable, Comparable<StandardForEvaluation> {
    private Long projectId;

    @CnNameFieldAnnotation(cnName = "项目名称")
    private String ProjectName;
    @CnNameFieldAnnotation(cnName = "单位")
    private String ProjectUnit;
    @CnNameFieldAnnotation(cnName = "临界值")
    public String criticalValue;
    @CnNameFieldAnnotation(cnName = "得分")
    public String score;
    @CnNameFieldAnnotation(cnName = "等级")
    public String level;

    //提前转换浮点值  排序使用
    public float floatCriticalValue;

    @CnNameFieldAnnotation(cnName = "年级")
    public String grade;

    @CnNameFieldAnnotation(cnName = "年级ID")
    public String gradeId;

    @CnNameFieldAnnotation(cnName = "性别")
    public String sex;

    @CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;

    /**
     * Not set by the constructor or by clone; only setWeight fills it, and getWeight returns null
     * until then.
     */
    @CnNameFieldAnnotation(cnName = "权重")
    public String weight;

    /**
     * Fills the grade and sex display fields from their ids through MyDBUtils, which is needed
     * because the constructor stores only the ids.
     */
    public void exportExcelPrepare() {
        this.grade = MyDBUtils.getMappingString (MappingType.GRADE, this.gradeId, "");
        this.sex = MyDBUtils.getMappingString (MappingType.SEX, this.sexId, "");
    }

    public StandardForEvaluation() {
    }

    public StandardForEvaluation(Long projectId, String ProjectName, String ProjectUnit, String criticalValue, String score, String level, String gradeId, String sexId) {
        this.projectId = projectId;
        this.ProjectName = ProjectName;
        this.ProjectUnit = ProjectUnit;
        this.criticalValue = criticalValue;
        this.score = score;
        this.level = level;
        this.gradeId = gradeId;
        this.sexId = sexId;
    }

    /**
     * Must run on each element before sorting, since compareTo reads floatCriticalValue, which is
     * 0 otherwise; a null or non-numeric criticalValue throws.
     */
    public void setFloatCriticalValue() {
        this.floatCriticalValue = Float.parseFloat (this.criticalValue);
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

    public void setProjectName(String ProjectName) {
        this.ProjectName = ProjectName;
    }

    @Override
    public String getProjectUnit() {
        return ProjectUnit;
    }

    public void setProjectUnit(String ProjectUnit) {
        this.ProjectUnit = ProjectUnit;
    }

    @Override
    public String getCriticalValue() {
        return criticalValue;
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
    public String getWeight() {
        return this.weight;
    }

    @Override
    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public StandardForEvaluation clone() throws CloneNotSupportedException {
        return new StandardForEvaluation (this.projectId, this.ProjectName, ProjectUnit, this.criticalValue, this.score, this.level, this.gradeId, this.sexId);
    }
    @Override
    public int compareTo(@NonNull StandardForEvaluation standardForEvaluation) {
        return (int) (1000 * (this.floatCriticalValue - standardForEvaluation.floatCriticalValue));
    }

    @Override
    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

}
