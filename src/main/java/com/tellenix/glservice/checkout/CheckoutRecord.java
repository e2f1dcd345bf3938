package com.tellenix.glservice.checkout;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;

/**
 * The result of an accepted checkout: the feature to serve.
 */
public class CheckoutRecord {

    private final CheckoutGlsFeature checkoutFeature;

    public CheckoutRecord(GlsFeature feature) {
        // Each record wraps the feature in a new CheckoutGlsFeature, which starts at priority 0.
        this.checkoutFeature = new CheckoutGlsFeature(feature);
    }

    public CheckoutGlsFeature getCheckoutFeature() {
        return checkoutFeature;
    }
}
