/*
 * Supplies the C framing for the two print methods it overrides. Raw bytes become a static
 * unsigned char array, and Base64 text becomes a static char array. Both print an optional
 * #ifndef/#define guard before the declaration and the matching #endif after it.
 */
package com.tellenix.lm.binary;

import java.io.PrintStream;
import java.util.List;

/**
 * Prints a message as a C array (or a Base64 string), optionally inside an include guard.
 */
public class CCodeOutputStream extends CodeOutputStream
{
    private final String ident;
    private final String includeGuard;

    public CCodeOutputStream(PrintStream out, String comment, String ident, String includeGuard, boolean base64)
    {
        super(out, comment, base64);
        this.ident = ident;
        this.includeGuard = includeGuard;
    }

    @Override
    protected void printBytes(List<String> lines)
    {
        guardStart();
        out.println("static const unsigned char " + ident + "[] = {");
        printList(lines, "    ", "");
        out.println("};");
        guardEnd();
    }

    @Override
    protected void printString(List<String> pieces)
    {
        guardStart();
        out.println("static const char " + ident + "[] =");
        printList(pieces, "    ", "");
        out.println("    ;");
        guardEnd();
    }

    private void guardStart()
    {
        // A null guard prints no guard lines, and guardEnd also skips its #endif, so the
        // directives stay balanced.
        if (includeGuard != null)
        {
            out.println("#ifndef " + includeGuard);
            out.println("#define " + includeGuard);
        }
    }

    private void guardEnd()
    {
        if (includeGuard != null)
            out.println("#endif /* " + includeGuard + " */");
    }
}
