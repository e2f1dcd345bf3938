package com.tellenix.glservice.types;

/**
 * Reads an on/off switch named like an enum constant.
 */
final class SwitchValue {

    private SwitchValue() {
    }

    /**
     * @return true if the system property, else the environment variable, of that name is "true" (any case)
     */
    static boolean isOn(String name) {
        String value = System.getProperty(name);
        // The environment is read only when no system property of that name exists, so a system
        // property overrides it.
        if (value == null) {
            value = System.getenv(name);
        }
        // Any value other than "true" in some case, such as "yes" or "1", counts as off, and so
        // does null.
        return Boolean.parseBoolean(value == null ? null : value.trim());
    }
}
