package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A licence: the features of a text licence file, written as a LICENSE message signed by the
 * back office.
 * <p>
 * The text holds one line per feature (a line ending in '\' goes on on the next; '#' starts a
 * comment line):
 * <pre>
 * FEATURE|INCREMENT name publisher version expiration count [keyword=value | METERED ...]
 * </pre>
 * expiration is "permanent" (also "0" or a year 0 date) or d-mmm-yyyy; count is a number or
 * "uncounted".  Keywords: VENDOR_STRING, ISSUED and START (dates; left empty when absent, for the
 * issuer to fill in), HOSTID (ANY or type=value), SN (feature id), OVERDRAFT (extra count) and
 * the flag METERED; values with blanks go in double quotes.  SERVER, VENDOR, DAEMON and
 * USE_SERVER lines and other keywords are ignored with a warning, as are expired features and versions
 * like 1.05 (read as 1.5 unless versions are legacy).  Every line in error is left out.
 */
public class FlexLicenseRecord extends MessageRecord
{
    /**
     * Compared with the upper-cased line type, so "server" is ignored as well.
     */
    private static final String[] IGNORED_LINES = { "SERVER", "VENDOR", "DAEMON", "USE_SERVER" };

    private final String publisherName;
    private boolean legacyVersionFormat;
    /**
     * Features are signed individually unless this is turned off.
     */
    private boolean signedFeatures = true;
    private boolean meteredFeaturesAllowed;
    private boolean overdraftAllowed;
    private final List<Feature> features = new ArrayList<Feature>();
    private final List<String> errors = new ArrayList<String>();
    private final List<String> warnings = new ArrayList<String>();

    /**
     * @param signer the back-office signer of the written licence, or null to write it unsigned
     * @param publisherName the publisher every feature line must name, or null to take any
     */
    public FlexLicenseRecord(Signer signer, String publisherName)
    {
        super(PropMessageType.LICENSE, signer);
        this.publisherName = publisherName;
        // VENDOR is set only when a publisher is given; with null, any publisher is accepted and
        // none is recorded.
        if (publisherName != null)
            getPropertyMap().setStringValue(PropName.VENDOR, publisherName);
    }

    /** Reads versions as legacy decimal numbers (see {@link Feature}). */
    public void setLegacyVersionFormat(boolean legacy)
    {
        this.legacyVersionFormat = legacy;
    }

    /** Whether each feature gets its own signature besides the licence's (default true). */
    public void setSignedFeatures(boolean signed)
    {
        this.signedFeatures = signed;
    }

    public void setMeteredFeaturesAllowed(boolean allowed)
    {
        this.meteredFeaturesAllowed = allowed;
    }

    public void setOverdraftAllowed(boolean allowed)
    {
        this.overdraftAllowed = allowed;
    }

    public List<String> getParseErrors()
    {
        return errors;
    }

    public List<String> getParseWarnings()
    {
        return warnings;
    }

    /** The features read, or null if there are none. */
    public Feature[] getFeatures()
    {
        // null, not an empty array, when no line produced a feature.
        return features.isEmpty() ? null : features.toArray(new Feature[0]);
    }

    /** The licence, signed when there is a signer: each feature first unless features go unsigned. */
    @Override
    public byte[] getBytes() throws SignerException
    {
        // Features are signed before the licence bytes are built; each call signs every feature
        // again.
        if (signer != null && signedFeatures)
            for (Feature feature : features)
                signer.sign(feature, true);
        return super.getBytes();
    }

