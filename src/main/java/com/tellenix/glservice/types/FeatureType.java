package com.tellenix.glservice.types;

/**
 * How a feature's count is used.
 */
public enum FeatureType {
    CONCURRENT,
    METERED;

    /** @return the constant named by the value (any case), null for null */
    public static FeatureType parse(String value) {
        // Throws IllegalArgumentException for a blank value or an unknown name.
        return EnumNames.parse(FeatureType.class, value);
    }

    /** @return the name of the constant, null for null */
    public static String toString(FeatureType value) {
        return EnumNames.toString(value);
    }
}
