package com.tellenix.glservice.logging;

import org.slf4j.MDC;

/**
 * Clears what a previous task left in a pooled thread's diagnostic context.
 */
public class LoggingContext {

    /**
     * Removes every entry of the current thread, including any that an open SyncLog would
     * otherwise remove on close.
     */
    public static void reset() {
        MDC.clear();
    }
}
