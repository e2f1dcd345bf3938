package com.tellenix.glservice.logging;

import java.util.Collections;
import java.util.Map;

import org.slf4j.MDC;

/**
 * A diagnostic context entry (MDC key, and a value once given) of the current thread's log events.
 */
public class LogContext {

    /**
     * These constants hold keys only. withValue returns a new entry and leaves them valueless.
     */
    public static final LogContext INSTANCE = new LogContext("instance", null);
    public static final LogContext SYNC = new LogContext("sync", null);

    private final String key;
    private final String value;

    private LogContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public LogContext withValue(String value) {
        return new LogContext(key, value);
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }

    /**
     * @return the current thread's context entries
     */
    public static Map<String, ?> getContext() {
        Map<String, String> context = MDC.getCopyOfContextMap();
        // MDC returns null when the thread has no context, so an empty map is returned instead.
        return context == null ? Collections.emptyMap() : context;
    }
}
