package com.tellenix.lm.binary;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * String conversions used by the tools and the server.
 */
public class StringUtil
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private StringUtil()
    {
    }

    public static String toHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        return sb.toString();
    }

    /** Bytes of a hex string (an optional "0x" prefix is skipped). */
    public static byte[] fromHex(String hex)
    {
        String s = hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
        // This is checked first so that digits always pair up. An empty string gives no bytes.
        if (s.length() % 2 != 0)
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++)
        {
            // Character.digit takes either case and returns -1 for a character that is not a
            // base-16 digit.
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("Not a hex string: " + hex);
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    /** "0x..." as hex bytes, anything else as its UTF-8 bytes. */
    public static byte[] fromHexOrText(String value)
    {
        // Text that itself starts with "0x" cannot be passed as text.
        if (value.startsWith("0x") || value.startsWith("0X"))
            return fromHex(value);
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** Hex, followed by the text in quotes when all bytes are printable ASCII. */
    public static String toHexWithText(byte[] data)
    {
        // Bytes are signed, so every byte of 0x80 or above is negative and fails this test too.
        for (byte b : data)
            if (b < 0x20 || b > 0x7e)
                return "0x" + toHex(data);
        return "0x" + toHex(data) + " (\"" + new String(data, StandardCharsets.US_ASCII) + "\")";
    }

    /** The 16 bytes of a UUID string such as 12121212-2323-3434-4545-565656565656. */
    public static byte[] fromUUID(String uuid)
    {
        UUID u = UUID.fromString(uuid);
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                         .array();
    }

    public static String toUUID(byte[] uuid)
    {
        if (uuid == null)
            return null;
        ByteBuffer b = ByteBuffer.wrap(uuid);
        return new UUID(b.getLong(), b.getLong()).toString();
    }

    /**
     * Seconds of a duration: a number, optionally followed by s, m, h or d.
     * @param what what the value is, for the error message
     */
    public static int fromDuration(String value, String what)
    {
        String v = value.trim().toLowerCase();
        int factor = 1;
        // The suffix picks the factor by its place in "smhd": "2h" gives 7200 and "90m" gives
        // 5400. A space before the suffix fails to parse.
        if (v.endsWith("s") || v.endsWith("m") || v.endsWith("h") || v.endsWith("d"))
        {
            factor = "smhd".indexOf(v.charAt(v.length() - 1));
            factor = new int[] { 1, 60, 3600, 86400 }[factor];
            v = v.substring(0, v.length() - 1);
        }
        try
        {
            // multiplyExact turns int overflow into the same error as a bad number.
            return Math.multiplyExact(Integer.parseInt(v), factor);
        }
        catch (ArithmeticException | NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid duration for " + what + ": " + value);
        }
    }

    /** True for an http or https URL. */
    public static boolean isUrl(String value)
    {
        try
        {
            String protocol = new URL(value).getProtocol();
            return protocol.equals("http") || protocol.equals("https");
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }

    /** A value fit for an HTTP header: printable ASCII kept, other characters and '%' as %XX of UTF-8. */
    public static String encodeHttpHeader(String value)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : value.getBytes(StandardCharsets.UTF_8))
        {
            // Non-ASCII UTF-8 bytes are negative, so they are escaped too; "é" becomes %C3%A9. '%'
            // is escaped so the result decodes only one way.
            if (b >= 0x20 && b < 0x7f && b != '%')
                out.write(b);
            else
                out.writeBytes(new byte[] { '%', (byte) HEX[(b >> 4) & 0xf], (byte) HEX[b & 0xf] });
        }
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }
}
