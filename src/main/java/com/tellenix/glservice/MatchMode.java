package com.tellenix.glservice;

/**
 * How the selectors of a request are matched against a feature's when the checkout script has no script text.
 */
public enum MatchMode {

    /** Every selector of the feature must be in the request with the same value (ignoring case). */
    MATCH_ALL_SELECTORS
}
