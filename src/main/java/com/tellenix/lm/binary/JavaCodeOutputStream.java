package com.tellenix.lm.binary;

import java.io.PrintStream;
import java.util.List;

/**
 * Prints a message as a Java byte array (or a Base64 string) in a class, optionally in a package.
 */
public class JavaCodeOutputStream extends CodeOutputStream
{
    private final String packageName;
    private final String className;
    private final String ident;

    public JavaCodeOutputStream(PrintStream out, String comment, String packageName, String className, String ident,
                                boolean base64)
    {
        super(out, comment, base64);
        this.packageName = packageName;
        this.className = className;
        this.ident = ident;
    }

    /** Backslashes doubled: javac reads a backslash-u as a Unicode escape, in comments too. */
    @Override
    protected String comment(String text)
    {
        return super.comment(text).replace("\\", "\\\\");
    }

    @Override
    protected void printBytes(List<String> lines)
    {
        printPackage();
        out.println("public class " + className + " {");
        // The name is printed as given and must be a valid Java identifier for the output to
        // compile.
        out.println("    public static final byte[] " + ident + " = {");
        printList(lines, "        ", "");
        out.println("    };");
        out.println("}");
    }

    @Override
    protected void printString(List<String> pieces)
    {
        printPackage();
        out.println("public class " + className + " {");
        out.println("    public static final String " + ident + " =");
        printList(pieces, "        ", " +");
        // The semicolon ends the concatenation on its own line, after the last piece.
        out.println("        ;");
        out.println("}");
    }

    private void printPackage()
    {
        // Without a package name the class is printed in the default package.
        if (packageName != null)
        {
            out.println("package " + packageName + ";");
            out.println();
        }
    }

    /** Java bytes are signed: values above 127 as negative decimals. */
    @Override
    protected String byteValue(byte b)
    {
        // 0xFF prints as -1, which a byte[] initialiser takes without a cast, unlike 255.
        return Byte.toString(b);
    }
}
