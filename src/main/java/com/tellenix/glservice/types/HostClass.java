package com.tellenix.glservice.types;

/**
 * The kind of host a device is.
 */
public enum HostClass {
    CLIENT,
    SERVER;

    /** @return the constant named by the value (any case), null for null */
    public static HostClass parse(String value) {
        // Throws IllegalArgumentException for a blank value or an unknown name.
        return EnumNames.parse(HostClass.class, value);
    }

    /** @return the name of the constant, null for null */
    public static String toString(HostClass value) {
        return EnumNames.toString(value);
    }
}
