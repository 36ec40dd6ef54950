/*
 * Test project definition: a name, a unit, whether award marks are supported, an external project
 * code and a sex id. Instances can be built whole through the full constructor or empty and filled
 * through setters. OutputInfo falls back to this projectCode when a score carries none of its own.
 */
package com.mirefen.sport.db.entities;

import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public class Project {
    private Long id;

    @CnNameFieldAnnotation(cnName = "项目名称")
    public String projectName;

    @CnNameFieldAnnotation(cnName = "单位")
    public String unit;
    //是否支持奖励分
    public boolean isSupportAwardedMarks;

    /**
     * This code is what goes out as projectCode in OutputInfo when a score has no code of its own.
     */
    public String projectCode;

    public String sexId;

    public Project(Long id,String projectName, String unit, boolean isSupportAwardedMarks, String projectCode,String sexId) {
        this.id=id;
        this.projectName = projectName;
        this.unit = unit;
        this.isSupportAwardedMarks = isSupportAwardedMarks;
        this.projectCode=projectCode;
        this.sexId=sexId;
    }

    public Project() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
    public String toString() {
        // Returns just the name, so anything that prints a Project shows its project name.
        return projectName;
    }

    /**
     * The getter keeps the "Is" prefix, matching the setter name below.
     */
    public boolean getIsSupportAwardedMarks() {
        return isSupportAwardedMarks;
    }

    public void setIsSupportAwardedMarks(boolean isSupportAwardedMarks) {
        this.isSupportAwardedMarks = isSupportAwardedMarks;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }
}
