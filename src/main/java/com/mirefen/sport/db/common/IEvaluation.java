/*
 * Common read view over scoring-standard rows, with every value as a string, plus a weight setter.
 */
package com.mirefen.sport.db.common;

public interface IEvaluation {
    String getScore();

    String getLevel();

    String getWeight();

    void setWeight(String weight);

    String getCriticalValue();

    String getProjectUnit();

    String getSexId();

}
