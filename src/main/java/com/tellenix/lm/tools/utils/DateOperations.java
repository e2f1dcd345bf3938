package com.tellenix.lm.tools.utils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

public class DateOperations {
    /**
     * A start equal to 1970-01-01T00:00 is treated as a time never set and reported as "pending".
     */
    private static final LocalDateTime epoch = LocalDateTime.ofEpochSecond(0, 0,
        ZoneOffset.UTC);


    /**
     * Provides a human friendly string representation of the difference between the two
     * dates, in years, months, days, hours, minutes, and seconds. Both dates should be
     * given in UTC.
     *
     * @param start - subject date in UTC timezone
     * @param end   - Second date for comparison in UTC timezone
     *
     * @return "pending" if start is the epoch, "now" if both are equal, "Unknown" if start
     * is after end, else the difference representation
     */
    public static String dateTimeDifferenceRepresentation(LocalDateTime start, LocalDateTime end) {

        // start and end must be non-null; a null throws NullPointerException here or in the checks
        // below.
        if (start.isEqual(epoch))
            return "pending";
        if (start.isEqual(end))
            return "now";
        if (start.isAfter(end))
            return "Unknown";
        // compute day-time difference from hours to seconds
        Duration duration = Duration.between(start, end);
        // Keep only the part below one day, since whole days come from the Period.
        duration = duration.minusDays(duration.toDays());
        LocalDate endDate = end.toLocalDate();
        // an incomplete last day is covered by the duration, not by the period
        if (end.toLocalTime().isBefore(start.toLocalTime())) {
            endDate = endDate.minusDays(1);
        }
        Period period = Period.between(start.toLocalDate(), endDate);
        // put into string format
        StringBuilder sBuilder = new StringBuilder();

        if (period.getYears() != 0) {
            sBuilder.append(period.getYears());
            sBuilder.append('Y');
        }
        if (period.getMonths() != 0) {
            sBuilder.append(period.getMonths());
            sBuilder.append('M');
        }
        if (period.getDays() != 0) {
            sBuilder.append(period.getDays());
            sBuilder.append('d');
        }

        // Only whole seconds count. A difference under one second with an equal date part gives an
        // empty string.
        long daySeconds = duration.get(ChronoUnit.SECONDS);
        if (daySeconds != 0) {
            if (sBuilder.length() != 0) {
                sBuilder.append(' ');
            }
            long seconds = daySeconds % 60;
            long minutes = daySeconds / 60 % 60;
            long hours = daySeconds / 3600;
            if (hours != 0) {
                sBuilder.append(hours);
                sBuilder.append('h');
            }
            // If hours exist show minutes even if 0.
            if (minutes != 0 || hours != 0) {
                sBuilder.append(minutes);
                sBuilder.append('m');
            }
            // Zero seconds are dropped, so 3600 seconds renders as "1h0m".
            if (seconds != 0) {
                sBuilder.append(seconds);
                sBuilder.append('s');
            }
        }
        return sBuilder.toString();
    }

}
