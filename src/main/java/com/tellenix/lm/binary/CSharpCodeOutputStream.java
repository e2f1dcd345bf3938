/*
 * Wraps a message in C# source. Each print method opens a namespace and a class, prints one public
 * static member, then closes both braces. Raw bytes become a static readonly byte array, and
 * Base64 text becomes a const string whose pieces are printed with a " +" suffix.
 */
package com.tellenix.lm.binary;

import java.io.PrintStream;
import java.util.List;

/**
 * Prints a message as a C# byte array (or a Base64 string) in a class of a namespace.
 */
public class CSharpCodeOutputStream extends CodeOutputStream
{
    private final String namespace;
    private final String className;
    private final String ident;

    public CSharpCodeOutputStream(PrintStream out, String comment, String namespace, String className, String ident,
                                  boolean base64)
    {
        super(out, comment, base64);
        this.namespace = namespace;
        this.className = className;
        this.ident = ident;
    }

    @Override
    protected void printBytes(List<String> lines)
    {
        start();
        out.println("        public static readonly byte[] " + ident + " = {");
        printList(lines, "            ", "");
        out.println("        };");
        end();
    }

    @Override
    protected void printString(List<String> pieces)
    {
        start();
        out.println("        public const string " + ident + " =");
        printList(pieces, "            ", " +");
        out.println("            ;");
        end();
    }

    /**
     * start and end form a pair, and both print methods call them around their output so the
     * namespace and class braces balance.
     */
    private void start()
    {
        out.println("namespace " + namespace);
        out.println("{");
        out.println("    public class " + className);
        out.println("    {");
    }

    private void end()
    {
        out.println("    }");
        out.println("}");
    }
}
