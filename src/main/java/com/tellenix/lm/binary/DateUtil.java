package com.tellenix.lm.binary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Licence dates: "d-mmm-yyyy" with an English month abbreviation (e.g. 15-feb-2020), or "permanent".
 */
public class DateUtil
{
    private static final String PERMANENT = "permanent";

    private DateUtil()
    {
    }

    private static SimpleDateFormat format(boolean gmt)
    {
        // English locale so month names read and print the same under any default locale;
        // non-lenient so 31-feb-2020 fails instead of rolling into March.
        SimpleDateFormat f = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
        f.setLenient(false);
        f.setTimeZone(gmt ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        return f;
    }

    /** A licence date of a day, in GMT or in the local time zone. */
    public static String makeFlexDate(Date date, boolean gmt)
    {
        // Lower-cased to the licence form: 15-Feb-2020 becomes 15-feb-2020.
        return format(gmt).format(date).toLowerCase(Locale.ENGLISH);
    }

    /** Midnight of today, GMT. */
    public static Date getTodayGMT()
    {
        // The fields are cleared in a GMT calendar, so the result is GMT midnight whatever the
        // default time zone is.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The start date of a feature issued on the given day (today, GMT, when null). */
    public static String makeStart(Date issued)
    {
        return makeFlexDate(issued == null ? getTodayGMT() : issued, true);
    }

    /**
     * Checks an expiration given by a user and returns it in canonical form ("permanent" or
     * "d-mmm-yyyy", lower case).
     * @param rejectPast true if a date before today is an error
     */
    public static String normalizeExpiration(String value, boolean rejectPast)
    {
        if (value.trim().equalsIgnoreCase(PERMANENT))
            return PERMANENT;
        Date date;
        try
        {
            // The whole-string pattern check comes first because DateFormat.parse(String) stops at
            // the end of a date and accepts trailing text such as "15-feb-2020x".
            if (!value.trim().matches("\\d{1,2}-[a-zA-Z]{3}-\\d{4}"))
                throw new ParseException(value, 0);
            date = format(true).parse(value.trim());
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Invalid date, expected 'permanent' or day-month-year: " + value);
        }
        // Compared with GMT midnight, so a date of today is not in the past.
        if (rejectPast && date.before(getTodayGMT()))
            throw new IllegalArgumentException("Expiration date is in the past: " + value);
        return makeFlexDate(date, true);
    }
}
