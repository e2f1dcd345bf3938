package com.tellenix.lm.tools.utils;

import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Assembles non-null elements into a string. Useful with toString methods that should only
 * include subject non-null elements.
 */
public class NonNullElementStringBuilder {

    private final StringJoiner joiner;

    public NonNullElementStringBuilder(String target) {
        // Example: target "Foo" with a=1 and b="x" added gives "Foo[a=1, b='x']". With nothing
        // added it gives "Foo[]".
        this.joiner = new StringJoiner(", ", target + "[", "]");
    }

    /**
     * Add a name-value pair if value is non-{@code null}. If Strings are supplied they are
     * inserted with surrounding quotation marks.
     *
     * @param propertyName  the name of the property. If propertyValue is a string,
     *                      the string is surrounded by quotation marks. No other
     *                      formatting is present, so if formatting is required, you should
     *                      format the property in the caller.
     * @param propertyValue the propertyValue. If non-null it is inserted. Strings insert quotation marks.
     *                      All other formatting is delegated to implementation toString method.
     *
     * @return the current object
     */
    public NonNullElementStringBuilder add(String propertyName, Object propertyValue) {
        if (propertyValue != null) {
            // Only String values get quotes. Other CharSequence values, such as a StringBuilder,
            // appear unquoted.
            if (propertyValue instanceof String) {
                this.joiner.add(propertyName + "='" + propertyValue + "'");
            }
            else {
                this.joiner.add(propertyName + "=" + propertyValue);
            }
        }
        return this;
    }

    /**
     * Add a name-value pair if value is non-{@code null}
     *
     * @param propertyName  the name of the property
     * @param propertyValue the propertyValue
     *
     * @return the current object
     */
    public <T> NonNullElementStringBuilder add(String propertyName, T[] propertyValue) {
        // This overload is chosen only when the argument is statically an object array. Primitive
        // arrays like int[] go to the Object overload, which prints the array's identity form
        // instead of its elements.
        if (propertyValue != null) {
            this.joiner.add(propertyName + "=" + Arrays.toString(propertyValue));
        }
        return this;
    }

    @Override
    public String toString() {
        return joiner.toString();
    }
}
