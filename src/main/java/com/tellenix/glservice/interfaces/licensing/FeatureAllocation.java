package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsFeature;

/**
 * A feature that can serve (part of) a request.
 */
public interface FeatureAllocation {

    /**
     * This is the stored feature that this allocation would draw on.
     */
    GlsFeature getFeature();
}
