package com.tellenix.lm.binary;

/**
 * Walks a command line.  Option names match with case ignored.
 */
public class ArgumentHelper
{
    private final String[] args;
    /**
     * -1 is before the first argument, so getOption returns null until getNextOption moves.
     */
    private int index = -1;

    public ArgumentHelper(String[] args)
    {
        this.args = args;
    }

    /** Moves to the next argument and returns it; null at the end. */
    public String getNextOption()
    {
        // Stops one past the end, so repeated calls keep returning null and the index never runs
        // away.
        if (index < args.length)
            index++;
        return getOption();
    }

    /** The current argument, or null. */
    public String getOption()
    {
        return index >= 0 && index < args.length ? args[index] : null;
    }

    public boolean isOption(String name)
    {
        // equalsIgnoreCase(null) is false, so past the end no option matches.
        return name.equalsIgnoreCase(getOption());
    }

    /** The current argument is the option and a value follows it. */
    public boolean isOptionWithValue(String name)
    {
        return isOptionWithValues(name, 1);
    }

    /** The current argument is the option and n values follow it. */
    public boolean isOptionWithValues(String name, int n)
    {
        return isOption(name) && haveNext(n);
    }

    /** Moves to the next argument and returns it; null at the end. */
    public String getNext()
    {
        return getNextOption();
    }

    /** At least n arguments follow the current one. */
    public boolean haveNext(int n)
    {
        // For example, at index 0 of 3 arguments haveNext(2) is true and haveNext(3) is false.
        return index + n < args.length;
    }

    /** The next argument exists and matches the regular expression. */
    public boolean haveNextMatching(String regex)
    {
        return haveNext(1) && args[index + 1].matches(regex);
    }
}
