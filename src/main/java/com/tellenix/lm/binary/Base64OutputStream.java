/*
 * Buffers every written byte in memory and writes nothing until flush. Flush encodes the whole
 * buffer as MIME Base64 text and then clears it, and close flushes first so buffered bytes reach
 * the stream before it closes.
 */
package com.tellenix.lm.binary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes the bytes written to it, on {@link #flush()}, as Base64 text in lines of 76 characters,
 * followed by a line break.
 */
public class Base64OutputStream extends OutputStream
{
    private final OutputStream out;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public Base64OutputStream(OutputStream out)
    {
        this.out = out;
    }

    @Override
    public void write(int b)
    {
        data.write(b);
    }

    @Override
    public void flush() throws IOException
    {
        if (data.size() > 0)
        {
            // Lines wrap at 76 characters and a final separator ends the last line; for example,
            // 100 bytes give 136 characters, written as a line of 76 and a line of 60.
            String text = Base64.getMimeEncoder(76, System.lineSeparator().getBytes(StandardCharsets.US_ASCII))
                                 .encodeToString(data.toByteArray()) + System.lineSeparator();
            out.write(text.getBytes(StandardCharsets.US_ASCII));
            data.reset();
        }
        out.flush();
    }

    @Override
    public void close() throws IOException
    {
        flush();
        out.close();
    }
}
