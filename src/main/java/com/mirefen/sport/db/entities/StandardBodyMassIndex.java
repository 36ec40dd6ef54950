/*
 * One scoring band of a body-mass-index standard: for a grade id, sex id and project, a critical
 * value maps to a level and a score. All of these are strings and are exposed through IEvaluation.
 * Sorting needs setFloatCriticalValue on every element first, since compareTo reads only the
 * cached float. Before Excel export, exportExcelPrepare turns gradeId and sexId into the readable
 * grade and sex columns.
 */
package com.mirefen.sport.db.entities;

import android.support.annotation.NonNull;

import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.db.common.MappingType;
import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public class StandardBodyMassIndex implements IEvaluation, Comparable<StandardBodyMassIndex> {
    @CnNameFieldAnnotation(cnName = "年级")
    public String grade;

    public Long projectId;
    @CnNameFieldAnnotation(cnName = "项目名称")
    public String projectName;
    @CnNameFieldAnnotation(cnName = "单位")
    public String unit;
    @CnNameFieldAnnotation(cnName = "等级")
    public String level;
    @CnNameFieldAnnotation(cnName = "得分")
    public String score;
    @CnNameFieldAnnotation(cnName = "临界值")
    public String criticalValue;
    @CnNameFieldAnnotation(cnName = "性别")
    public String sex;

    //提前转换浮点值  排序使用
    public float floatCriticalValue;

    /**
     * Throws NullPointerException for a null criticalValue and NumberFormatException for
     * non-numeric text; until it runs, floatCriticalValue is 0.
     */
    public void setFloatCriticalValue() {
        this.floatCriticalValue = Float.parseFloat (this.criticalValue);
    }

    @CnNameFieldAnnotation(cnName = "年级ID")
    public String gradeId;

    @CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;

    /**
     * The constructor stores only the ids, so grade and sex stay null until this runs. It passes
     * "" as the third argument to each getMappingString call.
     */
    public void exportExcelPrepare() {
        this.grade = MyDBUtils.getMappingString (MappingType.GRADE, this.gradeId, "");
        this.sex = MyDBUtils.getMappingString (MappingType.SEX, this.sexId, "");
    }

    public StandardBodyMassIndex() {
    }

    public StandardBodyMassIndex(String gradeId, Long projectId, String projectName, String unit, String level, String score, String criticalValue, String sexId) {
        this.gradeId = gradeId;
        this.projectId = projectId;
        this.projectName = projectName;
        this.unit = unit;
        this.level = level;
        this.score = score;
        this.criticalValue = criticalValue;
        this.sexId = sexId;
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




    @Override
    public String getScore() {
        return score;
    }
    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public String getCriticalValue() {
        return criticalValue;
    }

    /**
     * This standard carries no weight: getWeight always returns "" and setWeight discards its
     * argument.
     */
    @Override
    public String getWeight() {
        return "";
    }

    @Override
    public void setWeight(String weight) {

    }

    public void setCriticalValue(String criticalValue) {
        this.criticalValue = criticalValue;
    }

    @Override
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    //得分
    public float getScoreValue() {
        // Parses on every call; throws when score is null or not numeric.
        return Float.parseFloat (score);
    }

    public float getCriticalValueValue() {
        return Float.parseFloat (criticalValue);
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

    @Override
    public String getProjectUnit() {
        return this.unit;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    /**
     * Orders ascending by the cached critical values, with the difference scaled by 1000 and
     * truncated to int. For 18.5 against 24.0 that is (int)(1000 * -5.5) = -5500, so 18.5 comes
     * first; gaps under 0.001 truncate to 0 and compare as equal.
     */
    @Override
    public int compareTo(@NonNull StandardBodyMassIndex standardBodyMassIndex) {
        return (int) (1000 * (this.floatCriticalValue - standardBodyMassIndex.floatCriticalValue));
    }

    /**
     * Same parse as getCriticalValueValue, recomputed from the string rather than read from
     * floatCriticalValue.
     */
    public float getCriticalFlateValue() {
        return Float.parseFloat (this.criticalValue);
    }
}
