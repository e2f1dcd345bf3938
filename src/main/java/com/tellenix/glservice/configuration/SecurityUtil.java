package com.tellenix.glservice.configuration;

/**
 * Security helpers of the configuration package.
 */
public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * @return the sentinel array kept by the logging configuration
     */
    public static int[] getSentinel() {
        // Delegates to LoggingConfigurationImpl, triggering its static initialization on first
        // call.
        return LoggingConfigurationImpl.getSentinel();
    }
}
