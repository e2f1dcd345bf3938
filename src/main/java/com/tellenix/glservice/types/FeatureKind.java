package com.tellenix.glservice.types;

/**
 * Whether a feature was loaded from a licence or only reported by a sync (orphaned).
 */
public enum FeatureKind {
    NORMAL_FEATURE,
    ORPHANED_FEATURE;

    /** @return the constant named by the value (any case), null for null */
    public static FeatureKind parse(String value) {
        // Throws IllegalArgumentException for a blank value or for any name matching neither
        // constant.
        return EnumNames.parse(FeatureKind.class, value);
    }

    /** @return the name of the constant, null for null */
    public static String toString(FeatureKind value) {
        return EnumNames.toString(value);
    }
}
