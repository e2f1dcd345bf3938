package com.tellenix.glservice.logging;

import java.util.Locale;

/**
 * Logging thresholds of the server. The values follow logback's; POLICY and LICENSING are categories written
 * by {@link FormatLogger} at INFO, so their logback level is INFO.
 */
public enum LogLevel {
    /**
     * Lower values are finer. FormatLogger.isEnabled lets through every category whose value is at
     * or above the threshold.
     */
    TRACE(5000, "TRACE"),
    DEBUG(10000, "DEBUG"),
    POLICY(15000, "INFO"),
    LICENSING(17500, "INFO"),
    INFO(20000, "INFO"),
    WARN(30000, "WARN"),
    ERROR(40000, "ERROR");

    private final int value;
    private final String levelName;

    LogLevel(int value, String levelName) {
        this.value = value;
        this.levelName = levelName;
    }

    public boolean isDebug() {
        return this == DEBUG;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getValue() {
        return value;
    }

    /**
     * @param name a threshold name, in any case
     * @return the threshold, or null if the name is unknown
     */
    public static LogLevel parse(String name) {
        if (name == null) {
            return null;
        }
        try {
            // The name is trimmed and upper-cased in the English locale, so " policy " gives
            // POLICY and an unknown name gives null.
            return valueOf(name.trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
