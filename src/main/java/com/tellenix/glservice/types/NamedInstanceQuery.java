package com.tellenix.glservice.types;

/**
 * The properties a SOAP selection can match server instances by.
 */
public enum NamedInstanceQuery {
    LIC_INSTANCE_ID,
    SITE_NAME,
    PUBLISHER_ID;

    /** @return the constant named by the value (any case), null for null */
    public static NamedInstanceQuery parse(String value) {
        // The underscores are required: "lic_instance_id" parses, while "licInstanceId" throws
        // IllegalArgumentException.
        return EnumNames.parse(NamedInstanceQuery.class, value);
    }

    /** @return the name of the constant, null for null */
    public static String toString(NamedInstanceQuery value) {
        return EnumNames.toString(value);
    }
}
