package com.tellenix.glservice;

import java.time.Instant;

/**
 * Builds the payload that marks the start of a sync: it goes to the sync log and with a sync request.
 */
public final class SyncPayloads {

    private SyncPayloads() {
    }

    /** @return the payload of a sync started now */
    public static String build() {
        // Instant.toString gives ISO-8601 in UTC, so each call carries the current time.
        return "sync " + Instant.now();
    }
}
