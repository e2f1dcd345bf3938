package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Short codes: bytes a person can read out or type, written as digits of a character set.  The
 * bytes, after a leading 0x01 that keeps their leading zeros, are one big-endian number written
 * most significant digit first.  With a check unit n above 0, each n digits (and the rest at the
 * end) are followed by a check digit: the sum of each digit's value times its place in the group
 * (1, 2, ...), modulo the base.  Blanks and '-' that are not digits of the set are skipped when
 * reading, and the built-in bases read lower case too.
 */
public class ShortCode
{
    /** The built-in character sets; base 34 leaves out I and O. */
    public enum Base
    {
        BASE10("0123456789"),
        BASE16("0123456789ABCDEF"),
        BASE34("0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"),
        BASE36("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        private final String charset;

        Base(String charset)
        {
            this.charset = charset;
        }

        public String getCharset()
        {
            return charset;
        }
    }

    private ShortCode()
    {
    }

    /** The code of the bytes in a character set (at least two distinct characters). */
    public static String encode(byte[] data, String charset, int checkUnit) throws FlxException
    {
        checkCharset(charset);
        // The leading 0x01 keeps leading zero bytes: {0x00} becomes 256, written "256" in base 10.
        // Empty data still gives one digit, "1".
        byte[] marked = new byte[data.length + 1];
        marked[0] = 1;
        System.arraycopy(data, 0, marked, 1, data.length);
        BigInteger base = BigInteger.valueOf(charset.length());
        StringBuilder digits = new StringBuilder();
        for (BigInteger n = new BigInteger(1, marked); n.signum() > 0; n = n.divide(base))
            digits.append(charset.charAt(n.mod(base).intValue()));
        digits.reverse();
        if (checkUnit <= 0)
            return digits.toString();
        StringBuilder code = new StringBuilder();
        // The groups hold checkUnit digits, and the last may be shorter: 7 digits with unit 3 give
        // 3+1, 3+1 and 1+1 characters.
        for (int i = 0; i < digits.length(); i += checkUnit)
        {
            String group = digits.substring(i, Math.min(i + checkUnit, digits.length()));
            code.append(group).append(charset.charAt(checkValue(group, charset)));
        }
        return code.toString();
    }

    /** The bytes of a code in a character set. */
    public static byte[] decode(String code, String charset, int checkUnit) throws FlxException
    {
        checkCharset(charset);
        StringBuilder digits = new StringBuilder();
        for (char c : code.toCharArray())
            if (charset.indexOf(c) >= 0 || (!Character.isWhitespace(c) && c != '-'))
                digits.append(c);
        if (checkUnit > 0)
        {
            StringBuilder checked = new StringBuilder();
            for (int i = 0; i < digits.length(); i += checkUnit + 1)
            {
                String group = digits.substring(i, Math.min(i + checkUnit + 1, digits.length()));
                String body = group.substring(0, group.length() - 1);
                // A trailing group of one character has no body and fails. The reported group
                // number starts at 1.
                if (body.isEmpty() || digit(group.charAt(body.length()), charset) != checkValue(body, charset))
                    throw new FlxException("flxErr.shortCode.checksum", new Object[] { i / (checkUnit + 1) + 1 });
                checked.append(body);
            }
            digits = checked;
        }
        BigInteger base = BigInteger.valueOf(charset.length());
        BigInteger n = BigInteger.ZERO;
        for (int i = 0; i < digits.length(); i++)
            n = n.multiply(base).add(BigInteger.valueOf(digit(digits.charAt(i), charset)));
        // The marker 0x01 has its high bit clear, so it is the first byte, with no sign byte. An
        // empty or all-zero code gives {0} and is rejected.
        byte[] bytes = n.toByteArray();
        if (bytes[0] != 1)
            throw new FlxException("flxErr.shortCode.invalid");
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    /**
     * For base 10, "12" gives 1*1 + 2*2 = 5, so the check digit is '5'.
     */
    private static int checkValue(String group, String charset) throws FlxException
    {
        int sum = 0;
        for (int i = 0; i < group.length(); i++)
            sum += (i + 1) * digit(group.charAt(i), charset);
        return sum % charset.length();
    }

    private static int digit(char c, String charset) throws FlxException
    {
        int value = charset.indexOf(c);
        // Only the built-in sets read lower case; custom sets match case exactly.
        if (value < 0 && isBase(charset))
            value = charset.indexOf(Character.toUpperCase(c));
        if (value < 0)
            throw new FlxException("flxErr.shortCode.character", new Object[] { String.valueOf(c) });
        return value;
    }

    private static boolean isBase(String charset)
    {
        for (Base b : Base.values())
            if (b.charset.equals(charset))
                return true;
        return false;
    }

    private static void checkCharset(String charset) throws FlxException
    {
        // Repeated characters would make a digit's value ambiguous, and decode would not undo
        // encode.
        if (charset.length() < 2 || charset.chars().distinct().count() != charset.length())
            throw new FlxException("flxErr.shortCode.charset", new Object[] { charset });
    }
}
