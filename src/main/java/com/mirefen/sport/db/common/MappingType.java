/*
 * Kinds of mapping tables: sex, grade, nation and card.
 */
package com.mirefen.sport.db.common;

public enum MappingType {
    SEX,
    GRADE,
    NATION,
    CARD

}
