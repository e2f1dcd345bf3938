/*
 * Wraps one SLF4J logger per class and writes the server's categories at INFO with a category
 * marker. FATAL is written at ERROR instead. A single static threshold, shared by every instance,
 * decides through isEnabled which categories pass. The fmt* methods check the level first and only
 * then run MessageFormat, so disabled messages cost no formatting. Before formatting, toKey
 * doubles single quotes in every pattern so that apostrophes print literally.
 */
package com.tellenix.glservice.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.logstash.logback.argument.StructuredArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Server logger. The fmt* methods take {@link MessageFormat} patterns; the server's own categories
 * (DEBUG, POLICY, LICENSING, FATAL) are written at INFO (FATAL at ERROR) with a marker naming the category,
 * which the JSON encoder writes as the level. Categories are filtered by the effective threshold.
 */
public class FormatLogger {

    /**
     * isCategoryMarker checks a marker against these four, so the log output can tell category
     * events from plain level events.
     */
    private static final Marker DEBUG = MarkerFactory.getDetachedMarker(LogLevel.DEBUG.name());
    private static final Marker POLICY = MarkerFactory.getDetachedMarker(LogLevel.POLICY.name());
    private static final Marker LICENSING = MarkerFactory.getDetachedMarker(LogLevel.LICENSING.name());
    private static final Marker FATAL = MarkerFactory.getDetachedMarker("FATAL");
    private static final List<Marker> CATEGORIES = Arrays.asList(DEBUG, POLICY, LICENSING, FATAL);

    /**
     * Static and volatile: setEffectiveLogLevel changes filtering for all loggers at once, and
     * logging threads see the new value.
     */
    private static volatile LogLevel effectiveLogLevel = LogLevel.INFO;

    private final Logger logger;

    private FormatLogger(Logger logger) {
        this.logger = logger;
    }

    public static FormatLogger getLogger(Class<?> aClass) {
        return new FormatLogger(LoggerFactory.getLogger(aClass));
    }

    public static void setEffectiveLogLevel(LogLevel level) {
        effectiveLogLevel = level;
    }

    public static boolean isCategoryMarker(Marker marker) {
        return CATEGORIES.contains(marker);
    }

    /**
     * @param pattern message text
     * @return the text as a {@link MessageFormat} pattern: single quotes are kept as quotes
     */
    public static String toKey(String pattern) {
        // Example: "don't match '{0}'" becomes "don''t match ''{0}''". MessageFormat then prints
        // "don't match 'x'" for argument x, whereas an unpaired quote would have hidden the
        // placeholder.
        return pattern.replace("'", "''");
    }

    private static String format(String pattern, Object... args) {
        return MessageFormat.format(toKey(pattern), args);
    }

    private boolean isEnabled(LogLevel category) {
        // Both tests must pass. The category's value must not be below the threshold, and the
        // backing logger must have INFO on, because categories are written at INFO.
        return effectiveLogLevel.getValue() <= category.getValue() && logger.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    public boolean isPolicyEnabled() {
        return isEnabled(LogLevel.POLICY);
    }

    public void trace(String message) {
        logger.trace(message);
    }

    public void debug(String message) {
        if (isDebugEnabled()) {
            logger.info(DEBUG, message);
        }
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    public void fatal(String message) {
        // FATAL is not gated by the category threshold, only by whether the backing logger writes
        // ERROR.
        logger.error(FATAL, message);
    }

    public void policy(String message) {
        if (isPolicyEnabled()) {
            logger.info(POLICY, message);
        }
    }

    public void licensing(String message) {
        if (isEnabled(LogLevel.LICENSING)) {
            logger.info(LICENSING, message);
        }
    }

    /**
     * @param format slf4j format with {} placeholders
     * @param args the values
     */
    public void licensing(String format, Object... args) {
        if (isEnabled(LogLevel.LICENSING)) {
            // This overload passes an SLF4J {} format straight through. Quotes are not doubled and
            // MessageFormat is not used.
            logger.info(LICENSING, format, args);
        }
    }

    /**
     * Licensing message whose values also go into the JSON output as fields.
     * @param format slf4j format; each {} shows one field as name=value
     * @param nameValuePairs field names, each followed by its value
     */
    public void structLicensing(String format, Object[] nameValuePairs) {
        if (isEnabled(LogLevel.LICENSING)) {
            // The name/value array is halved with rounding down, so a trailing name with no value
            // is dropped. Example: five entries give two fields.
            Object[] fields = new Object[nameValuePairs.length / 2];
            for (int i = 0; i < fields.length; i++) {
                // String.valueOf turns a null name into "null" instead of failing.
                fields[i] = StructuredArguments.keyValue(String.valueOf(nameValuePairs[2 * i]), nameValuePairs[2 * i + 1]);
            }
            logger.info(LICENSING, format, fields);
        }
    }

    public void fmtTrace(String pattern, Object... args) {
        // Formatting happens only inside the check, so a disabled TRACE does no MessageFormat
        // work.
        if (logger.isTraceEnabled()) {
            logger.trace(format(pattern, args));
        }
    }

    public void fmtDebug(String pattern, Object... args) {
        if (isDebugEnabled()) {
            logger.info(DEBUG, format(pattern, args));
        }
    }

    public void fmtDebug(Supplier<String> message) {
        if (isDebugEnabled()) {
            // The supplier is called only when DEBUG passes, so building the message costs nothing
            // when it is filtered out.
            logger.info(DEBUG, message.get());
        }
    }

    public void fmtInfo(String pattern, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(format(pattern, args));
        }
    }

    public void fmtWarn(String pattern, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(format(pattern, args));
        }
    }

    public void fmtError(String pattern, Object... args) {
        // Unlike the other fmt* methods, this formats before the logger decides whether ERROR is
        // written.
        logger.error(format(pattern, args));
    }

    public void fmtPolicy(String pattern, Object... args) {
        if (isPolicyEnabled()) {
            logger.info(POLICY, format(pattern, args));
        }
    }

    public void fmtPolicy(Supplier<String> message) {
        if (isPolicyEnabled()) {
            logger.info(POLICY, message.get());
        }
    }

    public void fmtLicensing(String pattern, Object... args) {
        if (isEnabled(LogLevel.LICENSING)) {
            logger.info(LICENSING, format(pattern, args));
        }
    }

    public void fmtLicensing(Supplier<String> message) {
        // As with fmtDebug, the supplier runs only after the LICENSING check passes.
        if (isEnabled(LogLevel.LICENSING)) {
            logger.info(LICENSING, message.get());
        }
    }
}
