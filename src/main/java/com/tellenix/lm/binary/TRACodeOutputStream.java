package com.tellenix.lm.binary;

import java.io.PrintStream;
import java.util.List;

/**
 * Prints a message as Lua code for TRA: a table of byte values (or a Base64 string).
 */
public class TRACodeOutputStream extends CodeOutputStream
{
    private final String ident;

    public TRACodeOutputStream(PrintStream out, String comment, String ident, boolean base64)
    {
        super(out, comment, base64);
        this.ident = ident;
    }

    /** Lua comments: each line after "--". */
    @Override
    protected String comment(String text)
    {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\\R"))
            if (!line.trim().equals("/*") && !line.trim().equals("*/"))
                sb.append("--").append(line).append(System.lineSeparator());
        return sb.toString();
    }

    @Override
    protected void printBytes(List<String> lines)
    {
        out.println(ident + " = {");
        printList(lines, "    ", "");
        out.println("}");
    }

    @Override
    protected void printString(List<String> pieces)
    {
        out.println(ident + " =");
        // The pieces are joined with Lua's ".." concatenation operator.
        printList(pieces, "    ", " ..");
    }
}
