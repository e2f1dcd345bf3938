/*
 * Builds a mutable HashSet from varargs items, so duplicate items collapse to one entry.
 */
package com.tellenix.lm.tools.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SetUtils {
    @SafeVarargs
    public static <T> Set<T> createSet(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
