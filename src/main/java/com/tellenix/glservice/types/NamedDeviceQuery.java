package com.tellenix.glservice.types;

/**
 * The properties a SOAP selection can match devices by.
 */
public enum NamedDeviceQuery {
    HOSTID,
    HOST_NAME,
    CORRELATION_ID;

    /** @return the constant named by the value (any case), null for null */
    public static NamedDeviceQuery parse(String value) {
        // The underscore is part of the name: "host_name" parses, while "hostname" throws
        // IllegalArgumentException.
        return EnumNames.parse(NamedDeviceQuery.class, value);
    }

    /** @return the name of the constant, null for null */
    public static String toString(NamedDeviceQuery value) {
        return EnumNames.toString(value);
    }
}
