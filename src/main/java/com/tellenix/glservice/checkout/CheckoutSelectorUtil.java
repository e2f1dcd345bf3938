package com.tellenix.glservice.checkout;

import java.util.Map;

/**
 * The selectors of a licence request as a checkout script sees them (variable "request").
 * Selector values are compared ignoring case, as the selector policy does.
 */
public class CheckoutSelectorUtil {

    private final Map<String, String> selectors;

    public CheckoutSelectorUtil(Map<String, String> selectors) {
        // The map is stored as given, so later changes to it are seen by the script.
        this.selectors = selectors;
    }

    /** @return true if the request has the selector */
    public boolean has(String key) {
        return selectors.containsKey(key);
    }

    /** @return the value of the selector, or null */
    public String get(String key) {
        return selectors.get(key);
    }

    /** @return true if the request has the selector with this value (ignoring case) */
    public boolean is(String key, String value) {
        String actual = selectors.get(key);
        // A missing or null selector never matches, and a null value never matches either.
        return actual != null && actual.equalsIgnoreCase(value);
    }
}
