package com.tellenix.glservice.interfaces.checkout;

import com.tellenix.glservice.checkout.CheckoutRecord;
import com.tellenix.glservice.interfaces.licensing.LicenseMatch;
import com.tellenix.glservice.interfaces.licensing.LicenseRequest;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.types.CheckoutScript;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Dictionary;

/**
 * Decides by the selectors and the checkout script whether a feature may serve a request.
 */
public interface CheckoutFilter {

    /**
     * This gives a CheckoutRecord for one feature and the instance. Unlike checkoutRequest, it may
     * throw FlxException.
     */
    CheckoutRecord checkout(LicenseRequest request, GlsFeature feature, LicenseMatch match,
            GlsServerInstance instance) throws FlxException;

    /**
     * @param selectors the selectors of the request
     * @param feature the feature
     * @param instance the server instance
     * @param version the requested version
     * @param script the checkout script to apply
     */
    CheckoutRecord checkoutRequest(Dictionary selectors, GlsFeature feature, GlsServerInstance instance,
            String version, CheckoutScript script);
}
