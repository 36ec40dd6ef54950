/*
 * Plain holder for a score string with its tag and project name, all null at first.
 */
package com.mirefen.sport.bean;

/**
 * 成绩实体
 */

public class CardScoreItem {

    public String score,tag,projectName;
}
