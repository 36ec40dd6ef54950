/*
 * Plain holder that pairs a project with an integer weight for one target id and sex id. The
 * annotated fields carry the Chinese names the excel package uses, while projectId has none.
 */
package com.mirefen.sport.db.entities;

import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public class SingleProjectKpiAndWeight {
    @CnNameFieldAnnotation(cnName = " 测试对象ID")
    public String targetId;
    public Long projectId;

    @CnNameFieldAnnotation(cnName = "项目名称")
    public String projectName;
    @CnNameFieldAnnotation(cnName = "权重")
    public int weight;

    @CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;


    /**
     * Argument order is targetId, projectId, projectName, weight, sexId; the no-argument
     * constructor leaves every field null or 0.
     */
    public SingleProjectKpiAndWeight(String targetId, Long projectId, String projectName, int weight, String sexId) {
        this.targetId = targetId;
        this.projectId=projectId;
        this.projectName = projectName;
        this.weight = weight;
        this.sexId = sexId;
    }

    public SingleProjectKpiAndWeight() {

    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