    /** Reads the licence text; problems of single lines go to the errors and warnings. */
    public void parseLicense(InputStream in) throws IOException
    {
        // "\r?\n" handles both CRLF and LF; limit -1 keeps trailing empty lines.
        String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++)
        {
            // A joined line reports the number of its first physical line.
            int number = i + 1;
            StringBuilder line = new StringBuilder(lines[i].trim());
            // A backslash on the last line is kept because there is no next line to join. The loop
            // goes on while the joined text still ends in a backslash.
            while (line.length() > 0 && line.charAt(line.length() - 1) == '\\' && i + 1 < lines.length)
            {
                line.setLength(line.length() - 1);
                line.append(' ').append(lines[++i].trim());
            }
            String text = line.toString().trim();
            // The '#' test runs after joining, so a comment line ending in '\' also hides the next
            // line.
            if (text.length() > 0 && text.charAt(0) != '#')
                parseLine(text, "Line " + number + ": ");
        }
    }

    private void parseLine(String text, String where)
    {
        List<String> tokens = tokenize(text);
        if (tokens == null)
        {
            errors.add(where + "unterminated quoted string");
            return;
        }
        // Text is non-blank here, so there is at least one token; the line type is
        // case-insensitive.
        String kind = tokens.get(0).toUpperCase(Locale.ENGLISH);
        if (!kind.equals("FEATURE") && !kind.equals("INCREMENT"))
        {
            for (String ignored : IGNORED_LINES)
                if (kind.equals(ignored))
                {
                    warnings.add(where + kind + " line ignored");
                    return;
                }
            errors.add(where + "unknown line type " + tokens.get(0));
            return;
        }
        // Six tokens: the line type, then name, publisher, version, expiration and count.
        if (tokens.size() < 6)
        {
            errors.add(where + kind + " needs a name, publisher, version, expiration and count");
            return;
        }
        Feature feature = new Feature();
        String name = tokens.get(1);
        if (!name.matches("[A-Za-z0-9_.\\-]+"))
        {
            errors.add(where + "invalid feature name " + name);
            return;
        }
        feature.setStringValue(PropName.FEATURE_NAME, name);
        where += name + ": ";
        // The publisher must match exactly, including case.
        if (publisherName != null && !publisherName.equals(tokens.get(2)))
        {
            errors.add(where + "publisher " + tokens.get(2) + " is not the identity's publisher " + publisherName);
            return;
        }
        String version = tokens.get(3);
        if (!Feature.validateVersion(version, legacyVersionFormat))
        {
            errors.add(where + "invalid " + (legacyVersionFormat ? "legacy " : "") + "version " + version);
            return;
        }
        // A legacy version is stored padded to four decimals, e.g. 1.5 becomes 1.5000.
        if (legacyVersionFormat)
            version = Feature.fromLegacyVersion(version);
        else if (version.matches("\\d+\\.0\\d+"))
            warnings.add(where + "version " + version + " is read as " + version.replaceFirst("\\.0+(?=\\d)", ".")
                         + " (use legacy feature versioning for decimal versions)");
        feature.setStringValue(PropName.FEATURE_VERSION, version);
        String expiration = tokens.get(4);
        try
        {
            // "0" and year-0 dates such as 1-jan-0 or 1-jan-0000 mean permanent; they are mapped
            // before parsing, which would reject them.
            if (expiration.equals("0") || expiration.matches("(?i)\\d{1,2}-[a-z]{3}-0+"))
                expiration = "permanent";
            // Past dates are accepted here; being expired only produces the warning below.
            expiration = DateUtil.normalizeExpiration(expiration, false);
        }
        catch (IllegalArgumentException e)
        {
            errors.add(where + "invalid expiration " + expiration);
            return;
        }
        // An expired feature gets only a warning, and the line is still read. "permanent" is never
        // past.
        if (isPast(expiration))
            warnings.add(where + "expired on " + expiration);
        feature.setStringValue(PropName.FEATURE_EXPIRATION, expiration);
        String count = tokens.get(5);
        if (count.equalsIgnoreCase("uncounted"))
            feature.setCount(0);
        else if (count.matches("\\d{1,18}"))
            feature.setCount(Long.parseLong(count));
        else
        {
            errors.add(where + "invalid count " + count);
            return;
        }
        // The count is already set, so OVERDRAFT adds to it: count 10 with OVERDRAFT=5 gives a max
        // count of 15. The first bad keyword drops the whole line.
        for (String token : tokens.subList(6, tokens.size()))
            if (!parseKeyword(feature, token, where))
                return;
        // An empty ISSUED or START tells the issuer to fill in the date.
        if (feature.getIssuedDate() == null)
            feature.setIssuedDate("");
        if (feature.getStartDate() == null)
            feature.setStartDate("");
        // Checked after the keywords because METERED is one of them.
        if (feature.isMetered() && feature.getLongCount() == 0)
        {
            errors.add(where + "a metered feature must be counted");
            return;
        }
        // The feature goes into both the list and the message only after every check has passed,
        // so a line in error leaves no trace in either.
        features.add(feature);
        getPropertyMap().addValue(PropName.FEATURE, feature);
    }

    /** Applies one keyword; false (after adding an error) if the line is in error. */
    private boolean parseKeyword(Feature feature, String token, String where)
    {
        int eq = token.indexOf('=');
        // Split at the first '=', so a value may itself contain '=' (HOSTID=type=value). Keywords
        // are case-insensitive; values keep their case.
        String key = (eq < 0 ? token : token.substring(0, eq)).toUpperCase(Locale.ENGLISH);
        String value = eq < 0 ? null : unquote(token.substring(eq + 1));
        try
        {
            // METERED counts as the flag only without a value; METERED=x matches no branch and is
            // ignored with a warning.
            if (key.equals("METERED") && value == null)
            {
                if (!meteredFeaturesAllowed)
                    throw new IllegalArgumentException("metered features are not allowed here");
                feature.setBooleanValue(PropName.FEATURE_METERED, true);
            }
            else if (value == null)
                throw new IllegalArgumentException("keyword " + token + " needs a value");
            else if (key.equals("VENDOR_STRING"))
                feature.setStringValue(PropName.FEATURE_DATA, value);
            else if (key.equals("ISSUED"))
                feature.setIssuedDate(normalizeDate(value, "issued"));
            else if (key.equals("START"))
                feature.setStartDate(normalizeDate(value, "start"));
            else if (key.equals("SN"))
                feature.setStringValue(PropName.FEATURE_ID, value);
            else if (key.equals("HOSTID"))
                feature.setHostId(parseHostId(value));
            else if (key.equals("OVERDRAFT"))
            {
                if (!overdraftAllowed)
                    throw new IllegalArgumentException("overdraft is not allowed here");
                // At most 18 digits, as for the count.
                if (!value.matches("\\d{1,18}"))
                    throw new IllegalArgumentException("invalid overdraft " + value);
                feature.setLongValue(PropName.FEATURE_MAX_COUNT, feature.getLongCount() + Long.parseLong(value));
            }
            else
                warnings.add(where + "keyword " + key + " ignored");
            return true;
        }
        catch (IllegalArgumentException e)
        {
            // Any IllegalArgumentException from a branch, including from the date checks, ends the
            // line with that message.
            errors.add(where + e.getMessage());
            return false;
        }
    }

    private static String normalizeDate(String value, String what)
    {
        String date = DateUtil.normalizeExpiration(value, false);
        // ISSUED and START must be real dates; past dates are allowed.
        if (date.equals("permanent"))
            throw new IllegalArgumentException("invalid " + what + " date " + value);
        return date;
    }

    private static boolean isPast(String date)
    {
        try
        {
            // Callers pass only canonical dates or "permanent", so a failure here can only mean
            // the date is before today (GMT).
            DateUtil.normalizeExpiration(date, true);
            return false;
        }
        catch (IllegalArgumentException e)
        {
            return true;
        }
    }

    /** ANY, or type=value with a host id type name. */
    private static HostId parseHostId(String value)
    {
        // ANY is case-insensitive.
        if (value.equalsIgnoreCase("ANY"))
            return HostId.newInstance(HostIdType.ANY, "ANY");
        int eq = value.indexOf('=');
        // Rejects a missing '=', an empty type ("=x") and an empty value ("x=").
        if (eq <= 0 || eq == value.length() - 1)
            throw new IllegalArgumentException("invalid HOSTID " + value + ", expected ANY or type=value");
        return HostId.newInstance(HostId.parseIdType(value.substring(0, eq)), value.substring(eq + 1));
    }

    /** Blank-separated tokens, a double-quoted part keeping its blanks; null for an open quote. */
    private static List<String> tokenize(String text)
    {
        List<String> tokens = new ArrayList<String>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray())
        {
            // A quote toggles quoting wherever it appears and stays in the token: VENDOR_STRING="a
            // b" is one token, and unquote strips the quotes later.
            if (c == '"')
                quoted = !quoted;
            if (Character.isWhitespace(c) && !quoted)
            {
                if (token.length() > 0)
                    tokens.add(token.toString());
                token.setLength(0);
            }
            else
                token.append(c);
        }
        // An odd number of quotes leaves the line open and fails the whole line.
        if (quoted)
            return null;
        if (token.length() > 0)
            tokens.add(token.toString());
        return tokens;
    }

    private static String unquote(String value)
    {
        // Quotes are removed only when a pair wraps the whole value; a lone '"' stays as is.
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
               ? value.substring(1, value.length() - 1) : value;
    }
}
