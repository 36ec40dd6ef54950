/*
 * Holds one mapping row as a MappingType, an id value and a display name, each a public field that
 * also has a getter and setter.
 */
package com.mirefen.sport.db.entities;

import com.mirefen.sport.db.common.MappingType;

/**
 * One id/name pair of a mapping kind (sex, grade, nation, card).
 */
public class Mapping {
    public MappingType type;
    public String idValue;
    public String name;

    public Mapping(MappingType type, String idValue, String name) {
        this.type = type;
        this.idValue = idValue;
        this.name = name;
    }

    /**
     * Leaves all three fields null until they are set.
     */
    public Mapping() {
    }

    public MappingType getType() {
        return type;
    }

    public void setType(MappingType type) {
        this.type = type;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
