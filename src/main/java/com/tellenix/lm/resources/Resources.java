package com.tellenix.lm.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings in a list of resource bundles, first match wins.  The library's own
 * bundle (com.tellenix.lm.resources.LmResources) is always first; tools add theirs with
 * {@link #addLast(String)}.
 */
public class Resources
{
    /**
     * Guarded by the class lock, since both addLast and getStringNull are synchronized.
     */
    private static final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

    static
    {
        // Runs when the class loads, so the library bundle always precedes any bundle added with
        // addLast.
        addLast("com.tellenix.lm.resources.LmResources");
    }

    private Resources()
    {
    }

    /** Adds a bundle by base name at the end of the search list. */
    public static synchronized void addLast(String bundleBaseName)
    {
        // getBundle throws MissingResourceException for an unknown base name, and the list is then
        // left unchanged.
        bundles.add(ResourceBundle.getBundle(bundleBaseName));
    }

    /** Returns the string for a key; throws MissingResourceException if no bundle has it. */
    public static String getString(String key)
    {
        String value = getStringNull(key);
        if (value == null)
            throw new MissingResourceException("No resource for " + key, Resources.class.getName(), key);
        return value;
    }

    /** Returns the string for a key, or null if no bundle has it. */
    public static synchronized String getStringNull(String key)
    {
        for (ResourceBundle bundle : bundles)
            if (bundle.containsKey(key))
                return bundle.getString(key);
        return null;
    }
}
