package com.tellenix.glservice.logging;

import org.slf4j.Logger;

/**
 * Reports an error in one line; callers log the stack trace at TRACE when they want it.
 */
public class ErrorReporter {

    /**
     * The throwable is appended via its toString, so no stack trace is logged.
     */
    public static void logError(Logger log, String message, Throwable t) {
        log.error(message + t);
    }
}
