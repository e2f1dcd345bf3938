package com.tellenix.lm;

/**
 * Helpers for reporting exceptions.
 */
public class ExceptionUtil
{
    private ExceptionUtil()
    {
    }

    /**
     * One line describing an exception and its causes, e.g.
     * "IOException: disk full (caused by ...)".
     */
    public static String toString(Throwable t)
    {
        if (t == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        describe(sb, t);
        // Each cause adds one bracketed part. The c != t test stops at a throwable that names
        // itself as its cause.
        for (Throwable c = t.getCause(); c != null && c != t; t = c, c = c.getCause())
        {
            sb.append(" (caused by ");
            describe(sb, c);
            sb.append(')');
        }
        return sb.toString();
    }

    private static void describe(StringBuilder sb, Throwable t)
    {
        sb.append(t.getClass().getSimpleName());
        String message = t.getLocalizedMessage();
        // A throwable without a message prints as its simple class name alone.
        if (message != null)
            sb.append(": ").append(message);
    }
}
