package com.tellenix.lm.tools.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

public class ReflectionUtils {

    /**
     * Performs a recursive search of the object's class hierarchy for a public method
     * with the name methodName that has no parameters.
     *
     * @return an empty optional if not found. Else, an optional is returned with the
     * method object.
     */
    private static Optional<Method> methodSearch(Object propTarget, Class<?> clazz,
        String methodName) {
        Method m;
        try {
            // With no parameter types given, only the zero-argument overload matches. A
            // SecurityException is treated the same as not found.
            m = clazz.getMethod(methodName);
        }
        catch (SecurityException | NoSuchMethodException e) {
            m = null;
        }
        if (m != null) {
            if (!Modifier.isPublic(m.getModifiers())) {
                return Optional.empty();
            }
            else {
                return Optional.of(m);
            }
        }
        else {
            if (clazz.getSuperclass() != null) {
                // Recursion stops when the superclass is null, as it is for Object, interfaces and
                // primitives.
                return methodSearch(propTarget, clazz.getSuperclass(), methodName);
            }
        }
        return Optional.empty();
    }

    /**
     * Builds an accessor method name from a prefix and a property name.
     *
     * Example usage: String method = "length"; methodName("get", method) returns "getLength"
     *
     * @param prefix    - the prefix string, e.g. "get" or "is"
     * @param property  - then name of the property. Example "foo" "x", or "foo_bar"
     *
     * @return prefix, concatenated with the property name with its first letter in upper case
     * (example: "foo" => "getFoo")
     */
    private static String methodName(String prefix, String property) {
        StringBuilder s = new StringBuilder(prefix);
        // property must be non-empty, since substring(0, 1) on "" throws. toUpperCase() uses the
        // default locale, so the capital letter can vary by locale.
        s.append(property.substring(0, 1).toUpperCase());
        // The rest is appended unchanged: "foo_bar" becomes "getFoo_bar", and underscores are not
        // converted.
        if (property.length() > 1) {
            s.append(property.substring(1));
        }
        return s.toString();
    }

    /**
     * Look for a get or is method on the provided object that
     * corresponds to the property name.
     *
     * @param propTarget   - the object to search. Search starts with the supplied class and
     *                     then progresses up the class hierarchy
     * @param propertyName - then name of the property. Example "foo" "x", or "foo_bar"
     *
     * @return the method to use to retrieve the property, or an empty optional if none was found.
     */
    public static Optional<Method> getMethod(Object propTarget, String propertyName) {
        // "get" is tried before "is", so if both getFoo and isFoo exist, getFoo wins. A null
        // propTarget throws NullPointerException.
        Optional<Method> method = methodSearch(propTarget, propTarget.getClass(),
            methodName("get", propertyName));
        if (!method.isPresent()) {
            method = methodSearch(propTarget, propTarget.getClass(),
                methodName("is", propertyName));
        }
        return method;
    }
}
