package com.tellenix.glservice.checkout;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.lm.binary.Dictionary;

/**
 * A feature offered to a checkout, with the priority the checkout script gave it.
 */
public class CheckoutGlsFeature {

    private final GlsFeature feature;
    /**
     * Until the checkout script sets it, the priority is 0, the same value as
     * CheckoutResult.ACCEPT.
     */
    private int priority;

    public CheckoutGlsFeature(GlsFeature feature) {
        this.feature = feature;
    }

    public GlsFeature getFeature() {
        return feature;
    }

    /** @return the selectors of the feature's licence */
    public Dictionary getSelectorsDictionary() {
        // No null check is made, so a record built with a null feature fails here.
        return feature.getSelectorsDictionary();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
