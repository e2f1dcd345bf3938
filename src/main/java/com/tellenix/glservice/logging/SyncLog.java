package com.tellenix.glservice.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Sync log: while open, the given context entries mark every log event of the thread.
 */
public class SyncLog implements AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(SyncLog.class);

    private final LogContext[] entries;

    /**
     * Open in try-with-resources so close runs on exceptions. A repeated key keeps its last value.
     */
    public SyncLog(LogContext[] entries) {
        this.entries = entries;
        for (LogContext entry : entries) {
            MDC.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes a sync record (a payload) to the sync log.
     * @param record the record text
     */
    public static void record(String record) {
        // Goes out at info level, marked by whatever entries are open on the calling thread.
        log.info(record);
    }

    @Override
    public void close() {
        // Removes the keys rather than restoring them, so an outer value under the same key is
        // lost.
        for (LogContext entry : entries) {
            MDC.remove(entry.getKey());
        }
    }
}
