package com.tellenix.glservice.types;

/**
 * The checkout script of a publisher identity.
 */
public final class CheckoutScript {

    private final String script;
    private final String matchMode;

    private CheckoutScript(String script, String matchMode) {
        this.script = script;
        this.matchMode = matchMode;
    }

    /**
     * @param script the text of an identity's checkout script
     * @return the checkout script, or null when the text is null or blank; a text that is only a match mode name
     *         (e.g. MATCH_ALL_SELECTORS) gives that match mode and no script
     */
    public static CheckoutScript of(String script) {
        if (script == null || script.isBlank()) {
            return null;
        }
        // Text made only of capital letters and underscores after stripping is taken as a match
        // mode name, not a script. For example, " MATCH_ALL_SELECTORS " gives that mode with a
        // null script.
        if (script.strip().matches("[A-Z_]+")) {
            return new CheckoutScript(null, script.strip());
        }
        return new CheckoutScript(script, null);
    }

    /** @return the script text */
    public String getScript() {
        return script;
    }

    /** @return how selectors match when there is no script; null for the default (all selectors) */
    public String getMatchMode() {
        return matchMode;
    }
}
