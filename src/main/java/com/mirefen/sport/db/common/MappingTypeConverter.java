/*
 * greenDAO converter that stores a MappingType column as the constant's name and reads it back
 * through valueOf.
 */
package com.mirefen.sport.db.common;

import org.greenrobot.greendao.converter.PropertyConverter;

public class MappingTypeConverter implements PropertyConverter<MappingType, String> {
    @Override
    public MappingType convertToEntityProperty(String value) {
        // Text that matches no constant throws IllegalArgumentException, so renaming a constant
        // breaks rows already stored.
        return MappingType.valueOf(value);
    }

    @Override
    public String convertToDatabaseValue(MappingType entityProperty) {
        return entityProperty.name();
    }

}
