package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropTimeUnits;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * A time value with its units.  Times compare by the instant they denote; SEQUENCE values are
 * counters and compare by value.  {@link #PERMANENT} stays PERMANENT in every unit.
 */
public class Timestamp implements Comparable<Timestamp>
{
    /** A time that never comes. */
    public static final long PERMANENT = Long.MAX_VALUE;

    private final long time;
    private final PropTimeUnits units;

    /** Now, in milliseconds. */
    public Timestamp()
    {
        this(System.currentTimeMillis(), PropTimeUnits.MILLISECONDS);
    }

    public Timestamp(Timestamp other)
    {
        this(other.time, other.units);
    }

    public Timestamp(long time, PropTimeUnits units)
    {
        this.time = time;
        this.units = units;
    }

    /** Seconds since the epoch. */
    public Timestamp(long seconds)
    {
        this(seconds, PropTimeUnits.SECONDS);
    }

    /** Seconds since the epoch, or a date as {@link #parse(String)} takes it. */
    public Timestamp(String seconds)
    {
        this(parse(seconds));
    }

    /**
     * A number in the given units, or a date 'm/d/y' or 'm/d/y h:m AM|PM' (short format of the
     * default locale) converted to those units.
     */
    public Timestamp(String value, PropTimeUnits units) throws ParseException
    {
        this(parseIn(value, units), units);
    }

    /** Seconds since the epoch of a number or a date (see the two-argument constructor). */
    public static long parse(String value)
    {
        try
        {
            return parseIn(value, PropTimeUnits.SECONDS);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Not a time: " + value);
        }
    }

    private static long parseIn(String value, PropTimeUnits units) throws ParseException
    {
        String text = value.trim();
        // A plain integer, negative allowed, is taken as it stands in the target units. Only other
        // text is read as a date.
        if (text.matches("-?\\d+"))
            return Long.parseLong(text);
        Date date;
        try
        {
            // Date and time are tried first, then the date alone. Both use the default locale and
            // time zone.
            date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(text);
        }
        catch (ParseException e)
        {
            date = DateFormat.getDateInstance(DateFormat.SHORT).parse(text);
        }
        return convert(date.getTime(), PropTimeUnits.MILLISECONDS, units);
    }

    private static long convert(long time, PropTimeUnits from, PropTimeUnits to)
    {
        // PERMANENT passes through unchanged, so it is never scaled into overflow. SEQUENCE
        // counters are not times and are not scaled.
        if (time == PERMANENT || from == to || from == PropTimeUnits.SEQUENCE || to == PropTimeUnits.SEQUENCE)
            return time;
        // Conversion goes through microseconds and truncates: 5 s is 5,000,000 µs or 5000 ms, and
        // 1999 µs is 1 ms. Values must stay under Long.MAX_VALUE / perUnit(from).
        long micros = time * perUnit(from);
        return micros / perUnit(to);
    }

    private static long perUnit(PropTimeUnits units)
    {
        switch (units)
        {
        case SECONDS:
            return 1000000L;
        case MILLISECONDS:
            return 1000L;
        default:
            // This covers MICROSECONDS; SEQUENCE never gets here.
            return 1L;
        }
    }

    /** The value in its own units. */
    public long getTime()
    {
        return time;
    }

    public long getTime(PropTimeUnits to)
    {
        return convert(time, units, to);
    }

    public PropTimeUnits getUnits()
    {
        return units;
    }

    public long getMilliseconds()
    {
        return getTime(PropTimeUnits.MILLISECONDS);
    }

    public long getSeconds()
    {
        return getTime(PropTimeUnits.SECONDS);
    }

    public Date toDate()
    {
        return new Date(getMilliseconds());
    }

    private long key()
    {
        // SEQUENCE values compare raw, and others compare by microseconds, so 1 s equals 1000 ms.
        // equals and hashCode agree with this.
        return units == PropTimeUnits.SEQUENCE ? time : getTime(PropTimeUnits.MICROSECONDS);
    }

    public int compareTo(Timestamp other)
    {
        return Long.compare(key(), other.key());
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Timestamp && compareTo((Timestamp) other) == 0;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(key());
    }

    /** The earlier of two times; a null one is ignored. */
    public static Timestamp min(Timestamp a, Timestamp b)
    {
        if (a == null || b == null)
            return a == null ? b : a;
        // On a tie, a is returned.
        return a.compareTo(b) <= 0 ? a : b;
    }

    /** The latest of the times, nulls ignored; null if there is none. */
    public static Timestamp max(Timestamp[] times)
    {
        Timestamp latest = null;
        // The test is a strict >, so among equal times the first one is kept.
        for (Timestamp t : times)
            if (t != null && (latest == null || t.compareTo(latest) > 0))
                latest = t;
        return latest;
    }

    @Override
    public String toString()
    {
        return time == PERMANENT ? "permanent" : time + " " + units.name().toLowerCase();
    }
}
