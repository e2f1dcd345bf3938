package com.tellenix.glservice.checkout;

/**
 * The answer of a checkout script: accept the feature (at the lowest priority) or reject it.
 * A script may also answer a boolean, or an integer priority (negative rejects).
 */
public enum CheckoutResult {

    /**
     * ACCEPT is 0, the lowest priority that still accepts. Any negative value, such as REJECT's
     * -1, rejects.
     */
    ACCEPT(0),
    REJECT(-1);

    private final int value;

    CheckoutResult(int value) {
        this.value = value;
    }

    /** @return the priority the result stands for; negative for a rejection */
    public int toInt() {
        return value;
    }
}
