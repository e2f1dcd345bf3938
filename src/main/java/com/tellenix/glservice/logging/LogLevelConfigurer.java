package com.tellenix.glservice.logging;

import ch.qos.logback.classic.Level;

import org.slf4j.Logger;

/**
 * Configure logging level depending on log-level value
 */
public class LogLevelConfigurer {

    /**
     * Log level configurations.
     * @param level any of values in {@link LogLevel}
     * @param log reference to a logger
     */
    public static void configureLevel(LogLevel level, Logger log) {
        final boolean debugEnabled = LoggingBootstrap.getDebugEnabled();
        FormatLogger.setEffectiveLogLevel(level);
        
        if (level.isDebug()) {
            ((ch.qos.logback.classic.Logger) log).setLevel(Level.INFO);
            return;
        }
        ((ch.qos.logback.classic.Logger) log).setLevel(Level.toLevel(level.getLevelName()));
    }
}
