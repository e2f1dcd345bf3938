/*
 * Turns a text list of byte values into a byte stream. Each read() collects the next token between
 * separators and parses it as one byte.
 */
package com.tellenix.lm.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads bytes from a text list of byte values, as in source code: decimal (signed or not) or
 * 0x hex numbers separated by commas, spaces or braces, e.g. "{ 0x54, 88, -1 }".
 */
public class ParsedByteInputStream extends InputStream
{
    private final Reader in;

    public ParsedByteInputStream(InputStream in)
    {
        this.in = new InputStreamReader(in, StandardCharsets.US_ASCII);
    }

    @Override
    public int read() throws IOException
    {
        StringBuilder token = new StringBuilder();
        int c;
        // Separators before a token are skipped. The first separator after the token ends it and
        // is consumed.
        while ((c = in.read()) >= 0)
        {
            if (Character.isWhitespace(c) || c == ',' || c == '{' || c == '}')
            {
                if (token.length() > 0)
                    break;
            }
            else
                token.append((char) c);
        }
        // Only separators, or nothing at all, were left, so this is the end of the stream.
        if (token.length() == 0)
            return -1;
        String t = token.toString();
        try
        {
            int value = t.startsWith("0x") || t.startsWith("0X") ? Integer.parseInt(t.substring(2), 16)
                                                                : Integer.parseInt(t);
            // Accepts -128..255 so that signed and unsigned forms both work. The mask maps -1 and
            // 0xff alike to 255.
            if (value < -128 || value > 255)
                throw new NumberFormatException();
            return value & 0xff;
        }
        catch (NumberFormatException e)
        {
            // Malformed tokens and out-of-range tokens both surface as IOException.
            throw new IOException("Not a byte value: " + t);
        }
    }

    @Override
    public void close() throws IOException
    {
        in.close();
    }
}
