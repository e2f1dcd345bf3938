package com.tellenix.lm;

import com.tellenix.lm.resources.Resources;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Checked exception of the licensing library.  It carries a resource key and the arguments of
 * the message pattern the key names; the text is looked up through {@link Resources}.
 */
public class FlxException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String key;
    private final Object[] arguments;

    public FlxException(String key)
    {
        this(null, key, (Object[]) null);
    }

    public FlxException(String key, Object[] arguments)
    {
        this(null, key, arguments);
    }

    public FlxException(Throwable cause, String key)
    {
        this(cause, key, (Object[]) null);
    }

    public FlxException(Throwable cause, String key, Object[] arguments)
    {
        // The key also becomes the detail message, but getMessage below formats it instead.
        super(key, cause);
        this.key = key;
        // Never null: a missing array becomes an empty one, so format always gets an array.
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    public String getKey()
    {
        return key;
    }

    public Object[] getArguments()
    {
        return arguments;
    }

    /** The message: the key's pattern filled with the arguments, or the key and arguments. */
    @Override
    public String getMessage()
    {
        return format(key, arguments);
    }

    /** The message followed by the messages of its causes. */
    public String getDiagnosticMessage()
    {
        StringBuilder sb = new StringBuilder(getMessage());
        for (Throwable t = getCause(); t != null; t = t.getCause())
            sb.append(": ").append(t instanceof FlxException ? t.getMessage() : t.toString());
        return sb.toString();
    }

    static String format(String key, Object[] arguments)
    {
        String pattern = key == null ? null : Resources.getStringNull(key);
        if (pattern != null)
            return MessageFormat.format(pattern, arguments);
        // Without a pattern the raw key is kept readable. For example, key "a.b" with arguments
        // {3, "x"} gives "a.b [3, x]", and with no arguments just the key.
        if (arguments == null || arguments.length == 0)
            return key;
        return key + " " + Arrays.toString(arguments);
    }
}
