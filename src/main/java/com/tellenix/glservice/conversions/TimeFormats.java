package com.tellenix.glservice.conversions;

import com.tellenix.lm.binary.Timestamp;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Formats the times of sync records for the log.
 */
public final class TimeFormats {

    /**
     * A dash stands for a missing time so log lines keep the same number of fields.
     */
    private static final String NONE = "-";

    private TimeFormats() {
    }

    /** @return the time as an ISO-8601 UTC instant, "-" for null */
    public static String format(Timestamp time) {
        // ISO_INSTANT always writes UTC with a trailing Z: 0 ms gives "1970-01-01T00:00:00Z".
        return time == null ? NONE : DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(time.getMilliseconds()));
    }

    /** @return the time as an instant followed by its milliseconds, "-" for null */
    public static String formatTimestamp(Timestamp time) {
        // 1500 ms gives "1970-01-01T00:00:01.500Z (1500)".
        return time == null ? NONE : format(time) + " (" + time.getMilliseconds() + ")";
    }

    /** @return the date as an ISO-8601 UTC instant, "-" for null */
    public static String formatDate(Date date) {
        return date == null ? NONE : DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }

    /** @return the time as a date, null for null */
    public static Date toDate(Timestamp time) {
        return time == null ? null : time.toDate();
    }
}
