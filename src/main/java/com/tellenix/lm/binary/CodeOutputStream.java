package com.tellenix.lm.binary;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the streams that print a message as source code: the bytes written are kept until
 * {@link #flush()}, which prints them as one declaration (an array of byte values, or, in base64
 * mode, the Base64 text written by a {@link Base64OutputStream} as a string).
 */
abstract class CodeOutputStream extends OutputStream
{
    /**
     * Values per printed line in byte-array mode; 20 bytes print as one line of 16 and one of 4.
     */
    private static final int BYTES_PER_LINE = 16;

    protected final PrintStream out;
    private final String comment;
    private final boolean base64;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    protected CodeOutputStream(PrintStream out, String comment, boolean base64)
    {
        this.out = out;
        this.comment = comment;
        this.base64 = base64;
    }

    @Override
    public void write(int b)
    {
        data.write(b);
    }

    @Override
    public void flush()
    {
        // With nothing written since the last flush, no declaration is printed and only the
        // underlying stream is flushed.
        if (data.size() > 0)
        {
            if (comment != null)
                out.print(comment(comment));
            // In base64 mode the buffer holds Base64 text, so it is read back as ASCII rather than
            // printed as byte values.
            if (base64)
                printString(chunks(new String(data.toByteArray(), StandardCharsets.US_ASCII)));
            else
                printBytes(lines(data.toByteArray()));
            // Cleared so the next flush prints only what was written after this one.
            data.reset();
        }
        out.flush();
    }

    /** The comment as the language writes it; it comes as C-style block comment. */
    protected String comment(String text)
    {
        // a "*/" in a value would end the comment early
        int start = text.indexOf("/*") + 2;
        int end = text.lastIndexOf("*/");
        if (start < 2 || end < start)
            return text;
        return text.substring(0, start) + text.substring(start, end).replace("*/", "* /") + text.substring(end);
    }

    /** Prints the declaration of a byte array; lines holds the values, comma separated. */
    protected abstract void printBytes(List<String> lines);

    /** Prints the declaration of a string made of the given pieces. */
    protected abstract void printString(List<String> pieces);

    /** How the language writes one byte value. */
    protected String byteValue(byte b)
    {
        // Masked so negative bytes print as 0x80..0xff: (byte) -1 gives 0xff, not a sign-extended
        // value.
        return String.format("0x%02x", b & 0xff);
    }

    private List<String> lines(byte[] bytes)
    {
        List<String> lines = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            // Every value but the very last gets a comma, so each full line ends in a comma and
            // the last line does not.
            line.append(byteValue(bytes[i])).append(i < bytes.length - 1 ? "," : "");
            // A line closes after every 16th value and after the last value; the other values are
            // followed by a blank.
            if (i % BYTES_PER_LINE == BYTES_PER_LINE - 1 || i == bytes.length - 1)
            {
                lines.add(line.toString());
                line.setLength(0);
            }
            else
                line.append(' ');
        }
        return lines;
    }

    private static List<String> chunks(String text)
    {
        List<String> pieces = new ArrayList<String>();
        // Trimmed first so leading blanks give no empty first piece; each run of non-blank
        // characters becomes one quoted piece, and text of only blanks gives one piece "".
        for (String piece : text.trim().split("\\s+"))
            pieces.add("\"" + piece + "\"");
        return pieces;
    }

    /** Prints the items, one a line with the given indent, separator after all but the last. */
    protected void printList(List<String> items, String indent, String separator)
    {
        for (int i = 0; i < items.size(); i++)
            out.println(indent + items.get(i) + (i < items.size() - 1 ? separator : ""));
    }
}
