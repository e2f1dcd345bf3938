package com.tellenix.lm.binary;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps a copy of the first bytes read from a stream, e.g. to show a text response that did not
 * parse as a message.
 */
public class LoggingInputStream extends FilterInputStream
{
    private final int maxLogged;
    private final ByteArrayOutputStream logged = new ByteArrayOutputStream();

    public LoggingInputStream(InputStream in, int maxLogged)
    {
        super(in);
        this.maxLogged = maxLogged;
    }

    @Override
    public int read() throws IOException
    {
        int b = super.read();
        // The copy stops at maxLogged bytes; end of stream (-1) is never copied.
        if (b >= 0 && logged.size() < maxLogged)
            logged.write(b);
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int n = super.read(buffer, offset, length);
        // Only the room left is copied: with maxLogged 100 and 90 bytes logged, a 30-byte read
        // logs 10. A full log copies 0.
        if (n > 0)
            logged.write(buffer, offset, Math.min(n, maxLogged - logged.size()));
        return n;
    }

    /** The bytes read so far, at most maxLogged of them. */
    public byte[] getLoggedData()
    {
        return logged.toByteArray();
    }
}
