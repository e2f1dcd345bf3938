/*
 * Unchecked carrier for a FlxException cause. Its message is built from its own key and arguments,
 * the same way FlxException builds its message.
 */
package com.tellenix.lm;

/**
 * Unchecked form of {@link FlxException}, for code that cannot declare it.
 */
public class FlxRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String key;
    private final Object[] arguments;

    public FlxRuntimeException(FlxException cause, String key, Object[] arguments)
    {
        super(key, cause);
        this.key = key;
        // Null arguments become an empty array, as in FlxException.
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    @Override
    public String getMessage()
    {
        return FlxException.format(key, arguments);
    }
}
