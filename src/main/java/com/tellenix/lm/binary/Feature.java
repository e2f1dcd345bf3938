package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;

/**
 * One licensed feature: a map of FEATURE_NAME, FEATURE_VERSION, FEATURE_COUNT, FEATURE_EXPIRATION,
 * FEATURE_ISSUED, FEATURE_START and the optional host ids, intervals and flags, as it is carried in a
 * FEATURE entry of a licence or capability response.  A signed feature holds its own SIGNATURE.
 * <p>
 * Versions are "major[.minor]", each part a number 0..65535, compared part by part as numbers
 * (1.10 is above 1.9).  Legacy versions are decimal numbers with up to four decimals (1.10 is below
 * 1.9); {@link #fromLegacyVersion(String)} turns them into the first form keeping their order.
 */
public class Feature extends Record.PropertyMap
{
    /**
     * Parts have at most five digits so Integer.parseInt cannot overflow; the 65535 limit is
     * checked separately (70000 matches here but is rejected).
     */
    private static final String VERSION = "\\d{1,5}(\\.\\d{1,5})?";
    /**
     * Legacy versions allow "1." with no decimals and at most four decimals.
     */
    private static final String LEGACY_VERSION = "\\d{1,5}(\\.\\d{0,4})?";
    private static final int LEGACY_DECIMALS = 4;

    /**
     * Empty features are only created inside this package, e.g. by the licence parser.
     */
    Feature()
    {
    }

    /** A copy of a feature map. */
    public Feature(Record.PropertyMap map)
    {
        super(map);
    }

    /** A feature from the bytes of {@link #getBytes()}. */
    public Feature(byte[] raw) throws FlxException
    {
        super(raw);
    }

    /** True if the version has the syntax of a version, legacy or not, with parts up to 65535. */
    public static boolean validateVersion(String version, boolean legacy)
    {
        if (version == null || !version.matches(legacy ? LEGACY_VERSION : VERSION))
            return false;
        // split drops the trailing empty part of "1.", so only its major part is checked.
        for (String part : version.split("\\."))
            if (Integer.parseInt(part) > 0xffff)
                return false;
        return true;
    }

    /** A valid legacy version in the current form: 1.5 becomes 1.5000, 1.05 becomes 1.0500. */
    static String fromLegacyVersion(String version)
    {
        int dot = version.indexOf('.');
        if (dot < 0)
            return version;
        // Padding to four decimals keeps decimal order under part-by-part comparison: 1.5 becomes
        // 1.5000 and 1.10 becomes 1.1000, so 1100 < 5000 just as 1.10 < 1.5; 1.05 becomes 1.0500.
        StringBuilder decimals = new StringBuilder(version.substring(dot + 1));
        while (decimals.length() < LEGACY_DECIMALS)
            decimals.append('0');
        return version.substring(0, dot + 1) + decimals;
    }

    /**
     * Compares two versions part by part as numbers, a missing part counting as 0; versions that are
     * not numeric compare as text.
     */
    public static int compareVersions(String a, String b)
    {
        // If either version is not dot-separated digits (e.g. "1.2a"), both compare as plain
        // strings.
        if (!a.matches("\\d+(\\.\\d+)*") || !b.matches("\\d+(\\.\\d+)*"))
            return a.compareTo(b);
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            // A missing part counts as 0, so "1" and "1.0" are equal.
            long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (va != vb)
                return va < vb ? -1 : 1;
        }
        return 0;
    }

    public String getName()
    {
        return getStringValue(PropName.FEATURE_NAME);
    }

    public String getVersion()
    {
        return getStringValue(PropName.FEATURE_VERSION);
    }

    /** The count; 0 for an uncounted feature. */
    public long getLongCount()
    {
        return getLongValue(PropName.FEATURE_COUNT);
    }

    public void setCount(long count)
    {
        setLongValue(PropName.FEATURE_COUNT, count);
    }

    public boolean isMetered()
    {
        return getBooleanValue(PropName.FEATURE_METERED);
    }

    /** The host the feature is locked to. */
    public void setHostId(HostId hostId)
    {
        setStructValue(PropName.FEATURE_HOST_ID, hostId.toPropertyMap());
    }

    /** The licence server serving the feature, replacing any others. */
    public void setServerHostId(HostId hostId)
    {
        // Removed first so this replaces every earlier server host id rather than adding one.
        remove(PropName.FEATURE_SERVER_HOST_ID);
        addServerHostId(hostId);
    }

    /** One more licence server serving the feature (a failover pair has two). */
    public void addServerHostId(HostId hostId)
    {
        addValue(PropName.FEATURE_SERVER_HOST_ID, hostId.toPropertyMap());
    }

    public void setRenewInterval(int seconds)
    {
        setIntValue(PropName.RENEW_INTERVAL, seconds);
    }

    public void setBorrowInterval(int seconds)
    {
        setIntValue(PropName.BORROW_INTERVAL, seconds);
    }

    /** The issued date, "" when the licence leaves it to the issuer, null if absent. */
    public String getIssuedDate()
    {
        return getStringValue(PropName.FEATURE_ISSUED);
    }

    public void setIssuedDate(String date)
    {
        setStringValue(PropName.FEATURE_ISSUED, date);
    }

    /** The start date, "" when the licence leaves it to the issuer, null if absent. */
    public String getStartDate()
    {
        return getStringValue(PropName.FEATURE_START);
    }

    public void setStartDate(String date)
    {
        setStringValue(PropName.FEATURE_START, date);
    }
}
