package com.tellenix.glservice.types;

/**
 * Where a server instance stands in its two-step deletion.
 */
public enum InstanceDeletionStatus {
    PENDING,
    DELETED,
    CANCELLED;

    /** @return the constant named by the value (any case), null for null */
    public static InstanceDeletionStatus parse(String value) {
        // Throws IllegalArgumentException for a blank value or any name other than the three
        // constants.
        return EnumNames.parse(InstanceDeletionStatus.class, value);
    }

    /** @return the name of the constant, null for null */
    public static String toString(InstanceDeletionStatus value) {
        return EnumNames.toString(value);
    }
}
