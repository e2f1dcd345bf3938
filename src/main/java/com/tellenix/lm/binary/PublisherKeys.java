package com.tellenix.lm.binary;

import com.tellenix.lm.signer.SignerException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The toolkit licence of a publisher: five 32-bit keys issued for one publisher name.  Keys 1 and
 * 2, masked with the SHA-256 of the name, give the expiration (days since 1 Jan 1970, 0 for
 * permanent) and the licensed platforms (one bit each).  Keys are valid when the SHA-256 of the
 * name and the five keys is among the digests of issued keys.  The constructor refuses keys that
 * fail the check, keys issued for another name and expired keys.
 */
public class PublisherKeys
{
    private static final int KEY_COUNT = 5;
    /** The digests (hex) of the name and the keys of every issued toolkit licence; none ship with the project. */
    private static final Set<String> ISSUED_KEYS = Collections.emptySet();
    private static final String[] PLATFORMS = { "Windows x86", "Windows x64", "Linux x86", "Linux x64", "Linux ARM",
                                                "Linux ARM64", "macOS", "Solaris", "AIX", "HP-UX", "Android", "iOS" };

    private final String publisherName;
    private final int[] keys;
    private final int expirationDays;
    private final int platforms;

    public PublisherKeys(String publisherName, int[] keys) throws SignerException
    {
        if (publisherName == null || publisherName.trim().isEmpty())
            throw new SignerException("flxErr.publisherKeys.noPublisher");
        if (keys == null || keys.length != KEY_COUNT)
            throw new SignerException("flxErr.publisherKeys.count", KEY_COUNT);
        this.publisherName = publisherName;
        this.keys = keys.clone();
        // The mask is the digest of the name alone. Its first two ints unmask keys 0 and 1 in that
        // order; the other keys are not unmasked.
        ByteBuffer mask = ByteBuffer.wrap(digest(publisherName));
        // For example, a key 0 equal to the first mask int gives 0, which means a permanent
        // licence.
        expirationDays = keys[0] ^ mask.getInt();
        platforms = keys[1] ^ mask.getInt();
        // The validity digest covers the name in UTF-8 and then each key as 4 big-endian bytes, so
        // the order of the keys matters.
        if (!ISSUED_KEYS.contains(StringUtil.toHex(digest(publisherName, keys))))
            throw new SignerException("flxErr.publisherKeys.invalid", publisherName);
        // Expiry is midnight GMT at the start of day expirationDays. Day 20000, for example, ends
        // validity at 1,728,000,000,000 ms. A negative day count is always in the past.
        if (expirationDays != 0 && TimeUnit.DAYS.toMillis(expirationDays) < System.currentTimeMillis())
            throw new SignerException("flxErr.publisherKeys.expired", publisherName, getExpiration());
    }

    private static byte[] digest(String name, int... keys) throws SignerException
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(name.getBytes(StandardCharsets.UTF_8));
            for (int key : keys)
                digest.update(ByteBuffer.allocate(4).putInt(key).array());
            return digest.digest();
        }
        catch (GeneralSecurityException e)
        {
            throw new SignerException(e, "flxErr.publisherKeys.invalid", name);
        }
    }

    /** A key as 8 hex digits. */
    public static String toHex(int key)
    {
        return String.format("%08X", key);
    }

    /** A key from hex digits, with or without 0x. */
    public static int fromHex(String hex)
    {
        String digits = hex.trim();
        if (digits.startsWith("0x") || digits.startsWith("0X"))
            digits = digits.substring(2);
        // Unsigned parsing lets 8 digits above 7FFFFFFF fit, so FFFFFFFF gives -1. Empty or
        // non-hex text throws NumberFormatException.
        return Integer.parseUnsignedInt(digits, 16);
    }

    public static int[] fromHex(String[] hex)
    {
        int[] keys = new int[hex.length];
        for (int i = 0; i < hex.length; i++)
            keys[i] = fromHex(hex[i]);
        return keys;
    }

    /** The expiration date (dd-MMM-yyyy) or "permanent". */
    public String getExpiration()
    {
        if (expirationDays == 0)
            return "permanent";
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // GMT matches the midnight-GMT day boundary used by the expiry check in the constructor.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(TimeUnit.DAYS.toMillis(expirationDays)));
    }

    /** The names of the licensed platforms. */
    public List<String> getPlatformDescriptions()
    {
        List<String> names = new ArrayList<String>();
        // Bit i names PLATFORMS[i]. For example, 0x5 gives the first and third names; bits above
        // the table are ignored.
        for (int i = 0; i < PLATFORMS.length; i++)
            if ((platforms & (1 << i)) != 0)
                names.add(PLATFORMS[i]);
        return Collections.unmodifiableList(names);
    }

    public String getPublisherName()
    {
        return publisherName;
    }

    public int[] getKeys()
    {
        return keys.clone();
    }
}
